/*
 * Holds the views of one offer row, each looked up by id once when the holder is created, so
 * binding can set text, images and the click target without searching the layout again.
 */
package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.prilo.R;

class OffersViewHolder extends RecyclerView.ViewHolder{
    /**
     * findViewById returns null for an id missing from inflater_offers, and the adapter's bind
     * would then fail on first use of that field.
     */
    protected TextView txtOffer, txtBusinessName, txtAddress, txtPoints;
    protected LinearLayout linContent;
    protected RelativeLayout relMain;
    protected ImageView imgBusinessImage;
    protected ImageView imgFavorite;
    protected ProgressBar progressBar;
    /**
     * The adapter that created this holder, fixed for the holder's life.
     */
    final OffersRecylerAdapter adapter;
    public OffersViewHolder(OffersRecylerAdapter adapter, View view){
        super(view);
        this.adapter = adapter;
        txtOffer = (TextView) view.findViewById(R.id.txt_offer);
        txtBusinessName = (TextView) view.findViewById(R.id.txt_business_name);
        txtAddress = (TextView) view.findViewById(R.id.txt_address);
        txtPoints = (TextView) view.findViewById(R.id.txt_points);
        imgBusinessImage = (ImageView) view.findViewById(R.id.img_business_image);
        imgFavorite = (ImageView) view.findViewById(R.id.img_favorite);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_image);
        linContent = (LinearLayout) view.findViewById(R.id.lin_content);
        relMain = (RelativeLayout) view.findViewById(R.id.rel_main);
    }
}
