/*
 * Shows a list of businesses, each with name, category, offer count, points, a tier badge and a
 * remote image, and opens the place screen for a tapped business. Rows whose model is marked
 * isFooter use a separate footer layout whose button switches the hosting MainActivity to another
 * tab. getItemViewType picks the layout from that flag, and binding skips footer rows. More
 * businesses can be appended through updateItems.
 */
package com.calvevik.prilo.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.ui.PlaceActivity;
import com.calvevik.prilo.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BusinessesRecylerAdapter extends RecyclerView.Adapter<BusinessesRecylerAdapter.CustomViewHolder> implements View.OnClickListener {
    private List<BusinessModel> listData;
    private RecyclerView recyclerViewBusiness;
    /**
     * A Fragment, not a Context: activity-dependent calls go through getActivity, so the fragment
     * must be attached to an activity when rows are inflated, bound or tapped.
     */
    Fragment context;

    public BusinessesRecylerAdapter(Fragment context, List<BusinessModel> listData, RecyclerView recyclerViewBusiness) {
        this.listData = listData;
        this.context = context;
        this.recyclerViewBusiness = recyclerViewBusiness;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_business, parent, false);
                // Only normal rows get the shared click listener; footer rows respond only through
                // their button.
                layoutView.setOnClickListener(this);
                break;
            case VIEW_TYPES.Footer:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_redirect_business_footer, parent, false);
                layoutView.findViewById(R.id.btnViewOffers).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context.getActivity()).getTabLayout().getTabAt(2).select();
                    }
                });
                break;
        }
        return new CustomViewHolder(this, layoutView);
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row picks its layout from its own isFooter flag, so a footer can sit anywhere in
        // the list, not only at the end.
        return listData.get(position).isFooter == true ? VIEW_TYPES.Footer: VIEW_TYPES.Normal;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        BusinessModel businessModel = listData.get(position);

        // Footer rows bind nothing; their layout is static apart from the button wired at
        // creation.
        if (!businessModel.isFooter) {

            holder.txtName.setText(businessModel.businessName);
            holder.txtCategory.setText(businessModel.categoryName);
            holder.txtOffers.setText(String.valueOf(businessModel.totalOffers));
            holder.txtPoints.setText(TextUtils.isEmpty(businessModel.points) ? "0" : businessModel.points);

            //Set business type badge
            String img = businessModel.businessType;
            // Matching is case-insensitive: "platinum" and "gold" get their own badges and any
            // other non-empty type gets silver. A null or empty type clears the image, so a
            // recycled row does not keep an old badge.
            if (img != null && !TextUtils.isEmpty(img)) {
                if (img.equalsIgnoreCase("platinum")) {
                    holder.imgBusinessType.setImageResource(R.drawable.ic_badge_platinum);
                } else if (img.equalsIgnoreCase("gold")) {
                    holder.imgBusinessType.setImageResource(R.drawable.ic_badge_gold);
                } else {
                    holder.imgBusinessType.setImageResource(R.drawable.ic_badge_silver);
                }
            } else {
                holder.imgBusinessType.setImageBitmap(null);
            }

            // An empty URL skips loading and shows the placeholder at once. Otherwise Picasso fits
            // the image to the view and hides the progress bar on either outcome, showing the
            // placeholder on error.
            if (TextUtils.isEmpty(businessModel.imageUrl)) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imgBusiness.setImageResource(R.drawable.blank_place);
            } else {
                String imgURL = businessModel.imageUrl;
                Picasso.with(context.getActivity()).load(imgURL).fit().into(holder.imgBusiness, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imgBusiness.setImageResource(R.drawable.blank_place);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row view back to its list position.
        int pos = recyclerViewBusiness.getChildLayoutPosition(v);
        Utils.displayLog(getClass(), "Name : " + listData.get(pos).businessName);

        BusinessModel businessModel = listData.get(pos);
        // Marks the model itself, inside the shared list, before it is passed to PlaceActivity as
        // the "business" extra along with "isMyPlaces" and its position.
        businessModel.userFlag = true;

        Intent placeDetailIntent = new Intent(context.getActivity(), PlaceActivity.class);
        placeDetailIntent.putExtra("business", businessModel);
        placeDetailIntent.putExtra("isMyPlaces", true);
        placeDetailIntent.putExtra("position", pos);
        context.startActivity(placeDetailIntent);
        context.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Appends rather than replaces, so each call adds to the list given to the constructor, and
     * then redraws the whole list.
     */
    public void updateItems(List<BusinessModel> list) {
        this.listData.addAll(list);
        Utils.displayLog(getClass(), "Adapter : " + listData.size());
        this.notifyDataSetChanged();
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final BusinessesRecylerAdapter adapter;
        protected TextView txtName, txtCategory, txtOffers, txtPoints;
        protected ImageView imgBusiness, imgBusinessType;
        protected ProgressBar progressBar;

        public CustomViewHolder(BusinessesRecylerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.txtName = (TextView) view.findViewById(R.id.txtName);
            this.txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            this.txtOffers = (TextView) view.findViewById(R.id.txtOffers);
            this.txtPoints = (TextView) view.findViewById(R.id.txtPoints);
            this.imgBusiness = (ImageView) view.findViewById(R.id.imgBusiness);
            this.imgBusinessType = (ImageView) view.findViewById(R.id.imgBusinessType);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Integer ids that getItemViewType returns and onCreateViewHolder switches on to choose the
     * layout.
     */
    static class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }
}
