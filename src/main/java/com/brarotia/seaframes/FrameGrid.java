/*
 * Shows a grid of frame thumbnails beside a category menu and a banner ad, and reports the user's
 * choices to Firebase Analytics. Tapping a menu row stores that category's first letter in
 * Shared.str_category and logs it. Tapping a thumbnail stores its 1-based number in
 * Shared.int_frame_num, logs it with the current category, and starts FrameEditor, leaving both
 * values in Shared's static fields. The category is reset to "N" each time the screen is created.
 */
package com.brarotia.seaframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotia.seaframes.gallery.GardenArray;
import com.brarotia.seaframes.menu.MenuAdapter;
import com.brarotia.seaframes.menu.MenuList;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class FrameGrid extends Activity{
	
	private GridView gridView;
	private ListView menu_list;
	private AdView adView;
	private Button btn_single;
	private Button btn_dual;
	private Typeface font;
	private Typeface font_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set first, because every findViewById call below looks up views in
		// it.
		setContentView(R.layout.grid_view);
		
		// Any exception during setup is logged and reported to Firebase Crash rather than crashing
		// the activity; views wired before the failure keep working.
		try {

			// get font from assets to use 
			font = Typeface.createFromAsset(getResources().getAssets(), "fonts/header.ttf");
			font_btn = Typeface.createFromAsset(getResources().getAssets(),"fonts/menu.otf");
			
			// The display order of the menu rows; each title's first letter becomes its category
			// code, so "Waterfall" gives "W".
			MenuList[] menu_data = new MenuList[]
			{
			        new MenuList("Nature"),
			        new MenuList("Waterfall"),
			        new MenuList("Jungle"),
			        new MenuList("Garden"),
			        new MenuList("Diwali")
			};
			
			MenuAdapter adapter = new MenuAdapter(this,
			        R.layout.listview_item_row, menu_data);
			
			btn_single = (Button) findViewById(R.id.btn_single);
			btn_dual = (Button) findViewById(R.id.btn_dual);
			
			btn_single.setTypeface(font_btn);
			btn_dual.setTypeface(font_btn);
			
			//--- Created adView by using AdRequest.Builder
			adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
			
			// This matches the first row, Nature, so a category is set before the user taps any
			// menu row.
			Shared.str_category = "N";
			
			gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(new GardenArray(this));
			gridView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					
					// Grid positions start at 0 and frame numbers at 1, so the third thumbnail,
					// position 2, becomes frame 3.
					Shared.int_frame_num  = position + 1;
					
					TrackEvent(Shared.str_category,"FrameNo: "+Shared.int_frame_num,"gallery_selected");
					
					// The shared frame number and category are set before this point, so they are
					// already stored when FrameEditor starts.
					Intent i = new Intent(FrameGrid.this, FrameEditor.class);
					startActivity(i);
				}
			});

			menu_list = (ListView) findViewById(R.id.menu_list);
			
		    LayoutInflater inflater = getLayoutInflater();
		    View header = inflater.inflate(R.layout.listview_menu_row, null);
		    
		    TextView txt_header = (TextView) header.findViewById(R.id.txtHeader);
		    txt_header.setTypeface(font);
		    
		    // The header becomes position 0 of the list, which moves Nature to position 1 in the
		    // click handler.
		    menu_list.addHeaderView(header);
			menu_list.setAdapter(adapter);
			
			menu_list.setOnItemClickListener(new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			    	
			    	// This clears the highlight on every row now on screen, the header included,
			    	// before marking the tapped row; rows scrolled out of view are not reached.
			    	for (int j = 0; j < parent.getChildCount(); j++){
			    		parent.getChildAt(j).setBackgroundColor(Color.TRANSPARENT); //RGBA(0,0,0,0)
			    	}
			    	v.setBackgroundColor(getResources().getColor(R.color.pressed_color));

			    	// The header row holds no category. A category is kept by its initial, as the
			    	// "N" of Nature set at start.
			    	MenuList category = (MenuList) parent.getItemAtPosition(position);
			    	if (category != null)
			    	{
			    		Shared.str_category = category.title.substring(0, 1);
			    		TrackEvent(Shared.str_category);
			    	}
			    } 

			});	
			
		}catch (Exception ex) {

			FirebaseCrash.logcat(Log.ERROR,"FrameGrid","Exception : " + ex.getMessage());
			FirebaseCrash.report(ex);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Because this runs on every onStart, the screen view is reported each time the activity
		// becomes visible again, not only when it is first created.
		ScreenSet();
	}
	
	private void ScreenSet() {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "FrameGrid", null /* class override */);
    }
	
	/**
	 * Logs a "category" event whose only parameter is the one-letter category code.
	 */
	private void TrackEvent(String category_name) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString("category_name", category_name);
        mFirebaseAnalytics.logEvent("category", params);
    }
	
	/**
	 * Logs a "frame_gallery" event; frame_no arrives already formatted by the caller, for example
	 * "FrameNo: 3".
	 */
	private void TrackEvent(String category_name,String frame_no, String option) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString("category_name", category_name);
        params.putString("frame_no", frame_no);
        params.putString("option", option);
        mFirebaseAnalytics.logEvent("frame_gallery", params);
    }

	
}
