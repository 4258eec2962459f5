/*
 * Binds a list of AdminSet items into RecyclerView rows inflated from layout_admin, showing each
 * item's title, description and date. The holder looks up its views once for each row view, and
 * onBindViewHolder fills them again from the item at the position every time a row is reused. The
 * adapter keeps the list it is given rather than a copy, so changes to the list show only after
 * the adapter is notified.
 */
package com.altarel.localhero.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarel.localhero.R;

import java.util.ArrayList;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.AdminSetHolder> {

    String type,selT,lat,lng;


    public class AdminSetHolder extends RecyclerView.ViewHolder{
        TextView titletxt,datetxt,discriptiontxt,linktxt,notestxt;
        RelativeLayout layout;
        ImageView imgMain;

        /**
         * Only the three text views used in binding are looked up; the holder's other fields stay
         * null.
         */
        public AdminSetHolder(View itemView) {
            super(itemView);
            discriptiontxt = itemView.findViewById(R.id.label1);
            titletxt = itemView.findViewById(R.id.label);
            datetxt = itemView.findViewById(R.id.label2);
        }
    }

    private Activity mActivity;
    private final ArrayList<AdminSet> mData;
    public AdminAdapter(ArrayList<AdminSet> data, Activity activity) {
        mData = data;
        mActivity = activity;

    }

    @Override
    public AdminAdapter.AdminSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_admin, parent, false);
        AdminAdapter.AdminSetHolder viewHolder = new AdminSetHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdminSetHolder holder, final int position) {

        // Each bind sets all three texts, so a recycled row shows nothing left over from its
        // previous item.
        holder.titletxt.setText(mData.get(position).getTitle());
        holder.discriptiontxt.setText(mData.get(position).getDescription());
            holder.datetxt.setText(mData.get(position).getDattime());
       }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        if (mData == null) return 0;
        return mData.size();
    }
}
