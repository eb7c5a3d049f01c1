/*
 * Supplies the frame grid with thirty thumbnail drawables, building one ImageView per position on
 * request. The index into mThumbIds is the grid position, so position 0 shows g_1m.
 */
package com.brarotia.seaframes.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarotia.seaframes.R;

public class GardenArray extends BaseAdapter{

	private Context mContext;

    public GardenArray(Context c) {
    	this.mContext = c;
    }

    /**
     * The grid shows exactly as many cells as there are entries in mThumbIds.
     */
    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every item reports the same id, 0, so callers cannot tell items apart by id.
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	// convertView is never reused, so a new ImageView is built each time a cell is drawn.
    	ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(mThumbIds[position]);
        
        return imageView;

    }
    
    //Fill frame thumbs
    public Integer[] mThumbIds = {

            R.drawable.g_1m, R.drawable.g_2m,
            R.drawable.g_3m, R.drawable.g_4m,
            R.drawable.g_5m, R.drawable.g_6m,
            R.drawable.g_7m, R.drawable.g_8m,
            R.drawable.g_9m, R.drawable.g_10m,
            
            R.drawable.g_11m, R.drawable.g_12m,
            R.drawable.g_13m, R.drawable.g_14m, 
            R.drawable.g_15m, R.drawable.g_16m, 
            R.drawable.g_17m, R.drawable.g_18m,
            R.drawable.g_19m, R.drawable.g_20m, 
            
            R.drawable.g_21m, R.drawable.g_22m,
            R.drawable.g_23m, R.drawable.g_24m,
            R.drawable.g_25m, R.drawable.g_26m,
            R.drawable.g_27m, R.drawable.g_28m,
            R.drawable.g_29m, R.drawable.g_30m
    };
}
