/*
 * Shows businesses as rows in a RecyclerView, narrowed by city and search text, and keeps each
 * row's added flag in step with an observer held by the application. The constructor registers
 * this adapter with that observer. callBusinessDetails stores the tapped position and flag in the
 * observer before opening PlaceActivity, and update later reads both back into the visible list
 * and refreshes. removeObservers undoes the registration. Add and added button taps go to a
 * listener that must be set first.
 */
package com.calvevik.prilo.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.ui.ExploreFragment;
import com.calvevik.prilo.ui.PlaceActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ExploreRecylerAdapter extends RecyclerView.Adapter<ExploreRecylerAdapter.CustomViewHolder> implements Observer{
    /**
     * Rows are drawn from this list. The constructor makes it the same object as businessModels,
     * so the two share changes until setFilter or flushFilter gives it a new list.
     */
    private List<BusinessModel> visibleItems = new ArrayList<>();
    /**
     * Full unfiltered list that setFilter and flushFilter rebuild the visible rows from.
     */
    private List<BusinessModel> businessModels;
    private ExploreFragment context;
    private PriloApplication priloApplication;
    /**
     * Receives taps on both the add and added buttons, and is assigned only through
     * setOnAddBtnListener.
     */
    onAddBtnListener onAddBtnListener;


    public ExploreRecylerAdapter(ExploreFragment context, List<BusinessModel> businessModels) {

         this.businessModels = businessModels;
        this.visibleItems = businessModels;
        this.context = context;

        // The fragment must be attached when the adapter is built, since getActivity() is
        // dereferenced here.
        priloApplication = (PriloApplication) context.getActivity().getApplication();
        priloApplication.getAddPlaceObserver().addObserver(this);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_list_explore, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int i) {

        final BusinessModel model = visibleItems.get(i);

        holder.txtName.setText(model.businessName);

        holder.txtCategory.setText(model.categoryName);

        // Address text comes from locationCount: 0 shows the online text, 1 shows "locality, city"
        // of the first location, and any other value shows the multiple-locations text. For
        // example, locality "Old Town" and city "Springfield" show as "Old Town, Springfield".
        if (model.locationCount == 0) {
            holder.txtAddress.setText(R.string.txt_online);
        } else if (model.locationCount == 1) {
            // If the count says 1 but the location list is null or empty, the caught exception
            // falls back to the online text.
            try {
                holder.txtAddress.setText((String.format("%s, %s", model.locationsModels.get(0).locality, model.locationsModels.get(0).city)));
            } catch (Exception e) {
                holder.txtAddress.setText(R.string.txt_online);
            }
        } else {
            holder.txtAddress.setText(R.string.multiple_locations);

        }

        // Both buttons are set on every bind because a recycled holder may still show the state of
        // another business.
        if (model.userFlag) {
            holder.btnAdd.setVisibility(View.GONE);
            holder.btnAdded.setVisibility(View.VISIBLE);
        } else {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdded.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(model.businessLogo)) {
            // A load still pending for the row's earlier business would paint over the placeholder.
            Picasso.with(context.getActivity()).cancelRequest(holder.imgBusiness);
            holder.imgBusiness.setImageResource(R.drawable.place_placeholder);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            String url = model.businessLogo;
            // fit() scales the image to the ImageView's size. Both callbacks hide the progress
            // bar, and a failed load falls back to the placeholder.
            Picasso.with(context.getActivity())
                    .load(url)
                    .fit()
                    .into(holder.imgBusiness, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imgBusiness.setImageResource(R.drawable.place_placeholder);
                        }
                    });
        }

        // Both click handlers use the position from this bind, which is an index into
        // visibleItems.
        holder.linContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBusinessDetails(i);
            }
        });

        holder.imgBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBusinessDetails(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (visibleItems != null) ? visibleItems.size() : 0;
    }

    /**
     * Callback that gets the tapped row's adapter position.
     */
    public interface onAddBtnListener {
        public void addButtonListener(int Position);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView txtName;
        protected TextView txtCategory;
        protected TextView txtAddress;
        protected ImageView imgBusiness;
        protected ProgressBar progressBar;
        protected LinearLayout linContent;
        protected Button btnAdd;
        protected Button btnAdded;
        public CustomViewHolder(View view) {
            super(view);
            this.txtName = (TextView) view.findViewById(R.id.txtName);
            this.txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            this.txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            this.imgBusiness = (ImageView) view.findViewById(R.id.imgBusiness);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.linContent = (LinearLayout) view.findViewById(R.id.linContent);
            this.btnAdd = (Button) view.findViewById(R.id.btnAdd);
            this.btnAdded = (Button) view.findViewById(R.id.btnAdded);
            // setOnAddBtnListener must be called before the first click, since onClick calls the
            // listener without a null check.
            btnAdd.setOnClickListener(this);
            btnAdded.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both branches make the same call, so the handler gets only the position and not
            // which button was pressed. getAdapterPosition() returns RecyclerView.NO_POSITION (-1)
            // while the row is pending a layout update.
            if (v.getId()==R.id.btnAdd) {
                onAddBtnListener.addButtonListener(getAdapterPosition());
            } else if (v.getId()==R.id.btnAdded) {
                onAddBtnListener.addButtonListener(getAdapterPosition());
            }
        }
    }

    /**
     * Removes this adapter from the application's observer so later flag changes no longer reach
     * it.
     */
    public void removeObservers() {
        priloApplication.getAddPlaceObserver().deleteObserver(this);
    }



    // Keeps businesses that have a location in the selected city and match the query
    public void setFilter(String query, String selectedCity) {

        BusinessModel temp;
        String locationCity = "";
        String locationLocality = "";
        String locationState = "";
        // Both arguments must be non-null. Lowercasing them, along with each field below, makes
        // every comparison case-insensitive.
        query = query.toLowerCase();
        selectedCity = selectedCity.toLowerCase();

        // Builds a new list, so visibleItems stops sharing the businessModels list.
        this.visibleItems = new ArrayList<>();

        for (int ind = 0; ind< businessModels.size();ind++){

            String businessNameLocal;
            String businessCategory;

            temp = businessModels.get(ind);
            businessNameLocal = temp.businessName.toLowerCase();
            businessCategory = (TextUtils.isEmpty(temp.categoryName)) ? "" : temp.categoryName.toLowerCase();

            ArrayList<LocationsModel> businessLocations = temp.locationsModels;

            // A business with a null location list is never kept, even when the query is empty.
            if (businessLocations == null)
                continue;

            for (LocationsModel loc : businessLocations) {

                // An empty field is matched as "", not as the previous location's value.
                locationCity = TextUtils.isEmpty(loc.city) ? "" : loc.city.toLowerCase();

                locationLocality = TextUtils.isEmpty(loc.locality) ? "" : loc.locality.toLowerCase();

                locationState = TextUtils.isEmpty(loc.state) ? "" : loc.state.toLowerCase();

                // The city must match in full. An empty query keeps every business in that city,
                // and otherwise a substring of the name, category, locality or state is enough.
                // For example, query "caf" with city "Springfield" keeps "Cafe Nine" if one of its
                // locations has city "springfield". The break adds each business at most once.
                if (locationCity.equals(selectedCity)) {
                    if (TextUtils.isEmpty(query) || businessNameLocal.contains(query) || businessCategory.contains(query) || locationLocality.contains(query) || locationState.contains(query)) {

                        this.visibleItems.add(temp);
                        break;
                    }
                }
            }

        }

        // Sorts with String.compareTo, which is case-sensitive, so "apple" comes after "Zebra".
        Collections.sort(visibleItems, new Comparator<BusinessModel>() {
            @Override
            public int compare(BusinessModel model1, BusinessModel model2) {
                return model1.businessName.compareTo(model2.businessName);
            }
        });

        notifyDataSetChanged();

        // Reports the match count to the fragment after the list has been refreshed.
        context.updateSearchResults(visibleItems.size());

    }


    /**
     * The position and flag are stored before launching, and update later reads this same position
     * back to change that row.
     */
    final void callBusinessDetails(int position) {
        priloApplication.getAddPlaceObserver().setPosition(position);
        priloApplication.getAddPlaceObserver().setValue(visibleItems.get(position).userFlag);
        Intent openPlaceActivity = new Intent(context.getActivity(), PlaceActivity.class);
        openPlaceActivity.putExtra("business", visibleItems.get(position));
        openPlaceActivity.putExtra("isMyPlaces", false);
        openPlaceActivity.putExtra("position",position);
        context.startActivity(openPlaceActivity);
        context.getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Shows every business in its original order, in a copy of the full list. Unlike setFilter, it
     * does not report a count to the fragment.
     */
    public void flushFilter() {
        visibleItems = new ArrayList<>();
        visibleItems.addAll(businessModels);
        notifyDataSetChanged();
    }

    public void setOnAddBtnListener(onAddBtnListener listener) {
        this.onAddBtnListener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            int position = priloApplication.getAddPlaceObserver().getPosition();
            visibleItems.get(position).userFlag = priloApplication.getAddPlaceObserver().getValue();
            notifyDataSetChanged();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public List<BusinessModel> getItems() {
        return visibleItems;
    }

    /**
     * pos is not used, and every row is redrawn.
     */
    public void updateAddPlace(int pos) {
        notifyDataSetChanged();
    }
}
