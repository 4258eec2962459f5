/*
 * Backs a filterable list of suburb names. It holds the full list and a filtered list; the count,
 * items and row views read only the filtered one, while each filter pass searches the full list,
 * swaps in a new filtered list and notifies the list view.
 */
package com.altarel.localhero.adap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.altarel.localhero.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter implements Filterable {

    Context cntx;
    ArrayList<Suburb> alsuburb;
    ArrayList<Suburb> alfiltered;

    public CustomAdapter(Context cntx, ArrayList<Suburb> alsuburb) {
        this.cntx = cntx;
        this.alsuburb = alsuburb;
        // Both start as the same list, so before any filtering every suburb is shown.
        this.alfiltered = alsuburb;
    }

    @Override
    public int getCount() {
        return alfiltered.size();
    }

    @Override
    public Object getItem(int i) {
        return alfiltered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position in the current filtered list, so it changes as the filter
        // narrows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when the list view passes one, inflating only when none is given.
        if (view == null) {
            view = LayoutInflater.from(cntx).inflate(R.layout.layout_suburb_row, viewGroup, false);
        }
        TextView tvsuburb = view.findViewById(R.id.tvsuburb);
        tvsuburb.setText(alfiltered.get(i).getSub());
        return view;
    }

    // keeps the suburbs that contain the typed text, ignoring case
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread; the typed text and each name are lowercased, so "PARRA"
                // matches "Parramatta", and empty text keeps every suburb because every string
                // contains "".
                String typed = charSequence.toString().toLowerCase();
                ArrayList<Suburb> kept = new ArrayList<>();
                for (Suburb suburb : alsuburb) {
                    if (suburb.getSub().toLowerCase().contains(typed)) {
                        kept.add(suburb);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so replacing the list and notifying here
                // stays in step with getView.
                alfiltered = (ArrayList<Suburb>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
