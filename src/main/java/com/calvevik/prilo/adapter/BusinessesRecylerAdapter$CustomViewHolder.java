package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.prilo.R;

/**
 * Built for both row types. onBindViewHolder reads these fields only for non-footer rows.
 */
class BusinessesRecylerAdapter$CustomViewHolder extends RecyclerView.ViewHolder {
    final BusinessesRecylerAdapter adapter;
    protected TextView txtName, txtCategory, txtOffers, txtPoints;
    protected ImageView imgBusiness, imgBusinessType;
    protected ProgressBar progressBar;

    public BusinessesRecylerAdapter$CustomViewHolder(BusinessesRecylerAdapter adapter, View view) {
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
