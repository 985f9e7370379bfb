/*
 * Lists reserved offers with name, business and points, and gives each row a remove button. The
 * button creates a RemoveRedeemOfferWebService for that offer's id and row index. Its listener
 * asks the owning activity to drop the row.
 */
package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.prilo.R;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.ui.ReservedOffersActivity;
import com.calvevik.prilo.webservice.RemoveRedeemOfferWebService;

import java.util.List;

public class ReservedOffersRecyclerAdapter extends RecyclerView.Adapter<ReservedOffersViewHolder> {
    private List<OffersModel> offersModels;
    ReservedOffersActivity context;

    public ReservedOffersRecyclerAdapter(ReservedOffersActivity context, List<OffersModel> offerModels) {
        this.offersModels = offerModels;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return offersModels != null ? offersModels.size() : 0;
    }

    @Override
    public void onBindViewHolder(ReservedOffersViewHolder holder, final int position) {
        final OffersModel offersModel = offersModels.get(position);
        holder.txtOfferName.setText(offersModel.offerName);
        holder.txtBusinessName.setText(offersModel.businessName);
        // Points get a leading space, so "50" shows as " 50".
        holder.txtPoints.setText(String.format(" %s", offersModel.offerPoint));

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // offersModel and position are captured at bind time; the listener receives the
               // position back and uses it as the row to remove.
               new RemoveRedeemOfferWebService(context, offersModel.offerId, position, new ReservedOffersRemoveListener(ReservedOffersRecyclerAdapter.this));
            }
        });
    }

    @Override
    public ReservedOffersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_reserved_offers, viewGroup, false);

        ReservedOffersViewHolder reservedOffersViewHolder = new ReservedOffersViewHolder(this, view);
        return reservedOffersViewHolder;
    }
}
