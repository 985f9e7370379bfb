/*
 * Shows offers as RecyclerView rows and narrows them by tab option or search text. The adapter
 * holds the full list and a visible list. Each filter rebuilds the visible list from the full one,
 * redraws, and reports the count to the owning fragment. Tapping a row stores its index in the
 * application's favorite and redeem observables, then opens the details screen. When those
 * observables later notify, the two observer classes flip the flag of the offer at that stored
 * index in the visible list.
 */
package com.calvevik.prilo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.OffersFragment;
import com.calvevik.prilo.util.PriloApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OffersRecylerAdapter extends RecyclerView.Adapter<OffersViewHolder> {
    /**
     * Rows actually shown; the indexes used by binding, clicks and both observers all refer to
     * this list, not to offersModels.
     */
    List<OffersModel> visibleItems = new ArrayList<>();
    private List<OffersModel> offersModels;
    private Activity context;
    private OffersFragment offersFragment;
    private OffersRedeemObserver redeemObserver;
    private OffersFavoriteObserver favoriteObserver;
    private PriloApp priloApp;
    PriloApplication priloApplication;

    public OffersRecylerAdapter(Activity context, OffersFragment offersFragment, List<OffersModel> offersModels) {
        priloApp = PriloApp.getInstance();
        this.offersModels = offersModels;
        // Until the first filter call, the visible list is the same object as the source list;
        // each filter replaces it with a new ArrayList, so filtering never edits offersModels.
        visibleItems = offersModels;
        this.context = context;
        this.offersFragment = offersFragment;
        redeemObserver = new OffersRedeemObserver(this);
        favoriteObserver = new OffersFavoriteObserver(this);
        // The cast requires the activity's Application to be a PriloApplication, otherwise a
        // ClassCastException is thrown here.
        priloApplication = (PriloApplication) context.getApplication();
        priloApplication.getRedeemOfferObserver().addObserver(redeemObserver);
        priloApplication.getFavoriteObserver().addObserver(favoriteObserver);
    }

    /**
     * The index is stored in both observables before the details screen starts, because the
     * observers read it back from there to know which row to flip.
     */
    final void callOfferDetails(int clickedItem){
        priloApplication.getFavoriteObserver().setPosition(clickedItem);
        priloApplication.getRedeemOfferObserver().setPosition(clickedItem);
        Intent offerDetails = new Intent(context, OfferDetailsActivity.class);
        // The offer object travels as an extra, so OffersModel has to be Serializable or
        // Parcelable for putExtra to accept it.
        offerDetails.putExtra("offerDetails", visibleItems.get(clickedItem));
        offerDetails.putExtra("isExplore", true);
        offerDetails.putExtra("position", clickedItem);
        context.startActivity(offerDetails);
        context.overridePendingTransition(R.anim.offers_anim_in, R.anim.offers_anim_out);
    }

    public void flushFilter() {
        visibleItems = new ArrayList<>();
        visibleItems.addAll(offersModels);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != visibleItems ? visibleItems.size() : 0);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder holder, final int position) {
        OffersModel offersModel = visibleItems.get(position);
        holder.txtOffer.setText(Html.fromHtml(offersModel.offerName).toString().trim());
        holder.txtBusinessName.setText(offersModel.businessName);
        holder.txtPoints.setText(offersModel.offerPoint);
        // Address text depends on location count: 0 shows the online label, 1 shows "locality,
        // city" of the first location, and 2 or more shows one of two labels chosen by
        // multiLocation.
        if(offersModel.locationCount == 0){
            holder.txtAddress.setText(R.string.txt_online);
        } else if(offersModel.locationCount == 1) {
            // If the count is 1 but locationsModels is null or empty, the thrown exception falls
            // back to the online label.
            try{
                holder.txtAddress.setText(String.format("%s, %s", offersModel.locationsModels.get(0).locality,
                        offersModel.locationsModels.get(0).city));
            }catch (Exception e){
                holder.txtAddress.setText(R.string.txt_online);
            }
        } else {
            if(offersModel.multiLocation){
                holder.txtAddress.setText(R.string.multiple_locations);
            } else {
                holder.txtAddress.setText(R.string.several_locations);
            }
        }

        if(offersModel.favoriteFlag){
            holder.imgFavorite.setImageResource(R.drawable.ic_favorite_);
        } else {
            holder.imgFavorite.setImageResource(R.drawable.ic_favorite);
        }

        if(TextUtils.isEmpty(offersModel.offerImage)) {
            // A load still pending for the row's earlier offer would paint over the placeholder.
            Picasso.with(context).cancelRequest(holder.imgBusinessImage);
            holder.progressBar.setVisibility(View.GONE);
            holder.imgBusinessImage.setImageResource(R.drawable.ic_offer_placeholder);
        } else {
            String bgUrl = offersModel.offerImage;
            // fit() scales the image to the ImageView's bounds; both callbacks hide the spinner,
            // and a failed load shows the same placeholder as an offer without an image.
            Picasso.with(context).load(bgUrl).fit().into(holder.imgBusinessImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imgBusinessImage.setImageResource(R.drawable.ic_offer_placeholder);
                }
            });
        }

        holder.relMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound.
                callOfferDetails(position);
            }
        });
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_offers, viewGroup, false);

        OffersViewHolder offersViewHolder = new OffersViewHolder(this, view);
        return offersViewHolder;
    }

    /**
     * Detaches both observers attached in the constructor; until this runs, favorite and redeem
     * notifications keep reaching this adapter.
     */
    public void removeObservers() {
        if(redeemObserver != null) {
            priloApplication.getRedeemOfferObserver().deleteObserver(redeemObserver);
        }
        if(favoriteObserver != null) {
            priloApplication.getFavoriteObserver().deleteObserver(favoriteObserver);
        }
    }

    /**
     * type 0 shows all offers, 1 those with myPlaceFlag, 2 those with favoriteFlag; any other
     * value leaves the visible list empty, so type 3 reports 0 results.
     */
    public void selectedOptionsFilter(int type) {
        visibleItems = new ArrayList<>();
        if(type == 0) {
            visibleItems.addAll(offersModels);
        } else if(type == 1) {
            for(OffersModel offersModel : offersModels) {
                if(offersModel.myPlaceFlag)
                    visibleItems.add(offersModel);
            }
        } else if(type == 2) {
            for(OffersModel offersModel : offersModels) {
                if(offersModel.favoriteFlag)
                    visibleItems.add(offersModel);
            }
        }
        notifyDataSetChanged();
        offersFragment.updateSearchResults(visibleItems.size());
    }

    /**
     * Case-insensitive substring search: an offer matches on business or offer name, else on any
     * location's city or locality. query must not be null, since toLowerCase runs before any
     * check; an empty query matches every offer because every string contains "".
     */
    public void setFilter(String query) {
        boolean isAlreadyAdded = false;
        query = query.toLowerCase();
        visibleItems = new ArrayList<>();
        String city = "";
        String locality = "";
        for (OffersModel offersModel : offersModels) {
            // A null businessName or offerName is matched as "".
            try {
                // Reset for each offer so the location fallback runs only for offers not already
                // matched by name.
                isAlreadyAdded = false;
                String text = TextUtils.isEmpty(offersModel.businessName) ? "" : offersModel.businessName.toLowerCase();
                String offerItem = TextUtils.isEmpty(offersModel.offerName) ? "" : offersModel.offerName.toLowerCase();
                ArrayList<LocationsModel> locationsModels = offersModel.locationsModels;
                if ((!visibleItems.contains(offersModel) && text.contains(query)) || offerItem.contains(query)) {
                    visibleItems.add(offersModel);
                    isAlreadyAdded = true;
                }
                // Fall back to matching the offer's locations by city or locality
                if (!isAlreadyAdded) {
                    if (locationsModels != null) {
                        for (LocationsModel locationsModel : locationsModels) {
                            // An empty field is matched as "", not as the previous location's value.
                            city = TextUtils.isEmpty(locationsModel.city) ? "" : locationsModel.city.toLowerCase();
                            locality = TextUtils.isEmpty(locationsModel.locality) ? "" : locationsModel.locality.toLowerCase();
                            // break stops at the first matching location, so this loop adds an
                            // offer at most once.
                            if ((!visibleItems.contains(offersModel) && city.contains(query)) || locality.contains(query)) {
                                visibleItems.add(offersModel);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Offers that threw inside the loop are left out, so the count covers only offers tested
        // without error.
        offersFragment.updateSearchResults(visibleItems.size());
        notifyDataSetChanged();
    }
}
