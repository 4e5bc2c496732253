/*
 * Adapter for a grid of on-screen plate keyboard keys: each string in the array becomes one cell
 * that shows that label. The array is kept by reference, getCount and getItem read it directly,
 * and getItem returns the key text itself. Alongside it are a flag list with one false per key and
 * a selected position set by setSelection.
 */
package com.raltelin.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.park.R;

import java.util.ArrayList;
import java.util.List;

public class CarNumKeyAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private String[] keyboardstring;

    public CarNumKeyAdapter(Context context,String[] keyboardstring) {
        inflater = LayoutInflater.from(context);
        this.keyboardstring=keyboardstring;
        // One flag per key, so getView can read choices at any valid position of the array as it
        // was at construction.
        for (int i = 0; i < keyboardstring.length ; i ++) {
            choices.add(false);
        }
    }

    private int clickTemp = -1;

    /**
     * 标识选择的Item
     *
     */
    public void setSelection(int position) {
        clickTemp = position;
    }

    private List<Boolean> choices = new ArrayList<>();

    @Override
    public int getCount() {
        return keyboardstring.length;
    }

    @Override
    public String getItem(int position) {
        return keyboardstring[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isSelect= choices.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach set to false lets the inflated cell take its layout
            // parameters from the grid without being added to it here; the adapter view adds it.
            convertView = inflater.inflate(R.layout.car_num_key_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(keyboardstring[position]);



        return convertView;
    }

    class ViewHolder {
        final RelativeLayout icon;
        final TextView label;

        /**
         * The holder finds its two views once, when the cell is first inflated; recycled cells
         * reuse it from the tag.
         */
        ViewHolder(View root) {
            icon = (RelativeLayout) root.findViewById(R.id.keyboard_car);
            label = (TextView) root.findViewById(R.id.keyboard_title);
        }
    }
}
