package com.calvevik.prilo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.model.LocationsModel;

import java.util.List;

/**
 * Shows a business's locations, one row per LocationsModel: place, two address lines and the
 * phone number.
 */
public class LocationsRecylerAdapter extends RecyclerView.Adapter<LocationsRecylerAdapter.CustomViewHolder> {
    private List<LocationsModel> listData;
    private Context context;

    public LocationsRecylerAdapter(Context context, List<LocationsModel> listData) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_locations, parent, false);
        return new CustomViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        LocationsModel location = listData.get(position);
        holder.txtPlace.setText(location.locality);
        holder.txtAddressOne.setText(location.address1);
        holder.txtAddressTwo.setText(TextUtils.isEmpty(location.pinCode) ? location.city
                : String.format("%s - %s", location.city, location.pinCode));
        holder.txtContact.setText(location.phoneNumber);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView txtPlace, txtAddressOne, txtAddressTwo, txtContact;

        CustomViewHolder(View view) {
            super(view);
            txtPlace = (TextView) view.findViewById(R.id.row_locations_txt_place);
            txtAddressOne = (TextView) view.findViewById(R.id.row_locations_txt_address_one);
            txtAddressTwo = (TextView) view.findViewById(R.id.row_locations_txt_address_tow);
            txtContact = (TextView) view.findViewById(R.id.row_locations_txt_contact);
        }
    }
}
