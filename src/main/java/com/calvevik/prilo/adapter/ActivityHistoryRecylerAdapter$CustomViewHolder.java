package com.calvevik.prilo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvevik.prilo.R;

/**
 * Keeps the three text views of one inflater_activity_history row, so binding a recycled row does
 * not look them up again.
 */
class ActivityHistoryRecylerAdapter$CustomViewHolder extends RecyclerView.ViewHolder {
    final ActivityHistoryRecylerAdapter adapter;
    protected TextView txtName, txtAddress, txtPoints;

    public ActivityHistoryRecylerAdapter$CustomViewHolder(ActivityHistoryRecylerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.txtName = (TextView) view.findViewById(R.id.txtName);
        this.txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        this.txtPoints = (TextView) view.findViewById(R.id.txtPoints);
    }
}
