/*
 * Binds MenuList entries to list rows: each row comes from the layout id kept at construction, and
 * only its txtTitle view is filled, from the entry's title.
 */
package com.brarotia.seaframes.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarotia.seaframes.R;

/**
 * Fills one row of the given layout with each menu item's title.
 */
public class MenuAdapter extends ArrayAdapter<MenuList>{

	private int layoutResourceId;

	public MenuAdapter(Context context, int layoutResourceId, MenuList[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is; a new one takes the parent's layout params without
		// being attached, since the list adds the row itself.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}

		TextView txt_title = (TextView) row.findViewById(R.id.txtTitle);
		txt_title.setText(getItem(position).title);

		return row;
	}
}
