/*
 * Binds a list of activity-history records into rows of a RecyclerView, one row per record. Each
 * row shows the record's creation date reformatted for display and tagged as an earn or a redeem,
 * along with its points and either a locality-and-city line or the offer name, depending on the
 * record's type.
 */
package com.calvevik.prilo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.model.ActivityHistoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ActivityHistoryRecylerAdapter extends RecyclerView.Adapter<ActivityHistoryRecylerAdapter.CustomViewHolder> {
    /**
     * Held by reference; getItemCount treats a null list as empty.
     */
    private List<ActivityHistoryModel> listData;
    private Context context;

    public ActivityHistoryRecylerAdapter(Context context, List<ActivityHistoryModel> listData) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_activity_history, parent, false);
        return new CustomViewHolder(this, layoutView);
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        ActivityHistoryModel transactionModel = listData.get(position);

        // Starts as the raw createdDate so that, if parsing fails, the row still shows the
        // unformatted string instead of nothing.
        String date = transactionModel.createdDate;
        SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        try {
            // Timestamps are read as "yyyy-MM-dd hh:mm:ss" and rewritten as day, short month name
            // and year; both formats use the device locale, so the month name follows the device
            // language.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            date = output.format(input.parse(transactionModel.createdDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Any type other than "earn" (case-insensitive) is shown as a redeem: its points get a
        // minus prefix, so "50" appears as "-50", and the address line shows the offer name
        // instead.
        if (transactionModel.transactionType.equalsIgnoreCase("earn")) {
            holder.txtName.setText(String.format("%s - Earn", date));
            holder.txtPoints.setText(transactionModel.points);
            holder.txtAddress.setText(String.format("%s, %s", transactionModel.locality, transactionModel.city));
        } else {
            holder.txtName.setText(String.format("%s - Redeem", date));
            holder.txtPoints.setText(String.format("-%s", transactionModel.points));
            holder.txtAddress.setText(transactionModel.offerName);
        }
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final ActivityHistoryRecylerAdapter adapter;
        protected TextView txtName, txtAddress, txtPoints;

        /**
         * Looks up the three text views once per inflated row, so binding only has to set text.
         */
        public CustomViewHolder(ActivityHistoryRecylerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.txtName = (TextView) view.findViewById(R.id.txtName);
            this.txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            this.txtPoints = (TextView) view.findViewById(R.id.txtPoints);
        }
    }
}
