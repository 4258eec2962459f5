/*
 * Lists contacts in RecyclerView rows inflated from layout_invite, each with a name and an invite
 * control. A contact whose phone number is in aldb has the invite control hidden. Other contacts
 * show it, and tapping it opens a share chooser with a plain-text invitation that names the
 * inviter given as name.
 */
package com.altarel.localhero.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.localhero.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.AdminSetHolder> {

    String selT,lat,lng;
    String name;

    public class AdminSetHolder extends RecyclerView.ViewHolder{
        TextView tvname,tvinvite;


        public AdminSetHolder(View itemView) {
            super(itemView);
             tvname = itemView.findViewById(R.id.contact_name);
            tvinvite = itemView.findViewById(R.id.contact_invite);

        }
    }

    private Activity mActivity;
    private final ArrayList<ContactModel> mData;
    ArrayList aldb;
    /**
     * aldb is checked with contains, so a phone matches only when the values are equal; "+441234"
     * and "01234" count as different numbers.
     */
    public ContactAdapter(ArrayList<ContactModel> data, Activity activity, ArrayList aldb, String name) {
        mData = data;
        mActivity = activity;
        this.aldb = aldb;
        this.name = name;

    }

    @Override
    public ContactAdapter.AdminSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invite, parent, false);
        ContactAdapter.AdminSetHolder viewHolder = new AdminSetHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdminSetHolder holder, final int position) {


        holder.tvname.setText(mData.get(position).getName());

        // Both branches set visibility because a recycled row keeps the state it was last given.
        if(aldb.contains(mData.get(position).getPhone())){
            holder.tvinvite.setVisibility(View.GONE);
        } else {
            holder.tvinvite.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the old one on each bind; it uses only name, so every row sends
        // the same text.
        holder.tvinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent (Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_TEXT, name+" has invited you to join Local Hero, the community driven neighbourhood alerts app keeping everyone touch with what's happening in their community. To download it free, visit here app.example");
                // createChooser makes the picker appear on every tap, even when a default sharing
                // app is set.
                mActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mData == null) return 0;
        return mData.size();
    }
}
