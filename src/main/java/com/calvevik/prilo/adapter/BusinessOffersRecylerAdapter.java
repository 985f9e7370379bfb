package com.calvevik.prilo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.PlaceActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows one business's offers inside PlaceActivity. It registers on the application's redeem and
 * favorite observers, so the owner must call removeObservers when done. Otherwise the application
 * keeps this adapter and its activity reachable.
 */
public class BusinessOffersRecylerAdapter extends RecyclerView.Adapter<BusinessOffersRecylerAdapter$CustomViewHolder> implements View.OnClickListener {
    List<OffersModel> offersModels;
    PlaceActivity context;
    PriloApplication priloApplication;
    private BusinessOffersRecylerAdapter$redeemPointCountInterface redeemPointCountInterface;
    private boolean userFlag;
    /**
     * Stored zoop_points plus the points handed in. Each offer's cost is compared against this to
     * decide whether Redeem shows.
     */
    private long totalCount = 0;
    private RecyclerView recyclerViewBusinessOffers;

    private BusinessOffersRecylerAdapter$RedeemObserver redeemObserver;
    private BusinessOffersRecylerAdapter$FavoriteObserver favoriteObserver;
    /**
     * A stored date matches only if it has this same day-month form, for example "0503" for 5
     * March. The year plays no part.
     */
    final SimpleDateFormat simpleDateFormatBirthDay = new SimpleDateFormat("ddMM", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat;
    /**
     * Captured once at construction, so "tomorrow" stays relative to the day the adapter was
     * built.
     */
    final Calendar calendar = Calendar.getInstance();

    private SharedPreferences preferences;
    private String birthDay = "";
    private String anniversary = "";

    public BusinessOffersRecylerAdapter(PlaceActivity context, List<OffersModel> dataList, RecyclerView recyclerView, boolean userFlag, final String points) {
        this.offersModels = dataList;
        this.context = context;
        this.userFlag = userFlag;
        this.priloApplication = (PriloApplication) context.getApplication();
        this.redeemObserver = new BusinessOffersRecylerAdapter$RedeemObserver(this);
        this.favoriteObserver = new BusinessOffersRecylerAdapter$FavoriteObserver(this);
        this.priloApplication.getRedeemOfferObserver().addObserver(redeemObserver);
        this.priloApplication.getFavoriteObserver().addObserver(favoriteObserver);
        this.recyclerViewBusinessOffers = recyclerView;

        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Tomorrow, used to show birthday/anniversary offers a day in advance
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        // With no stored dates these stay empty strings, which never equal a ddMM value.
        preferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        birthDay = preferences.getString("consumer_birthdate", "");
        anniversary = preferences.getString("consumer_anniversary", "");

        updatePoints(points);
    }

    /**
     * Recomputes the total from the stored zoop_points plus points, with null or empty points
     * counted as 0. For example, stored "120" and points "30" give 150. A non-numeric value in
     * either leaves totalCount as it was.
     */
    final void updatePoints(final String points) {
        try {
            String checkPoints = TextUtils.isEmpty(points) ? "0" : points;

            long oldPoint = Long.valueOf(context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString("zoop_points", "0"));
            long newPoint = Long.valueOf(checkPoints);
            this.totalCount = oldPoint + newPoint;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public BusinessOffersRecylerAdapter$CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_business_offers, parent, false);
        layoutView.setOnClickListener(this);
        return new BusinessOffersRecylerAdapter$CustomViewHolder(this, layoutView);
    }

    @Override
    public int getItemCount() {
        return offersModels != null ? offersModels.size() : 0;
    }

    @Override
    public void onBindViewHolder(BusinessOffersRecylerAdapter$CustomViewHolder holder, int position) {

        OffersModel offersModel = offersModels.get(position);

        holder.txtOffer.setText(offersModel.offerName);
        holder.txtPoints.setText(offersModel.offerPoint);

        boolean flag = false;
        // A birthday or anniversary offer is flagged only when today or tomorrow matches either
        // stored date.
        if (offersModel.offerTypeCode.equalsIgnoreCase("birth_date") || offersModel.offerTypeCode.equalsIgnoreCase("anniversary")) {
            if (TextUtils.isEmpty(birthDay) && birthDay.contains("0000")) {
                flag = false;
            } else if (TextUtils.isEmpty(anniversary) && anniversary.contains("0000")) {
                flag = false;
            } else {
                try {
                    if (birthDay.equalsIgnoreCase(simpleDateFormatBirthDay.format(new Date())) ||
                            birthDay.equalsIgnoreCase(simpleDateFormatBirthDay.format(new Date(calendar.getTimeInMillis()))) ||
                            anniversary.equalsIgnoreCase(simpleDateFormatBirthDay.format(new Date())) ||
                            anniversary.equalsIgnoreCase(simpleDateFormatBirthDay.format(new Date(calendar.getTimeInMillis())))) {
                        flag = true;
                    }
                } catch (Exception ex) {
                    flag = false;
                }
            }
        }

        // Without userFlag, Redeem depends on points and an already redeemed offer shows Remove
        // instead. With userFlag, only a date match shows Redeem and Remove never shows.
        if (!userFlag) {
            holder.btnRedeem.setVisibility(View.VISIBLE);
            if (!offersModel.redeem) {
                holder.btnRemove.setVisibility(View.GONE);
                // An empty cost counts as 0, so that offer always passes the points check.
                String offerPoint = TextUtils.isEmpty(offersModel.offerPoint) ? "0" : offersModel.offerPoint;

                long point = Long.valueOf(offerPoint);
                // With totalCount 150, an offerPoint of "100" shows Redeem and "200" hides it.
                if (totalCount >= point) {
                    holder.btnRedeem.setVisibility(View.VISIBLE);
                } else {
                    holder.btnRedeem.setVisibility(View.GONE);
                }
            } else {
                holder.btnRedeem.setVisibility(View.GONE);
                holder.btnRemove.setVisibility(View.VISIBLE);
            }
        } else {
            if (flag) {
                holder.btnRedeem.setVisibility(View.VISIBLE);
                holder.btnRemove.setVisibility(View.GONE);
            } else {
                holder.btnRedeem.setVisibility(View.GONE);
                holder.btnRemove.setVisibility(View.GONE);
            }
        }

        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            // If offerEndDate does not parse, txtValidity is cleared, not left to a recycled row.
            holder.txtValidity.setText(String.format("Validity: %s", simpleDateFormat.format(input.parse(offersModel.offerEndDate))));
        } catch (Exception e) {
            holder.txtValidity.setText("");
            e.printStackTrace();
        }
        // New listeners are made on every bind, so each one carries this row's current position.
        holder.btnRedeem.setOnClickListener(new BusinessOffersRecylerAdapter$RedeemClickListener(this, position));
        holder.btnRemove.setOnClickListener(new BusinessOffersRecylerAdapter$RemoveRedeemClickListener(this, position));
    }

    @Override
    public void onClick(View v) {
        // The position comes from the RecyclerView passed to the constructor, which must be the
        // one this adapter is attached to.
        int position = recyclerViewBusinessOffers.getChildLayoutPosition(v);
        callOfferDetails(position);
    }

    /**
     * The position goes to both shared observers before launch. A later notify from the details
     * screen then toggles this same list entry.
     */
    private void callOfferDetails(int position) {
        priloApplication.getRedeemOfferObserver().setPosition(position);
        priloApplication.getFavoriteObserver().setPosition(position);

        Intent offerDetailsIntent = new Intent(context, OfferDetailsActivity.class);
        offerDetailsIntent.putExtra("offerDetails", offersModels.get(position));
        offerDetailsIntent.putExtra("isExplore", true);
        offerDetailsIntent.putExtra("position", position);
        context.startActivity(offerDetailsIntent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Unregisters both observers from the application. Call this when the hosting screen ends.
     */
    public void removeObservers() {
        if (redeemObserver != null) {
            priloApplication.getRedeemOfferObserver().deleteObserver(redeemObserver);
        }

        if (favoriteObserver != null) {
            priloApplication.getFavoriteObserver().deleteObserver(favoriteObserver);
        }
    }

    public void setPointCountInterface(BusinessOffersRecylerAdapter$redeemPointCountInterface redeemPointCountInterface) {
        this.redeemPointCountInterface = redeemPointCountInterface;
    }

    public void setUserFlag(boolean userFlag) {
        this.userFlag = userFlag;
    }

}
