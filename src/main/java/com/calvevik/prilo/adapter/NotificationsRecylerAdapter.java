/*
 * Lists notifications in a RecyclerView, each row showing a title, message and date. A row's text
 * colours depend on its read status, and every bind sets all three colours, so recycled rows do
 * not keep an earlier row's colours. getItemCount treats a null list as empty.
 */
package com.calvevik.prilo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.model.NotificationModel;

import java.util.List;

public class NotificationsRecylerAdapter extends RecyclerView.Adapter<NotificationsRecylerAdapter.CustomViewHolder>{
    private List<NotificationModel> listData;
    private Context context;
    
    public NotificationsRecylerAdapter(Context context, List<NotificationModel> listData) {
        this.listData = listData;
        this.context=context;
    }

    @Override
    public NotificationsRecylerAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_list_notifications,null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationsRecylerAdapter.CustomViewHolder customViewHolder, final int i) {

        // A readStatus of exactly 1 dims all three texts to dark_gray. Any other value draws the
        // title and message near-black and the date gray.
        if (listData.get(i).readStatus == 1) {
            customViewHolder.txtTitle.setTextColor(context.getResources().getColor(R.color.dark_gray));
            customViewHolder.txtMessage.setTextColor(context.getResources().getColor(R.color.dark_gray));
            customViewHolder.txtDate.setTextColor(context.getResources().getColor(R.color.dark_gray));
        } else {
            customViewHolder.txtTitle.setTextColor(Color.parseColor("#111111"));
            customViewHolder.txtMessage.setTextColor(Color.parseColor("#111111"));
            customViewHolder.txtDate.setTextColor(context.getResources().getColor(R.color.gray));
            
        }
        customViewHolder.txtTitle.setText(listData.get(i).title);
        customViewHolder.txtMessage.setText(listData.get(i).message);
        customViewHolder.txtDate.setText(listData.get(i).notificationDate);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, but onBindViewHolder is only called for positions below
        // this count.
        return (listData != null) ? listData.size() : 0;
    }

    /**
     * Holds the three text views that each bind fills with a notification's title, message and
     * date.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder{
        
        protected TextView txtTitle;
        protected TextView txtMessage;
        protected TextView txtDate;
        
        public CustomViewHolder(View view) {
            super(view);
            this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            this.txtDate = (TextView) view.findViewById(R.id.txtDate);
        }
        
    }

}
