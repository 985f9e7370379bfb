/*
 * Lists a business's offers and lets the user redeem an offer or undo a redemption, keeping redeem
 * state and the points balance in step with the place screen and the offer-details screen. The
 * constructor registers two observers on application-wide observables. Tapping a row records its
 * position on both observables before opening the details screen, and when those observables
 * notify, the item at the recorded position has its redeem or favorite flag toggled. The redeem
 * and remove buttons start web-service calls whose callbacks toggle the flag, recompute totalCount
 * and pass the points to PlaceActivity. removeObservers detaches both observers again.
 */
package com.calvevik.prilo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.PlaceActivity;
import com.calvevik.prilo.webservice.RedeemOfferWebService;
import com.calvevik.prilo.webservice.RemoveRedeemOfferWebService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class BusinessOffersRecylerAdapter extends RecyclerView.Adapter<BusinessOffersRecylerAdapter.CustomViewHolder> implements View.OnClickListener {
    List<OffersModel> offersModels;
    PlaceActivity context;
    PriloApplication priloApplication;
    private redeemPointCountInterface redeemPointCountInterface;
    /**
     * When false, button visibility depends on redeem state and the points balance. When true,
     * only birthday or anniversary offers can show a redeem button.
     */
    private boolean userFlag;
    /**
     * Balance compared against each offer's cost to decide whether the redeem button appears; set
     * only by updatePoints.
     */
    private long totalCount = 0;
    private RecyclerView recyclerViewBusinessOffers;

    private RedeemObserver redeemObserver;
    private FavoriteObserver favoriteObserver;
    /**
     * Day and month only, so a stored birthday or anniversary in ddMM form matches regardless of
     * year.
     */
    final SimpleDateFormat simpleDateFormatBirthDay = new SimpleDateFormat("ddMM", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat;
    /**
     * Advanced one day by the constructor and read during binding for the "tomorrow" comparison.
     * It is created once, so "tomorrow" is fixed to the day the adapter was built.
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
        this.redeemObserver = new RedeemObserver(this);
        this.favoriteObserver = new FavoriteObserver(this);
        // Registration lives on the application, which outlives this adapter. removeObservers must
        // be called to detach both; otherwise the application keeps referencing this adapter and
        // keeps toggling its list.
        this.priloApplication.getRedeemOfferObserver().addObserver(redeemObserver);
        this.priloApplication.getFavoriteObserver().addObserver(favoriteObserver);
        this.recyclerViewBusinessOffers = recyclerView;

        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Tomorrow, used to show birthday/anniversary offers a day in advance
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        // Birthday and anniversary are read once here, so later changes to these preferences are
        // seen only by a newly built adapter.
        preferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        birthDay = preferences.getString("consumer_birthdate", "");
        anniversary = preferences.getString("consumer_anniversary", "");

        updatePoints(points);
    }

    /**
     * totalCount is the stored "zoop_points" balance plus the given points, with an empty value
     * counting as zero: a stored "120" and points "30" give 150. If either value is not a number,
     * the exception is caught and totalCount keeps its previous value.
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
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_business_offers, parent, false);
        // One listener, this adapter, serves every row; onClick maps the tapped view back to its
        // position.
        layoutView.setOnClickListener(this);
        return new CustomViewHolder(this, layoutView);
    }

    @Override
    public int getItemCount() {
        return offersModels != null ? offersModels.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        OffersModel offersModel = offersModels.get(position);

        holder.txtOffer.setText(offersModel.offerName);
        holder.txtPoints.setText(offersModel.offerPoint);

        // Becomes true only for birthday or anniversary offers whose stored date matches today or
        // tomorrow, and it is consulted only when userFlag is set.
        boolean flag = false;
        if (offersModel.offerTypeCode.equalsIgnoreCase("birth_date") || offersModel.offerTypeCode.equalsIgnoreCase("anniversary")) {
            if (TextUtils.isEmpty(birthDay) && birthDay.contains("0000")) {
                flag = false;
            } else if (TextUtils.isEmpty(anniversary) && anniversary.contains("0000")) {
                flag = false;
            } else {
                try {
                    // Today's and tomorrow's ddMM are both tried against each stored date, so the
                    // offer is redeemable from the day before the occasion through the day itself.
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

        // Both buttons get a visibility on every branch because rows are recycled and would
        // otherwise keep a previous offer's state.
        if (!userFlag) {
            holder.btnRedeem.setVisibility(View.VISIBLE);
            if (!offersModel.redeem) {
                holder.btnRemove.setVisibility(View.GONE);
                String offerPoint = TextUtils.isEmpty(offersModel.offerPoint) ? "0" : offersModel.offerPoint;

                // An empty offerPoint counts as zero, so such an offer always passes the check.
                // With a balance of 150, an offer costing 200 hides the button and one costing 150
                // shows it.
                long point = Long.valueOf(offerPoint);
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
        // Fresh listeners capture the position on each bind, so a recycled row always acts on the
        // offer it currently shows.
        holder.btnRedeem.setOnClickListener(new RedeemClickListener(this, position));
        holder.btnRemove.setOnClickListener(new RemoveRedeemClickListener(this, position));
    }

    @Override
    public void onClick(View v) {
        // getChildLayoutPosition gives the adapter position of the tapped row view.
        int position = recyclerViewBusinessOffers.getChildLayoutPosition(v);
        callOfferDetails(position);
    }

    private void callOfferDetails(int position) {
        // RedeemObserver and FavoriteObserver later read this stored position, so it must be set
        // before the details screen can report a change.
        priloApplication.getRedeemOfferObserver().setPosition(position);
        priloApplication.getFavoriteObserver().setPosition(position);

        Intent offerDetailsIntent = new Intent(context, OfferDetailsActivity.class);
        // Passes the offer model itself as the "offerDetails" extra, together with its position
        // and an "isExplore" marker.
        offerDetailsIntent.putExtra("offerDetails", offersModels.get(position));
        offerDetailsIntent.putExtra("isExplore", true);
        offerDetailsIntent.putExtra("position", position);
        context.startActivity(offerDetailsIntent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Each observer is checked separately. Calling this again only repeats deleteObserver.
     */
    public void removeObservers() {
        if (redeemObserver != null) {
            priloApplication.getRedeemOfferObserver().deleteObserver(redeemObserver);
        }

        if (favoriteObserver != null) {
            priloApplication.getFavoriteObserver().deleteObserver(favoriteObserver);
        }
    }

    public void setPointCountInterface(redeemPointCountInterface redeemPointCountInterface) {
        this.redeemPointCountInterface = redeemPointCountInterface;
    }

    public void setUserFlag(boolean userFlag) {
        this.userFlag = userFlag;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final BusinessOffersRecylerAdapter adapter;
        protected TextView txtOffer, txtPoints, txtValidity;
        protected Button btnRedeem, btnRemove;
        protected RelativeLayout relPlace;

        public CustomViewHolder(BusinessOffersRecylerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.txtOffer = (TextView) view.findViewById(R.id.txtOffer);
            this.txtPoints = (TextView) view.findViewById(R.id.txtPoints);
            this.txtValidity = (TextView) view.findViewById(R.id.txtValidity);
            this.btnRedeem = (Button) view.findViewById(R.id.btnRedeem);
            this.btnRemove = (Button) view.findViewById(R.id.btnRemove);
            this.relPlace = (RelativeLayout) view.findViewById(R.id.relPlace);
        }
    }

    static class FavoriteObserver implements Observer {
        final BusinessOffersRecylerAdapter adapter;

        FavoriteObserver(BusinessOffersRecylerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Toggles rather than sets, so each notification flips favoriteFlag on the item at the
            // position recorded by callOfferDetails; the whole list is then redrawn.
            adapter.offersModels.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag = !adapter.offersModels.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag;
            adapter.notifyDataSetChanged();
        }
    }

    static class RedeemClickListener implements View.OnClickListener, RedeemOfferWebService.RedeemListener {
        final BusinessOffersRecylerAdapter adapter;
        private int position;

        public RedeemClickListener(BusinessOffersRecylerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The web service receives the offer id, the position and this listener, and reports
            // back through updateRedeem with that position and a points value.
            new RedeemOfferWebService(adapter.context, adapter.offersModels.get(position).offerId, position, this);
        }

        @Override
        public void updateRedeem(int position, String point) {
            // Flips the redeem flag and adds the returned points to the stored balance via
            // updatePoints. It then redraws every row so button visibility follows the new
            // balance, and forwards the same points to PlaceActivity.
            adapter.offersModels.get(position).redeem = !adapter.offersModels.get(position).redeem;
            adapter.updatePoints(point);
            adapter.notifyDataSetChanged();
            adapter.context.updateBusinessPoints(point);
        }

        @Override
        public void unableToRedeem() {

        }
    }

    static class RedeemObserver implements Observer {
        final BusinessOffersRecylerAdapter adapter;

        RedeemObserver(BusinessOffersRecylerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Same toggle as FavoriteObserver but on the redeem flag; afterwards the place screen
            // receives the business points held by the shared observable.
            adapter.offersModels.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem = !adapter.offersModels.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem;
            adapter.notifyDataSetChanged();
            adapter.context.updateBusinessPoints(adapter.priloApplication.getRedeemOfferObserver().getBusinessPoints());
        }
    }

    static class RemoveRedeemClickListener implements View.OnClickListener, RemoveRedeemOfferWebService.RemoveRedeemListener {
        final BusinessOffersRecylerAdapter adapter;
        private int position;

        public RemoveRedeemClickListener(BusinessOffersRecylerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Undoing runs like redeeming: a web call whose removeRedeem callback toggles the flag
            // back and refreshes the points and the rows.
            new RemoveRedeemOfferWebService(adapter.context, adapter.offersModels.get(position).offerId, position, this);
        }

        @Override
        public void removeRedeem(int position, String point) {
            adapter.offersModels.get(position).redeem = !adapter.offersModels.get(position).redeem;
            adapter.updatePoints(point);
            adapter.notifyDataSetChanged();
            adapter.context.updateBusinessPoints(point);
        }

        @Override
        public void unableToRemoveRedeem() {

        }
    }

    public interface redeemPointCountInterface {
        void setPointListener(int points, int type);
    }
}
