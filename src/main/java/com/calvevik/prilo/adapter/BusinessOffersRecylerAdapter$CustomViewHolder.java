package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.prilo.R;

/**
 * Holds one inflater_business_offers row. Both buttons' visibility is set on every bind because
 * rows are recycled.
 */
class BusinessOffersRecylerAdapter$CustomViewHolder extends RecyclerView.ViewHolder {
    final BusinessOffersRecylerAdapter adapter;
    protected TextView txtOffer, txtPoints, txtValidity;
    protected Button btnRedeem, btnRemove;
    protected RelativeLayout relPlace;

    public BusinessOffersRecylerAdapter$CustomViewHolder(BusinessOffersRecylerAdapter adapter, View view) {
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
