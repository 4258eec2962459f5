/*
 * Adapts two parallel arrays, labels and icons, into navigation rows inflated from cusnav, where
 * index i gives both the text and the image. The row count comes from labels through the super
 * constructor. getView builds a new row on every call.
 */
package com.altarel.localhero.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.localhero.R;

public class CustomNav extends ArrayAdapter<String> {

    Context cntx;
    String[] labels;
    Integer[] icons;


    /**
     * icons needs at least as many entries as labels; otherwise getView throws
     * ArrayIndexOutOfBoundsException for the first label that has no icon.
     */
    public CustomNav(Context context, String[] labels, Integer[] icons) {
        super(context, R.layout.cusnav, labels);
        this.cntx = context;
        this.labels = labels;
        this.icons = icons;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused, and inflating with a null parent ignores the root layout
        // parameters of cusnav.
        View rowView = inflater.inflate(R.layout.cusnav, null);

        ImageView icon = rowView.findViewById(R.id.i);
        TextView name = rowView.findViewById(R.id.textView);
        name.setText(labels[position]);
        icon.setImageResource(icons[position]);


        return rowView;
    }
}
