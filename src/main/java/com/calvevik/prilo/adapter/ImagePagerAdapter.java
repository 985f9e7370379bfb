/*
 * Fills a recycling pager with one page per offer, showing the offer name and its image. A page
 * view handed back by RecyclingPagerAdapter is reused through the ViewHolder kept in its tag.
 * Tapping a page's image opens OfferDetailsActivity with that offer and a false isExplore extra.
 */
package com.calvevik.prilo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    Activity mcontext;
    List<OffersModel> offersModels;

    public ImagePagerAdapter(Activity context,List<OffersModel> offersModels) {
        this.mcontext = context;
        this.offersModels = offersModels;
    }

    @Override
    public int getCount() {
        // offersModels must not be null, because its size is read directly.
        return offersModels.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup container) {

        ViewHolder holder;

        // Only a new page inflates the layout and stores a holder in its tag. A reused page takes
        // the holder back, and its name, image and click handler are all set again below.
        if (view == null) {

            holder = new ViewHolder();

            view = mcontext.getLayoutInflater().inflate(R.layout.item_pager_image, container, false);

            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.offerName = (TextView) view.findViewById(R.id.txtOfferName);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.offerName.setText(offersModels.get(i).offerName);

        // An empty image URL shows the default icon. Otherwise Picasso loads the URL, using the
        // same icon while loading and on failure.
        if (TextUtils.isEmpty(offersModels.get(i).offerImage)) {
            holder.imageView.setImageResource(R.drawable.asset_icon_big);
        } else {

            String url = offersModels.get(i).offerImage;

            Picasso.with(mcontext)
                    .load(url)
                    .placeholder(R.drawable.asset_icon_big)
                    .error(R.drawable.asset_icon_big)
                    .into(holder.imageView);

        }

        // A new listener replaces the old one on each call, so it always opens the offer at index
        // i for this page.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception while building or starting the offer details intent is swallowed,
                // so the click does nothing.
                try {
                        Intent intent = new Intent(mcontext, OfferDetailsActivity.class);
                        intent.putExtra("offerDetails", offersModels.get(i));
                        intent.putExtra("isExplore", false);
                        mcontext.startActivity(intent);
                        mcontext.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

                } catch (Exception exp) {
                }
            }
        });
        return view;

    }


    /**
     * Caches the two child views so a reused page needs no findViewById lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView offerName;
    }

}
