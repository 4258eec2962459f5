/*
 * Shows notification entries in RecyclerView rows inflated from notifylayout, each with
 * description, notes, date and an icon chosen by type. onBindViewHolder compares the entry's type
 * string to fixed names, ignoring case, to choose the drawable and its size. A tap opens
 * NotiMapsActivity with the entry's coordinates, type, notes, name, date and id, plus the same
 * mark for every row. The fields type, lat, lng and selT are shared by all rows and are
 * overwritten on each bind or tap.
 */
package com.altarel.localhero.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarel.localhero.R;
import com.altarel.localhero.activities.NotiMapsActivity;

import java.util.ArrayList;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.NotiFicationSetHolder> {

    String type,selT,lat,lng;
    String mark;


    public class NotiFicationSetHolder extends RecyclerView.ViewHolder{
        TextView titletxt,datetxt,discriptiontxt,linktxt,notestxt;
        RelativeLayout layout;
        ImageView imgMain;

        public NotiFicationSetHolder(View itemView) {
            super(itemView);
            imgMain = itemView.findViewById(R.id.imgNoti);
            discriptiontxt = itemView.findViewById(R.id.textNoti);
            datetxt = itemView.findViewById(R.id.dateNoti);
            layout = itemView.findViewById(R.id.rel);
            notestxt = itemView.findViewById(R.id.notesNoti);
        }
    }

    private Activity mActivity;
    private final ArrayList<NotiFicationSet> mData;
    /**
     * mark is set once here and sent unchanged with every tap.
     */
    public NotiAdapter(ArrayList<NotiFicationSet> data, Activity activity, String mark) {
        mData = data;
        mActivity = activity;
        this.mark = mark;
    }

    @Override
    public NotiAdapter.NotiFicationSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifylayout, parent, false);
        NotiAdapter.NotiFicationSetHolder viewHolder = new NotiFicationSetHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NotiFicationSetHolder holder, final int position) {


        holder.discriptiontxt.setText(mData.get(position).getDiscription());
        holder.notestxt.setText(mData.get(position).getNotes());
        holder.datetxt.setText(mData.get(position).getDate());
        // type must not be null, because the first comparison calls equalsIgnoreCase on it.
        type =   mData.get(position).getTypee();

        // Red, green, amber and fire warning icons are 65 wide by 100 tall; the other matched
        // types are 90 square. "Lost Animal" matches "lost animal" because case is ignored.
        if (type.equalsIgnoreCase("red")){
            // LayoutParams sizes are raw pixels, so the icon's physical size changes with screen
            // density.
            holder.imgMain.getLayoutParams().width = 65;
            holder.imgMain.getLayoutParams().height = 100;
            // Changing the LayoutParams fields in place does not start a new layout pass, so
            // requestLayout is needed for the new size to apply.
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.red));
        }else if (type.equalsIgnoreCase("green")) {
            holder.imgMain.getLayoutParams().width = 65;
            holder.imgMain.getLayoutParams().height = 100;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.green));

        } else  if (type.equalsIgnoreCase("amber")) {
            holder.imgMain.getLayoutParams().width = 65;
            holder.imgMain.getLayoutParams().height = 100;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.amber));
        }else if (type.equalsIgnoreCase("lost animal")){
            holder.imgMain.getLayoutParams().width = 90;
            holder.imgMain.getLayoutParams().height = 90;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.pet));
        }else if (type.equalsIgnoreCase("fire warning")) {
            holder.imgMain.getLayoutParams().width = 65;
            holder.imgMain.getLayoutParams().height = 100;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.fire));
        }else if (type.equalsIgnoreCase("traffic incident")){
            holder.imgMain.getLayoutParams().width = 90;
            holder.imgMain.getLayoutParams().height = 90;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.accident));
        }else if (type.equalsIgnoreCase("garage sale")) {
            holder.imgMain.getLayoutParams().width = 90;
            holder.imgMain.getLayoutParams().height = 90;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.sale));
        }else if (type.equalsIgnoreCase("food truck")){
            holder.imgMain.getLayoutParams().width = 90;
            holder.imgMain.getLayoutParams().height = 90;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.truck));
        }else if (type.equalsIgnoreCase("missing persons")){
            holder.imgMain.getLayoutParams().width = 90;
            holder.imgMain.getLayoutParams().height = 90;
            holder.imgMain.requestLayout();
            holder.imgMain.setBackground(mActivity.getResources().getDrawable(R.drawable.missing));
        }


        // A type that matches no branch leaves imgMain with the size and background the recycled
        // row last had. The listener reads mData at click time using the position captured when
        // the row was bound.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lat = mData.get(position).getLatt();
                lng=  mData.get(position).getLongg();
                selT = mData.get(position).getTypee();
                Intent i = new Intent(mActivity, NotiMapsActivity.class);
                // lat and lng are passed as the strings the entry holds, so the receiver must read
                // them as String extras.
                i.putExtra("lat",lat);
                i.putExtra("lng",lng);
                i.putExtra("type",selT);
                i.putExtra("notes",mData.get(position).getNotes());
                i.putExtra("name",mData.get(position).getName());
                i.putExtra("date",mData.get(position).getDate());
                i.putExtra("id",mData.get(position).getUni_id());
                i.putExtra("marker",mark);

                mActivity.startActivity(i);
            }
        });

    }



    @Override
    public int getItemCount() {
        if (mData == null) return 0;
        return mData.size();
    }
}
