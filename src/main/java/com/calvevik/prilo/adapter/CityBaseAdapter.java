package com.calvevik.prilo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvevik.prilo.R;

import java.util.List;

/**
 * Spinner rows of plain names: the cities of the Explore tab and the filters of the Offers tab.
 * The list is held, not copied, so changes to it show after notifyDataSetChanged.
 */
public class CityBaseAdapter extends BaseAdapter {
    private final List<String> items;
    private final Context context;

    public CityBaseAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.row_spinner_view, parent, false);
        ((TextView) convertView.findViewById(R.id.row_spinner_view_txt_title)).setText(items.get(position));
        return convertView;
    }
}
