/*
 * Caches the views of one reserved-offer row: two text fields for names, one for points, and the
 * remove button, each looked up by id once when the holder is built.
 */
package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.prilo.R;

class ReservedOffersViewHolder extends RecyclerView.ViewHolder{
    protected TextView txtOfferName, txtBusinessName;
    protected TextView txtPoints;
    protected Button btnRemove;
    final ReservedOffersRecyclerAdapter adapter;
    public ReservedOffersViewHolder(ReservedOffersRecyclerAdapter adapter, View view){
        super(view);
        this.adapter = adapter;
        txtOfferName = (TextView) view.findViewById(R.id.txt_offer_name);
        // These ids carry a row_reserved_offers prefix, unlike txt_offer_name; the inflated layout
        // has to define them under exactly these names.
        txtBusinessName = (TextView) view.findViewById(R.id.row_reserved_offers_txt_business_name);
        txtPoints = (TextView) view.findViewById(R.id.row_reserved_offers_txt_business_offers_point);
        btnRemove = (Button) view.findViewById(R.id.btn_reserved_offer_remove);
    }
}
