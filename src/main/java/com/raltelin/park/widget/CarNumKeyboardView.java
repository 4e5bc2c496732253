/*
 * A FrameLayout that inflates car_num_layout into itself and exposes two key grids from it: the
 * main grid, left visible, and a second grid hidden with GONE as soon as it is bound. Callers
 * attach item-click listeners through the setters, or take the grids through the getters to set
 * adapters or switch visibility. The inner Adapter turns a string array into car_num_item cells,
 * one key label per position.
 */
package com.raltelin.park.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.park.R;

public class CarNumKeyboardView extends FrameLayout {

	public interface OnIntentPickedListener {
		public void onIntentPicked();
	}

	private GridView keyGrid;

	// 国外的键盘
	private GridView worldGrid;

	/**
	 * Count, items and ids all follow the string array: position n shows keyboardstring[n] and has
	 * id n, so for a 10-key array positions run 0 to 9.
	 */
	private class Adapter extends BaseAdapter {
		final LayoutInflater inflater;
		String[] keyboardstring;

		public Adapter(Context context,String[] keyboardstring) {
			inflater = LayoutInflater.from(context);
			this.keyboardstring = keyboardstring;
		}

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
			View view;
			ViewHolder holder;
			// Recycles convertView with its tagged ViewHolder so findViewById runs once per
			// inflated cell; a new cell is inflated with attachToRoot false because the GridView
			// adds it itself.
			if (convertView == null) {
				view = inflater.inflate(R.layout.car_num_item, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.label.setText(keyboardstring[position]);
			return view;
		}

		class ViewHolder {
			final RelativeLayout icon;
			final TextView label;

			ViewHolder(View view) {
				icon = (RelativeLayout)view.findViewById(R.id.car_num_item_button);
				label = (TextView)view.findViewById(R.id.car_num_item_text);
			}
		}
	}

	public CarNumKeyboardView(Context context) {
		super(context);
		initView(inflate(context, R.layout.car_num_layout, this));
	}

	public CarNumKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every constructor inflates the layout, so both grids are set before any setter runs.
		View view = inflater.inflate(R.layout.car_num_layout, this);
		initView(view);
	}

	public CarNumKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(inflate(context, R.layout.car_num_layout, this));
	}

	private void initView(View view) {
		keyGrid = (GridView) view.findViewById(R.id.car_num_layout);
		worldGrid = (GridView) view.findViewById(R.id.car_world_layout);
		// The second grid starts hidden; callers can show it through getWorldGrid.
		worldGrid.setVisibility(View.GONE);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		keyGrid.setOnItemClickListener(listener);
	}
	public void setWorldOnItemClickListener(AdapterView.OnItemClickListener listener) {
		worldGrid.setOnItemClickListener(listener);
	}

	public GridView getKeyGrid() {
		return keyGrid;
	}

	public GridView getWorldGrid() {
		return worldGrid;
	}
}
