/*
 * Runs the editing screen where one or two photos sit on a chosen frame background and can be
 * flipped, decorated with up to twenty draggable emoticon overlays, filtered with effects, and
 * then saved or shared as a snapshot. onCreate wires every panel, and onClick routes each tap; the
 * bottom panels are switched by Image_Layout, Flip_Layout, show_frames, show_emoticons and
 * show_effects, each of which makes one panel visible and hides the other four. Photos come in
 * through captureImage or pickFromGallery, return in onActivityResult, and land in the slot named
 * by str_imge_num, held both in image_main_one/two and in image_bitmap_one/two. The effects task
 * reads those two bitmaps, while the save and share tasks draw rl_main to a JPEG through
 * getScreenSnapShot and saveBitmap. An interstitial ad is offered after several actions and, after
 * a back press, closes the screen once it is dismissed.
 */
package com.brarotia.seaframes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotia.seaframes.gallery.GardenArray;
import com.brarotia.seaframes.utili.LoadingEffect;
import com.brarotia.seaframes.utili.MultiTouchListener;
import com.brarotia.seaframes.utili.Utili;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FrameEditor extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * The five bottom panels are image_Layout, flip_layout, frame_list, effects_layout and
	 * control_layout, and every show method leaves one of them visible. image_row is reused for
	 * each row that imageLoding inflates, and ll_effects is the menu button that opens the effect
	 * panel.
	 */
	private LinearLayout flip_layout,frame_list,effects_layout,control_layout,image_Layout, image_row,ll_effects;
	/**
	 * image_main_one/two show the two photos. img_em_N are the twenty emoticon picker buttons and
	 * img_con_N the matching overlays on the photo. img_ef_N are the twenty effect buttons, and
	 * the cam, gallery and flip buttons each act on slot 1 or slot 2.
	 */
	private ImageView image_main_one, image_main_two,img_gallery_1, img_gallery_2, img_em_1, img_em_2,img_em_3, img_em_4, img_em_5,img_em_6,img_em_7,img_em_8,img_em_9,
	img_em_10, img_em_11, img_em_12,img_em_13,img_em_14,img_em_15,img_em_16,img_em_17,img_em_18,img_em_19,img_em_20,
	img_con_1, img_con_2, img_con_3,img_con_4,img_con_5,img_con_6,img_con_7,img_con_8,img_con_9,img_con_10, img_con_11, img_con_12,img_con_13,img_con_14,img_con_15,img_con_16,img_con_17,img_con_18,img_con_19,img_con_20,
	img_ef_1,img_ef_2,img_ef_3,img_ef_4,img_ef_5,img_ef_6,img_ef_7,img_ef_8,img_ef_9,img_ef_10,img_ef_11,img_ef_12,img_ef_13,img_ef_14,img_ef_15,img_ef_16,img_ef_17,img_ef_18,img_ef_19,img_ef_20,
	img_cam_1,img_cam_2,img_flip_1,img_flip_2;
	/**
	 * image_bitmap_one/two hold the resized photos as loaded and are the input to every effect.
	 * bm_bitmap_EfOne/EfTwo hold the output of the latest effect, which is what the views show
	 * after an effect runs.
	 */
	private Bitmap image_bitmap_one,image_bitmap_two,bm_bitmap_EfOne,bm_bitmap_EfTwo;
	/**
	 * str_image_type is "1" after pickFromGallery and "2" after captureImage, and it picks the
	 * decoder in DownloadAsync. str_imge_num is the target slot, "1" or "2", and stays empty until
	 * a camera or gallery button is tapped. mCurrentImagePath is the file createImageFile made for
	 * the newest capture above API 19.
	 */
	private String str_image_type = "", str_imge_num = "",mCurrentImagePath = "";
	/**
	 * Each int_imageN is 0 or 1 and records whether overlay img_con_N is shown. images_visibility
	 * is the only place that flips these values.
	 */
	private int int_image1 = 0,int_image2 = 0,int_image3 = 0,int_image4 = 0,int_image5 = 0,int_image6 = 0,int_image7 = 0,int_image8 = 0,int_image9 = 0,int_image10 = 0,
			int_image11 = 0,int_image12 = 0,int_image13 = 0,int_image14 = 0,int_image15 = 0,int_image16 = 0,int_image17 = 0,int_image18 = 0,int_image19 = 0,int_image20 = 0;
	/**
	 * A single LoadingEffect runs every filter. Its int_effect_chk flag is set by the effects task
	 * before each run and read again after it.
	 */
	private LoadingEffect effect = new LoadingEffect();
	/**
	 * The two request codes are matched in onActivityResult. MEDIA_TYPE_IMAGE is the only type for
	 * which getOutputMediaFile builds a file.
	 */
	private static final int PICK_FROM_CAMERA = 100,ACTION_REQUEST_GALLERY = 99,MEDIA_TYPE_IMAGE = 1;
	/**
	 * int_image_flip1/2 are 0 when the photo is unmirrored and 1 when it is mirrored.
	 * int_array_size is the number of frame rows. int_backpress becomes 1 on back, so that closing
	 * the ad finishes the screen. int_ads_num counts frame taps for StartAdVideo.
	 */
	private int int_image_flip1 = 0,int_image_flip2 = 0,int_array_size = 0,int_backpress = 0 ,int_ads_num = 0;
	private RelativeLayout frame_photo,layout_emoticon;
	private GardenArray garden_adapter;
	private InterstitialAd interstitial;
	private AdView adViewScreen;
	private TextView txt_img_one,txt_camera,txt_img_two,txt_frame,txt_flip,txt_emoticons ,txt_effects,txt_save,txt_share ,txt_rate,txt_flip_one , txt_flip_two;
	private Typeface right_font;
	private String str_frame = "";
	/**
	 * contentUri is the file Uri of the last successful save, and the share task sends it.
	 * mcameraCaptureUri is the output Uri of a capture at API 19 or below, and it is kept across
	 * recreation through the instance state bundle.
	 */
	private Uri contentUri, mcameraCaptureUri;
	private ProgressDialog prgDialog;
	/**
	 * These are cached permission results, written in onCreate and onRequestPermissionsResult. The
	 * camera and gallery buttons go by these flags before asking the system.
	 */
	private boolean camera_permission = false, storage_permission = false;
	private int int_camera = 0;
	private LinearLayout ll_frame,ll_emoticons, ll_camera, ll_flip, ll_save, ll_share, ll_rate;
	/**
	 * This subfolder of the public Pictures directory receives both camera output at API 19 or
	 * below and saved snapshots.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "PictureFrames";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the menu setup methods below call findViewById.
		setContentView(R.layout.photolayout);
		
		try
		{
			// Order matters here. right_menu loads right_font before image_menu and flip_menu use
			// it. Init sets int_array_size and str_frame before frame_menu starts imageLoding,
			// which needs both.
			init_ads();
			right_menu();
			Init();
			frame_menu();
			effects_menu();
			emoticons_menu();
			image_menu();
			flip_menu();
			// Image_Layout runs last because it touches views found by every menu method. It opens
			// the photo panel and hides the frame list that frame_menu had just shown.
			Image_Layout();
			int_backpress = 0;
			int_ads_num = 0;

			// One non-cancelable dialog is shared by the save, share, effects and image load
			// tasks. Each task shows it before its work and hides it afterwards.
			prgDialog = new ProgressDialog(this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(false);

			// The request code depends on what is missing: 2 asks for both permissions, 0 for the
			// camera only and 1 for storage only. onRequestPermissionsResult reads the code to
			// know which flags to update. When both are already granted, nothing is requested.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				camera_permission = false;
				storage_permission = false;
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
			}else if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				camera_permission = false;
				storage_permission = true;
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},0);
			}else if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				camera_permission = true;
				storage_permission = false;
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else
			{
				camera_permission = true;
				storage_permission = true;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.logcat(Log.ERROR, "FrameEditor", "Exception : "+e.getMessage());
			FirebaseCrash.report(e);
		}
	}

	/**
	 * Updates the permission flags from the answer to a request made in onCreate or onClick, then
	 * resumes the tap that asked, if any. A non-empty str_imge_num is how a button tap is told
	 * apart from the start-up request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == 0)
		{
			// A denial or an empty result leaves camera_permission as it was and starts nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				camera_permission = true;
				// Granting camera after a camera tap starts capture at once, without looking at
				// storage_permission. The request made at start chose no slot, so it only records.
				if(!str_imge_num.equals(""))
				{
					captureImage();
				}
			}
		}else if(requestCode == 1)
		{
			// A denial leaves storage_permission false, and the waiting camera or gallery action
			// is dropped.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				storage_permission = true;
				// int_camera records which action was waiting for storage. 0 means the gallery and
				// 1 means the camera. It is set back to 0 before capturing. Nothing waits on the
				// request made at start, which chose no slot.
				if(int_camera == 0 && !str_imge_num.equals(""))
				{
					pickFromGallery();
				}else if(int_camera == 1)
				{
					int_camera = 0;
					captureImage();
				}
			}
		}else if(requestCode == 2)
		{
			// Code 2 comes only from onCreate, whose array has the camera at index 0 and storage
			// at index 1. The loop maps the indexes in that order and only records the flags,
			// starting neither a capture nor a pick.
			if (grantResults.length > 0)
			{
				for(int i = 0; i <=grantResults.length;i++)
				{
					if (i == 0)
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
						{
							camera_permission = true;
						}else
						{
							camera_permission = false;
						}
					}else if (i == 1)
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
						{
							storage_permission = true;
						}else
						{
							storage_permission = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Loads the banner and the first interstitial. The listener asks for a fresh interstitial each
	 * time one is closed, so another is ready for the next show, unless the close followed a back
	 * press.
	 */
	private void init_ads()
	{
		adViewScreen = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adViewScreen.loadAd(adRequest);
	    
	    interstitial = new InterstitialAd(FrameEditor.this);
		// The interstitial unit id is read from a string resource.
		interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_full_id));
		requestNewInterstitial();
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// After a back press the activity closes once the ad is dismissed
				if(int_backpress != 1)
				{
					requestNewInterstitial();
				}else
				{
					finish();
				}
			}
		});
	}
	
	/**
	 * Called on each frame row tap, it shows the interstitial on the third tap only. The count
	 * starts at 0 in onCreate and is never reset, so taps 1 and 2 see 0 and 1, tap 3 sees 2 and
	 * shows the ad if one is loaded, and later taps see 3, 4 and so on and show nothing.
	 */
	private void StartAdVideo()
	{
		if(int_ads_num == 2)
		{
			load_ads();
		}
		int_ads_num ++;
	}

	/**
	 * Finds the two photo views and the frame holder, and gives each photo its own
	 * MultiTouchListener so it can be moved. It then counts the frames and shows the stored one
	 * with the g_ prefix.
	 */
	private void Init()
	{
		image_main_one = (ImageView) findViewById(R.id.image_photo_one);
		image_main_one.setOnTouchListener(new MultiTouchListener());

		image_main_two = (ImageView) findViewById(R.id.image_photo_two);
		image_main_two.setOnTouchListener(new MultiTouchListener());
		
		frame_photo = (RelativeLayout) findViewById(R.id.photo_frame);
		
		garden_adapter = new GardenArray(FrameEditor.this);
		// int_array_size bounds both the row loop in imageLoding and the highlight reset loop in
		// each row's click handler.
		int_array_size = garden_adapter.getCount();
		str_frame = "g_";
		setFrame();
	}	
	
	/**
	 * Looks up the drawable named str_frame plus the number in Shared.int_frame_num, so prefix g_
	 * with frame 4 gives g_4. getIdentifier returns 0 when no drawable has that name, and setting
	 * background resource 0 clears the background.
	 */
	private void setFrame()
	{
		int frame_num = Shared.int_frame_num;
		int resId = getResources().getIdentifier(str_frame+frame_num, "drawable", getPackageName());
		frame_photo.setBackgroundResource(resId);
	}

	/**
	 * Loads the menu font from assets once into right_font, applies it to the eight menu labels,
	 * and sends all eight menu buttons to onClick.
	 */
	private void right_menu()
	{
		right_font = Typeface.createFromAsset(getResources().getAssets(), "fonts/menu.otf");

		ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		ll_flip = (LinearLayout) findViewById(R.id.ll_flip);
		ll_emoticons = (LinearLayout) findViewById(R.id.ll_emoticons);
		ll_effects = (LinearLayout) findViewById(R.id.ll_effects);
		ll_save = (LinearLayout) findViewById(R.id.ll_save);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_rate = (LinearLayout) findViewById(R.id.ll_rate);

		txt_camera = (TextView) findViewById(R.id.txt_camera);
		txt_frame = (TextView) findViewById(R.id.txt_frame);
		txt_flip = (TextView) findViewById(R.id.txt_flip);
		txt_emoticons = (TextView) findViewById(R.id.txt_emoticons);
		txt_effects = (TextView) findViewById(R.id.txt_effects);
		txt_save = (TextView) findViewById(R.id.txt_save);
		txt_share = (TextView) findViewById(R.id.txt_share);
		txt_rate = (TextView) findViewById(R.id.txt_rate);
		
		txt_camera.setTypeface(right_font);
		txt_frame.setTypeface(right_font);
		txt_flip.setTypeface(right_font);
		txt_emoticons.setTypeface(right_font);
		txt_effects.setTypeface(right_font);
		txt_save.setTypeface(right_font);
		txt_share.setTypeface(right_font);
		txt_rate.setTypeface(right_font);
		
		ll_camera.setOnClickListener(this);
		ll_frame.setOnClickListener(this);
		ll_flip.setOnClickListener(this);
		ll_emoticons.setOnClickListener(this);
		ll_effects.setOnClickListener(this);
		ll_save.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_rate.setOnClickListener(this);
	}
	
	/**
	 * Sets up the panel with camera and gallery buttons for slots 1 and 2. It starts hidden, and
	 * Image_Layout opens it.
	 */
	private void image_menu()
	{
		image_Layout = (LinearLayout) findViewById(R.id.photo_layout);
		image_Layout.setVisibility(View.GONE);

		txt_img_one = (TextView) findViewById(R.id.txt_image_one);
		txt_img_two = (TextView) findViewById(R.id.txt_image_two);
		
		txt_img_one.setTypeface(right_font);
		txt_img_two.setTypeface(right_font);
		
		img_cam_1 = (ImageView) findViewById(R.id.btn_camera_one);
		img_cam_2 = (ImageView) findViewById(R.id.btn_camera_two);
		img_gallery_1 = (ImageView) findViewById(R.id.btn_gallery_one);
		img_gallery_2 = (ImageView) findViewById(R.id.btn_gallery_two);

		img_cam_1.setOnClickListener(this);
		img_cam_2.setOnClickListener(this);
		img_gallery_1.setOnClickListener(this);
		img_gallery_2.setOnClickListener(this);
	}
	
	/**
	 * Sets up the hidden panel with one mirror button per photo. Flip_Layout opens it.
	 */
	private void flip_menu()
	{
		flip_layout = (LinearLayout) findViewById(R.id.flip_layout);
		flip_layout.setVisibility(View.GONE);

		txt_flip_one = (TextView) findViewById(R.id.txt_flip_one);
		txt_flip_two = (TextView) findViewById(R.id.txt_flip_two);
		
		txt_flip_one.setTypeface(right_font);
		txt_flip_two.setTypeface(right_font);
		
		img_flip_1 = (ImageView) findViewById(R.id.btn_flip_one);
		img_flip_2 = (ImageView) findViewById(R.id.btn_flip_two);

		img_flip_1.setOnClickListener(this);
		img_flip_2.setOnClickListener(this);
	}
	
	/**
	 * Shows the frame list and fills it through imageLoding. It relies on str_frame and
	 * int_array_size already being set by Init.
	 */
	private void frame_menu()
	{
		frame_list = (LinearLayout) findViewById(R.id.frame_layout);
		frame_list.setVisibility(View.VISIBLE);
		imageLoding();
	}
	
	/**
	 * Finds the twenty effect buttons. Button N later sends effect code N as a string to the
	 * effects task.
	 */
	private void effects_menu()
	{
		effects_layout = (LinearLayout) findViewById(R.id.effects_list);
		
		img_ef_1 = (ImageView) findViewById(R.id.effect_1);
		img_ef_1.setOnClickListener(this);
		img_ef_2 = (ImageView) findViewById(R.id.effect_2);
		img_ef_2.setOnClickListener(this);
		img_ef_3 = (ImageView) findViewById(R.id.effect_3);
		img_ef_3.setOnClickListener(this);
		img_ef_4 = (ImageView) findViewById(R.id.effect_4);
		img_ef_4.setOnClickListener(this);
		img_ef_5 = (ImageView) findViewById(R.id.effect_5);
		img_ef_5.setOnClickListener(this);
		img_ef_6 = (ImageView) findViewById(R.id.effect_6);
		img_ef_6.setOnClickListener(this);
		img_ef_7 = (ImageView) findViewById(R.id.effect_7);
		img_ef_7.setOnClickListener(this);
		img_ef_8 = (ImageView) findViewById(R.id.effect_8);
		img_ef_8.setOnClickListener(this);
		img_ef_9 = (ImageView) findViewById(R.id.effect_9);
		img_ef_9.setOnClickListener(this);
		img_ef_10 = (ImageView) findViewById(R.id.effect_10);
		img_ef_10.setOnClickListener(this);
		img_ef_11 = (ImageView) findViewById(R.id.effect_11);
		img_ef_11.setOnClickListener(this);
		img_ef_12 = (ImageView) findViewById(R.id.effect_12);
		img_ef_12.setOnClickListener(this);
		img_ef_13 = (ImageView) findViewById(R.id.effect_13);
		img_ef_13.setOnClickListener(this);
		img_ef_14 = (ImageView) findViewById(R.id.effect_14);
		img_ef_14.setOnClickListener(this);
		img_ef_15 = (ImageView) findViewById(R.id.effect_15);
		img_ef_15.setOnClickListener(this);
		img_ef_16 = (ImageView) findViewById(R.id.effect_16);
		img_ef_16.setOnClickListener(this);
		img_ef_17 = (ImageView) findViewById(R.id.effect_17);
		img_ef_17.setOnClickListener(this);
		img_ef_18 = (ImageView) findViewById(R.id.effect_18);
		img_ef_18.setOnClickListener(this);
		img_ef_19 = (ImageView) findViewById(R.id.effect_19);
		img_ef_19.setOnClickListener(this);
		img_ef_20 = (ImageView) findViewById(R.id.effect_20);
		img_ef_20.setOnClickListener(this);
	}
	
	/**
	 * control_N are the picker buttons, and img_control_N are the overlays on the photo, each
	 * draggable through its own MultiTouchListener. Picker N shows or hides overlay N through
	 * images_visibility.
	 */
	private void emoticons_menu()
	{
		control_layout = (LinearLayout) findViewById(R.id.control_list);
		layout_emoticon = (RelativeLayout) findViewById(R.id.ll_menu_frame);

		img_em_1 = (ImageView) findViewById(R.id.control_1);
		img_em_1.setOnClickListener(this);
		img_em_2 = (ImageView) findViewById(R.id.control_2);
		img_em_2.setOnClickListener(this);
		img_em_3 = (ImageView) findViewById(R.id.control_3);
		img_em_3.setOnClickListener(this);
		img_em_4 = (ImageView) findViewById(R.id.control_4);
		img_em_4.setOnClickListener(this);
		img_em_5 = (ImageView) findViewById(R.id.control_5);
		img_em_5.setOnClickListener(this);
		img_em_6 = (ImageView) findViewById(R.id.control_6);
		img_em_6.setOnClickListener(this);
		img_em_7 = (ImageView) findViewById(R.id.control_7);
		img_em_7.setOnClickListener(this);
		img_em_8 = (ImageView) findViewById(R.id.control_8);
		img_em_8.setOnClickListener(this);
		img_em_9 = (ImageView) findViewById(R.id.control_9);
		img_em_9.setOnClickListener(this);
		img_em_10 = (ImageView) findViewById(R.id.control_10);
		img_em_10.setOnClickListener(this);
		img_em_11 = (ImageView) findViewById(R.id.control_11);
		img_em_11.setOnClickListener(this);
		img_em_12 = (ImageView) findViewById(R.id.control_12);
		img_em_12.setOnClickListener(this);
		img_em_13 = (ImageView) findViewById(R.id.control_13);
		img_em_13.setOnClickListener(this);
		img_em_14 = (ImageView) findViewById(R.id.control_14);
		img_em_14.setOnClickListener(this);
		img_em_15 = (ImageView) findViewById(R.id.control_15);
		img_em_15.setOnClickListener(this);
		img_em_16 = (ImageView) findViewById(R.id.control_16);
		img_em_16.setOnClickListener(this);
		img_em_17 = (ImageView) findViewById(R.id.control_17);
		img_em_17.setOnClickListener(this);
		img_em_18 = (ImageView) findViewById(R.id.control_18);
		img_em_18.setOnClickListener(this);
		img_em_19 = (ImageView) findViewById(R.id.control_19);
		img_em_19.setOnClickListener(this);
		img_em_20 = (ImageView) findViewById(R.id.control_20);
		img_em_20.setOnClickListener(this);
		
		img_con_1 = (ImageView) findViewById(R.id.img_control_1);
		img_con_1.setOnTouchListener(new MultiTouchListener());
		
		img_con_2 = (ImageView) findViewById(R.id.img_control_2);
		img_con_2.setOnTouchListener(new MultiTouchListener());
		
		img_con_3 = (ImageView) findViewById(R.id.img_control_3);
		img_con_3.setOnTouchListener(new MultiTouchListener());
		
		img_con_4 = (ImageView) findViewById(R.id.img_control_4);
		img_con_4.setOnTouchListener(new MultiTouchListener());
		
		img_con_5 = (ImageView) findViewById(R.id.img_control_5);
		img_con_5.setOnTouchListener(new MultiTouchListener());
		
		img_con_6 = (ImageView) findViewById(R.id.img_control_6);
		img_con_6.setOnTouchListener(new MultiTouchListener());
		
		img_con_7 = (ImageView) findViewById(R.id.img_control_7);
		img_con_7.setOnTouchListener(new MultiTouchListener());
		
		img_con_8 = (ImageView) findViewById(R.id.img_control_8);
		img_con_8.setOnTouchListener(new MultiTouchListener());
		
		img_con_9 = (ImageView) findViewById(R.id.img_control_9);
		img_con_9.setOnTouchListener(new MultiTouchListener());
		
		img_con_10 = (ImageView) findViewById(R.id.img_control_10);
		img_con_10.setOnTouchListener(new MultiTouchListener());
		
		img_con_11 = (ImageView) findViewById(R.id.img_control_11);
		img_con_11.setOnTouchListener(new MultiTouchListener());
		
		img_con_12 = (ImageView) findViewById(R.id.img_control_12);
		img_con_12.setOnTouchListener(new MultiTouchListener());
		
		img_con_13 = (ImageView) findViewById(R.id.img_control_13);
		img_con_13.setOnTouchListener(new MultiTouchListener());
		
		img_con_14 = (ImageView) findViewById(R.id.img_control_14);
		img_con_14.setOnTouchListener(new MultiTouchListener());
		
		img_con_15 = (ImageView) findViewById(R.id.img_control_15);
		img_con_15.setOnTouchListener(new MultiTouchListener());
		
		img_con_16 = (ImageView) findViewById(R.id.img_control_16);
		img_con_16.setOnTouchListener(new MultiTouchListener());
		
		img_con_17 = (ImageView) findViewById(R.id.img_control_17);
		img_con_17.setOnTouchListener(new MultiTouchListener());
		
		img_con_18 = (ImageView) findViewById(R.id.img_control_18);
		img_con_18.setOnTouchListener(new MultiTouchListener());
		
		img_con_19 = (ImageView) findViewById(R.id.img_control_19);
		img_con_19.setOnTouchListener(new MultiTouchListener());
		
		img_con_20 = (ImageView) findViewById(R.id.img_control_20);
		img_con_20.setOnTouchListener(new MultiTouchListener());
	}
	
	/**
	 * Toggles overlay number i_side. From 0 it sets drawable aN and shows the overlay; from 1 it
	 * hides it. A first tap on picker 5 shows a5, a second hides it, and a third shows it again.
	 * Hiding changes only visibility, and the drawable is set again on every show. A number
	 * outside 1 to 20 toggles nothing.
	 */
	private void images_visibility(int i_side)
	{
		if(i_side == 1)
		{
			if(int_image1 == 0)
			{
				int_image1= 1;
				img_con_1.setBackgroundResource(R.drawable.a1);
				img_con_1.setVisibility(View.VISIBLE);
			}else
			{
				int_image1 = 0;
				img_con_1.setVisibility(View.GONE);
			}
		}else if(i_side == 2)
		{
			if(int_image2 == 0)
			{
				int_image2= 1;
				img_con_2.setBackgroundResource(R.drawable.a2);
				img_con_2.setVisibility(View.VISIBLE);
			}else
			{
				int_image2 = 0;
				img_con_2.setVisibility(View.GONE);
			}
		}else if(i_side == 3)
		{
			if(int_image3 == 0)
			{
				int_image3 = 1;
				img_con_3.setBackgroundResource(R.drawable.a3);
				img_con_3.setVisibility(View.VISIBLE);
			}else
			{
				int_image3 = 0;
				img_con_3.setVisibility(View.GONE);
			}
		}else if(i_side == 4)
		{
			if(int_image4 == 0)
			{
				int_image4 = 1;
				img_con_4.setBackgroundResource(R.drawable.a4);
				img_con_4.setVisibility(View.VISIBLE);
			}else
			{
				int_image4 = 0;
				img_con_4.setVisibility(View.GONE);
			}
		}else if(i_side == 5)
		{
			if(int_image5 == 0)
			{
				int_image5 = 1;
				img_con_5.setBackgroundResource(R.drawable.a5);
				img_con_5.setVisibility(View.VISIBLE);
			}else
			{
				int_image5 = 0;
				img_con_5.setVisibility(View.GONE);
			}
		}else if(i_side == 6)
		{
			if(int_image6 == 0)
			{
				int_image6 = 1;
				img_con_6.setBackgroundResource(R.drawable.a6);
				img_con_6.setVisibility(View.VISIBLE);
			}else
			{
				int_image6 = 0;
				img_con_6.setVisibility(View.GONE);
			}
		}else if(i_side == 7)
		{
			if(int_image7 == 0)
			{
				int_image7 = 1;
				img_con_7.setBackgroundResource(R.drawable.a7);
				img_con_7.setVisibility(View.VISIBLE);
			}else
			{
				int_image7 = 0;
				img_con_7.setVisibility(View.GONE);
			}
		}else if(i_side == 8)
		{
			if(int_image8 == 0)
			{
				int_image8 = 1;
				img_con_8.setBackgroundResource(R.drawable.a8);
				img_con_8.setVisibility(View.VISIBLE);
			}else
			{
				int_image8 = 0;
				img_con_8.setVisibility(View.GONE);
			}
		}else if(i_side == 9)
		{
			if(int_image9 == 0)
			{
				int_image9 = 1;
				img_con_9.setBackgroundResource(R.drawable.a9);
				img_con_9.setVisibility(View.VISIBLE);
			}else
			{
				int_image9 = 0;
				img_con_9.setVisibility(View.GONE);
			}
		}else if(i_side == 10)
		{
			if(int_image10 == 0)
			{
				int_image10 = 1;
				img_con_10.setBackgroundResource(R.drawable.a10);
				img_con_10.setVisibility(View.VISIBLE);
			}else
			{
				int_image10 = 0;
				img_con_10.setVisibility(View.GONE);
			}
		}else if(i_side == 11)
		{
			if(int_image11 == 0)
			{
				int_image11 = 1;
				img_con_11.setBackgroundResource(R.drawable.a11);
				img_con_11.setVisibility(View.VISIBLE);
			}else
			{
				int_image11 = 0;
				img_con_11.setVisibility(View.GONE);
			}
		}else if(i_side == 12)
		{
			if(int_image12 == 0)
			{
				int_image12 = 1;
				img_con_12.setBackgroundResource(R.drawable.a12);
				img_con_12.setVisibility(View.VISIBLE);
			}else
			{
				int_image12 = 0;
				img_con_12.setVisibility(View.GONE);
			}
		}else if(i_side == 13)
		{
			if(int_image13 == 0)
			{
				int_image13 = 1;
				img_con_13.setBackgroundResource(R.drawable.a13);
				img_con_13.setVisibility(View.VISIBLE);
			}else
			{
				int_image13 = 0;
				img_con_13.setVisibility(View.GONE);
			}
		}else if(i_side == 14)
		{
			if(int_image14 == 0)
			{
				int_image14 = 1;
				img_con_14.setBackgroundResource(R.drawable.a14);
				img_con_14.setVisibility(View.VISIBLE);
			}else
			{
				int_image14 = 0;
				img_con_14.setVisibility(View.GONE);
			}
		}else if(i_side == 15)
		{
			if(int_image15 == 0)
			{
				int_image15 = 1;
				img_con_15.setBackgroundResource(R.drawable.a15);
				img_con_15.setVisibility(View.VISIBLE);
			}else
			{
				int_image15 = 0;
				img_con_15.setVisibility(View.GONE);
			}
		}else if(i_side == 16)
		{
			if(int_image16 == 0)
			{
				int_image16 = 1;
				img_con_16.setBackgroundResource(R.drawable.a16);
				img_con_16.setVisibility(View.VISIBLE);
			}else
			{
				int_image16 = 0;
				img_con_16.setVisibility(View.GONE);
			}
		}else if(i_side == 17)
		{
			if(int_image17 == 0)
			{
				int_image17 = 1;
				img_con_17.setBackgroundResource(R.drawable.a17);
				img_con_17.setVisibility(View.VISIBLE);
			}else
			{
				int_image17 = 0;
				img_con_17.setVisibility(View.GONE);
			}
		}else if(i_side == 18)
		{
			if(int_image18 == 0)
			{
				int_image18 = 1;
				img_con_18.setBackgroundResource(R.drawable.a18);
				img_con_18.setVisibility(View.VISIBLE);
			}else
			{
				int_image18 = 0;
				img_con_18.setVisibility(View.GONE);
			}
		}else if(i_side == 19)
		{
			if(int_image19 == 0)
			{
				int_image19 = 1;
				img_con_19.setBackgroundResource(R.drawable.a19);
				img_con_19.setVisibility(View.VISIBLE);
			}else
			{
				int_image19 = 0;
				img_con_19.setVisibility(View.GONE);
			}
		}else if(i_side == 20)
		{
			if(int_image20 == 0)
			{
				int_image20 = 1;
				img_con_20.setBackgroundResource(R.drawable.a20);
				img_con_20.setVisibility(View.VISIBLE);
			}else
			{
				int_image20 = 0;
				img_con_20.setVisibility(View.GONE);
			}
		}
		// The tapped picker gets the pressed background whether the overlay was just shown or just
		// hidden, and all other pickers go back to btn_bg.
		select_em_bg(i_side);
	}
	
	/**
	 * Switches touch handling for all twenty overlays on or off together. A disabled view does not
	 * pass touches to its OnTouchListener, and only show_emoticons passes true, so overlays can be
	 * dragged only while the emoticon panel is open.
	 */
	private void emoticons_disable_enable(boolean b)
	{
		img_con_1.setEnabled(b);
		img_con_1.setClickable(b);
		
		img_con_2.setEnabled(b);
		img_con_2.setClickable(b);
		
		img_con_3.setEnabled(b);
		img_con_3.setClickable(b);
		
		img_con_4.setEnabled(b);
		img_con_4.setClickable(b);
		
		img_con_5.setEnabled(b);
		img_con_5.setClickable(b);
		
		img_con_6.setEnabled(b);
		img_con_6.setClickable(b);
		
		img_con_7.setEnabled(b);
		img_con_7.setClickable(b);
		
		img_con_8.setEnabled(b);
		img_con_8.setClickable(b);
		
		img_con_9.setEnabled(b);
		img_con_9.setClickable(b);
		
		img_con_10.setEnabled(b);
		img_con_10.setClickable(b);
		
		img_con_11.setEnabled(b);
		img_con_11.setClickable(b);
		
		img_con_12.setEnabled(b);
		img_con_12.setClickable(b);
		
		img_con_13.setEnabled(b);
		img_con_13.setClickable(b);
		
		img_con_14.setEnabled(b);
		img_con_14.setClickable(b);
		
		img_con_15.setEnabled(b);
		img_con_15.setClickable(b);
		
		img_con_16.setEnabled(b);
		img_con_16.setClickable(b);
		
		img_con_17.setEnabled(b);
		img_con_17.setClickable(b);
		
		img_con_18.setEnabled(b);
		img_con_18.setClickable(b);
		
		img_con_19.setEnabled(b);
		img_con_19.setClickable(b);
		
		img_con_20.setEnabled(b);
		img_con_20.setClickable(b);
	}

	/**
	 * Resets all twenty picker backgrounds to btn_bg, then gives only number btn_num the pressed
	 * background. A number outside 1 to 20 leaves no picker highlighted.
	 */
	private void select_em_bg(int btn_num)
	{
		img_em_1.setBackgroundResource(R.drawable.btn_bg);
		img_em_2.setBackgroundResource(R.drawable.btn_bg);
		img_em_3.setBackgroundResource(R.drawable.btn_bg);
		img_em_4.setBackgroundResource(R.drawable.btn_bg);
		img_em_5.setBackgroundResource(R.drawable.btn_bg);
		img_em_6.setBackgroundResource(R.drawable.btn_bg);
		img_em_7.setBackgroundResource(R.drawable.btn_bg);
		img_em_8.setBackgroundResource(R.drawable.btn_bg);
		img_em_9.setBackgroundResource(R.drawable.btn_bg);
		img_em_10.setBackgroundResource(R.drawable.btn_bg);
		img_em_11.setBackgroundResource(R.drawable.btn_bg);
		img_em_12.setBackgroundResource(R.drawable.btn_bg);
		img_em_13.setBackgroundResource(R.drawable.btn_bg);
		img_em_14.setBackgroundResource(R.drawable.btn_bg);
		img_em_15.setBackgroundResource(R.drawable.btn_bg);
		img_em_16.setBackgroundResource(R.drawable.btn_bg);
		img_em_17.setBackgroundResource(R.drawable.btn_bg);
		img_em_18.setBackgroundResource(R.drawable.btn_bg);
		img_em_19.setBackgroundResource(R.drawable.btn_bg);
		img_em_20.setBackgroundResource(R.drawable.btn_bg);
		
		if(btn_num == 1)
		{
			img_em_1.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 2)
		{
			img_em_2.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 3)
		{
			img_em_3.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 4)
		{
			img_em_4.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 5)
		{
			img_em_5.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 6)
		{
			img_em_6.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 7)
		{
			img_em_7.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 8)
		{
			img_em_8.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 9)
		{
			img_em_9.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 10)
		{
			img_em_10.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 11)
		{
			img_em_11.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 12)
		{
			img_em_12.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 13)
		{
			img_em_13.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 14)
		{
			img_em_14.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 15)
		{
			img_em_15.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 16)
		{
			img_em_16.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 17)
		{
			img_em_17.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 18)
		{
			img_em_18.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 19)
		{
			img_em_19.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 20)
		{
			img_em_20.setBackgroundResource(R.drawable.btn_bg_pressed);
		}
	}
	
	/**
	 * Works like select_em_bg for the effect buttons, so the last effect tapped stays highlighted
	 * until another is chosen.
	 */
	private void select_ef_bg(int btn_num)
	{
		img_ef_1.setBackgroundResource(R.drawable.btn_bg);
		img_ef_2.setBackgroundResource(R.drawable.btn_bg);
		img_ef_3.setBackgroundResource(R.drawable.btn_bg);
		img_ef_4.setBackgroundResource(R.drawable.btn_bg);
		img_ef_5.setBackgroundResource(R.drawable.btn_bg);
		img_ef_6.setBackgroundResource(R.drawable.btn_bg);
		img_ef_7.setBackgroundResource(R.drawable.btn_bg);
		img_ef_8.setBackgroundResource(R.drawable.btn_bg);
		img_ef_9.setBackgroundResource(R.drawable.btn_bg);
		img_ef_10.setBackgroundResource(R.drawable.btn_bg);
		img_ef_11.setBackgroundResource(R.drawable.btn_bg);
		img_ef_12.setBackgroundResource(R.drawable.btn_bg);
		img_ef_13.setBackgroundResource(R.drawable.btn_bg);
		img_ef_14.setBackgroundResource(R.drawable.btn_bg);
		img_ef_15.setBackgroundResource(R.drawable.btn_bg);
		img_ef_16.setBackgroundResource(R.drawable.btn_bg);
		img_ef_17.setBackgroundResource(R.drawable.btn_bg);
		img_ef_18.setBackgroundResource(R.drawable.btn_bg);
		img_ef_19.setBackgroundResource(R.drawable.btn_bg);
		img_ef_20.setBackgroundResource(R.drawable.btn_bg);
		
		if(btn_num == 1)
		{
			img_ef_1.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 2)
		{
			img_ef_2.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 3)
		{
			img_ef_3.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 4)
		{
			img_ef_4.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 5)
		{
			img_ef_5.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 6)
		{
			img_ef_6.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 7)
		{
			img_ef_7.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 8)
		{
			img_ef_8.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 9)
		{
			img_ef_9.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 10)
		{
			img_ef_10.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 11)
		{
			img_ef_11.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 12)
		{
			img_ef_12.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 13)
		{
			img_ef_13.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 14)
		{
			img_ef_14.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 15)
		{
			img_ef_15.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 16)
		{
			img_ef_16.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 17)
		{
			img_ef_17.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 18)
		{
			img_ef_18.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 19)
		{
			img_ef_19.setBackgroundResource(R.drawable.btn_bg_pressed);
		}else if(btn_num == 20)
		{
			img_ef_20.setBackgroundResource(R.drawable.btn_bg_pressed);
		}
	}

	/**
	 * Routes each tap by comparing the view with the stored fields. The panel buttons also call
	 * load_ads, which shows the interstitial only when one has loaded. Every handled tap logs an
	 * analytics event with the current frame number.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == ll_camera)
	 	{
	 		load_ads();
	 		Image_Layout();
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "camera layout button pressed");
	 	}else if(v == img_cam_1)
		{
			// The slot is stored first because a later permission grant may start the capture, and
			// the loaded image goes into whatever slot str_imge_num names at that time.
			str_imge_num = "1";
			// With both flags set, capture starts at once. Otherwise one missing permission is
			// asked for, camera before storage, and onRequestPermissionsResult resumes the capture
			// once it is granted.
			if(camera_permission && storage_permission)
			{
				captureImage();
			}else if(!camera_permission)
			{
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},0);
				}
			}else if(!storage_permission)
			{
				// Marks the camera as the action waiting for storage, so that a grant under
				// request code 1 resumes the capture and not a gallery pick.
				int_camera = 1;
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
				}
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "camera 1 button pressed");
		}else if(v == img_cam_2)
		{
			str_imge_num = "2";
			if(camera_permission && storage_permission)
			{
				captureImage();
			}else if(!camera_permission)
			{
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},0);
				}
			}else if(!storage_permission)
			{
				int_camera = 1;
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
				}
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "camera 2 button pressed");
		}else if (v == img_gallery_1)
		{
			str_imge_num = "1";
			if(storage_permission)
			{
				pickFromGallery();
			}else
			{
				// Setting 0 here makes a grant resume the gallery pick even when an earlier camera
				// tap had left 1.
				int_camera = 0;
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
				}
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "gallery 1 button pressed");
		}else if (v == img_gallery_2)
		{
			str_imge_num = "2";
			if(storage_permission)
			{
				pickFromGallery();
			}else
			{
				int_camera = 0;
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
				}
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "gallery 2 button pressed");
		}else if (v == ll_frame)
		{
			load_ads();
			// The photos are disabled here, but show_frames, which runs next, enables them again.
			image_main_one.setClickable(false);
			image_main_one.setEnabled(false);
			image_main_two.setClickable(false);
			image_main_two.setEnabled(false);
			show_frames();
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "frames button pressed");
		}else if (v == ll_flip)
		{
			load_ads();
			Flip_Layout();
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "flip layout button pressed");
		}else if (v == img_flip_1)
		{
			// A rotation of 180 degrees around the Y axis mirrors the photo left to right, and 0
			// restores it. The flag alternates between these two states, so every tap undoes the
			// one before.
			if(int_image_flip1 == 0)
			{
				int_image_flip1 = 1;
				image_main_one.setRotationY(180);
			}else if(int_image_flip1 == 1)
			{
				int_image_flip1 = 0;
				image_main_one.setRotationY(0);
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "flip image 1 button pressed");
		}else if (v == img_flip_2)
		{
			if(int_image_flip2 == 0)
			{
				int_image_flip2 = 1;
				image_main_two.setRotationY(180);
			}else if(int_image_flip2 == 1)
			{
				int_image_flip2 = 0;
				image_main_two.setRotationY(0);
			}
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "flip image 2 button pressed");
		}else if (v == ll_rate)
		{
			// Opens the store listing for this package. NEW_TASK starts it in a task of its own.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brarotia.seaframes"));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "rate button pressed");
		}else if (v == ll_emoticons)
		{
			load_ads();
			show_emoticons();
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticons button pressed");
		}else if (v == ll_effects)
		{
			load_ads();
			show_effects();
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effects button pressed");
		}else if (v == ll_save)
		{
			// A new task object is made on each tap because an AsyncTask instance can run only
			// once. The string argument is never read.
			saves ws = new saves();
			ws.execute("");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "save button pressed");
		}else if (v == ll_share)
		{
			shares share = new shares();
			share.execute("");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "share button pressed");
		}else if (v == img_em_1)
		{
			images_visibility(1);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 1 button pressed");
		}else if (v == img_em_2)
		{
			images_visibility(2);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 2 button pressed");
		}else if (v == img_em_3)
		{
			images_visibility(3);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 3 button pressed");
		}else if (v == img_em_4)
		{
			images_visibility(4);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 4 button pressed");
		}else if (v == img_em_5)
		{
			images_visibility(5);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 5 button pressed");
		}else if (v == img_em_6)
		{
			images_visibility(6);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 6 button pressed");
		}else if (v == img_em_7)
		{
			images_visibility(7);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 7 button pressed");
		}else if (v == img_em_8)
		{
			images_visibility(8);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 8 button pressed");
		}else if (v == img_em_9)
		{
			images_visibility(9);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 9 button pressed");
		}else if (v == img_em_10)
		{
			images_visibility(10);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 10 button pressed");
		}else if (v == img_em_11)
		{
			images_visibility(11);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 11 button pressed");
		}else if (v == img_em_12)
		{
			images_visibility(12);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 12 button pressed");
		}else if (v == img_em_13)
		{
			images_visibility(13);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 13 button pressed");
		}else if (v == img_em_14)
		{
			images_visibility(14);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 14 button pressed");
		}else if (v == img_em_15)
		{
			images_visibility(15);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 15 button pressed");
		}else if (v == img_em_16)
		{
			images_visibility(16);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 16 button pressed");
		}else if (v == img_em_17)
		{
			images_visibility(17);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 17 button pressed");
		}else if (v == img_em_18)
		{
			images_visibility(18);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 18 button pressed");
		}else if (v == img_em_19)
		{
			images_visibility(19);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 19 button pressed");
		}else if (v == img_em_20)
		{
			images_visibility(20);
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "emoticon 20 button pressed");
		}else if (v == img_ef_1)
		{
			// The button is highlighted before the filter starts. The code string passed is the
			// button's own number, which doInBackground matches against its branches.
			select_ef_bg(1);
			effects ef = new effects();
			ef.execute("1");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 1 button pressed");
		}else if (v == img_ef_2)
		{
			select_ef_bg(2);
			effects ef = new effects();
			ef.execute("2");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 2 button pressed");
		}else if (v == img_ef_3)
		{
			select_ef_bg(3);
			effects ef = new effects();
			ef.execute("3");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 3 button pressed");
		}else if (v == img_ef_4)
		{
			select_ef_bg(4);
			effects ef = new effects();
			ef.execute("4");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 4 button pressed");
		}else if (v == img_ef_5)
		{
			select_ef_bg(5);
			effects ef = new effects();
			ef.execute("5");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 5 button pressed");
		}else if (v == img_ef_6)
		{
			select_ef_bg(6);
			effects ef = new effects();
			ef.execute("6");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 6 button pressed");
		}else if (v == img_ef_7)
		{
			select_ef_bg(7);
			effects ef = new effects();
			ef.execute("7");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 7 button pressed");
		}else if (v == img_ef_8)
		{
			select_ef_bg(8);
			effects ef = new effects();
			ef.execute("8");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 8 button pressed");
		}else if (v == img_ef_9)
		{
			select_ef_bg(9);
			effects ef = new effects();
			ef.execute("9");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 9 button pressed");
		}else if (v == img_ef_10)
		{
			select_ef_bg(10);
			effects ef = new effects();
			ef.execute("10");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 10 button pressed");
		}else if (v == img_ef_11)
		{
			select_ef_bg(11);
			effects ef = new effects();
			ef.execute("11");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 11 button pressed");
		}else if (v == img_ef_12)
		{
			select_ef_bg(12);
			effects ef = new effects();
			ef.execute("12");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 12 button pressed");
		}else if (v == img_ef_13)
		{
			select_ef_bg(13);
			effects ef = new effects();
			ef.execute("13");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 13 button pressed");
		}else if (v == img_ef_14)
		{
			select_ef_bg(14);
			effects ef = new effects();
			ef.execute("14");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 14 button pressed");
		}else if (v == img_ef_15)
		{
			select_ef_bg(15);
			effects ef = new effects();
			ef.execute("15");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 15 button pressed");
		}else if (v == img_ef_16)
		{
			select_ef_bg(16);
			effects ef = new effects();
			ef.execute("16");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 16 button pressed");
		}else if (v == img_ef_17)
		{
			select_ef_bg(17);
			effects ef = new effects();
			ef.execute("17");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 17 button pressed");
		}else if (v == img_ef_18)
		{
			select_ef_bg(18);
			effects ef = new effects();
			ef.execute("18");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 18 button pressed");
		}else if (v == img_ef_19)
		{
			select_ef_bg(19);
			effects ef = new effects();
			ef.execute("19");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 19 button pressed");
		}else if (v == img_ef_20)
		{
			select_ef_bg(20);
			effects ef = new effects();
			ef.execute("20");
			TrackEvent(Shared.str_category, "FrameNo: " + Shared.int_frame_num, "effect 20 button pressed");
		}
	}
	
	/**
	 * Opens the camera and gallery panel. It locks the overlays, clears the picker and effect
	 * thumbnails, and makes the photos touchable so they can be moved again.
	 */
	private void Image_Layout()
	{
		emoticons_disable_enable(false);
		emoticonsHide();
		effectsHide();
		image_main_one.setClickable(true);
		image_main_one.setEnabled(true);
		image_main_two.setClickable(true);
		image_main_two.setEnabled(true);
		image_Layout.setVisibility(View.VISIBLE);
		flip_layout.setVisibility(View.GONE);
		frame_list.setVisibility(View.GONE);
		effects_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the flip panel with the same locking and clearing as Image_Layout, so the photos can
	 * be dragged while mirroring.
	 */
	private void Flip_Layout()
	{
		emoticons_disable_enable(false);
		emoticonsHide();
		effectsHide();
		image_main_one.setClickable(true);
		image_main_one.setEnabled(true);
		image_main_two.setClickable(true);
		image_main_two.setEnabled(true);
		image_Layout.setVisibility(View.GONE);
		flip_layout.setVisibility(View.VISIBLE);
		frame_list.setVisibility(View.GONE);
		effects_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);
	}

	/**
	 * Opens the frame list with the photos touchable and the overlays locked. Only one set of
	 * thumbnails is loaded at a time, because every panel switch clears the sets not in use.
	 */
	private void show_frames()
	{
		emoticons_disable_enable(false);
		emoticonsHide();
		effectsHide();
		image_main_one.setClickable(true);
		image_main_one.setEnabled(true);
		image_main_two.setClickable(true);
		image_main_two.setEnabled(true);
		frame_list.setVisibility(View.VISIBLE);
		image_Layout.setVisibility(View.GONE);
		flip_layout.setVisibility(View.GONE);
		effects_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the emoticon panel. Overlays become touchable while the photos stop taking touches, so
	 * drags move only overlays. Then the twenty picker thumbnails are loaded. emoticonsHide clears
	 * the thumbnails again when another panel opens.
	 */
	private void show_emoticons()
	{
		effectsHide();
		emoticons_disable_enable(true);
		image_main_one.setClickable(false);
		image_main_one.setEnabled(false);
		image_main_two.setClickable(false);
		image_main_two.setEnabled(false);
		frame_list.setVisibility(View.GONE);
		effects_layout.setVisibility(View.GONE);
		image_Layout.setVisibility(View.GONE);
		flip_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.VISIBLE);
		layout_emoticon.setVisibility(View.VISIBLE);
		
		img_em_1.setImageResource(R.drawable.a1s);
     	img_em_2.setImageResource(R.drawable.a2s);
     	img_em_3.setImageResource(R.drawable.a3s);
		img_em_4.setImageResource(R.drawable.a4s);
		img_em_5.setImageResource(R.drawable.a5s);
		img_em_6.setImageResource(R.drawable.a6s);
		img_em_7.setImageResource(R.drawable.a7s);
		img_em_8.setImageResource(R.drawable.a8s);
		img_em_9.setImageResource(R.drawable.a9s);
		img_em_10.setImageResource(R.drawable.a10s);
		img_em_11.setImageResource(R.drawable.a11s);
		img_em_12.setImageResource(R.drawable.a12s);
		img_em_13.setImageResource(R.drawable.a13s);
		img_em_14.setImageResource(R.drawable.a14s);
		img_em_15.setImageResource(R.drawable.a15s);
		img_em_16.setImageResource(R.drawable.a16s);
		img_em_17.setImageResource(R.drawable.a17s);
		img_em_18.setImageResource(R.drawable.a18s);
		img_em_19.setImageResource(R.drawable.a19s);
		img_em_20.setImageResource(R.drawable.a20s);
	}
	
	/**
	 * Opens the effect panel. It clears the picker thumbnails, locks overlays and photos so the
	 * picture stays still while filtering, and then loads the twenty effect previews.
	 */
	private void show_effects()
	{
		emoticonsHide();
		emoticons_disable_enable(false);
		image_main_one.setClickable(false);
		image_main_one.setEnabled(false);
		image_main_two.setClickable(false);
		image_main_two.setEnabled(false);
		frame_list.setVisibility(View.GONE);
		effects_layout.setVisibility(View.VISIBLE);
		image_Layout.setVisibility(View.GONE);
		flip_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);
		
		img_ef_1.setImageResource(R.drawable.e1);
		img_ef_2.setImageResource(R.drawable.e2);
		img_ef_3.setImageResource(R.drawable.e3);
		img_ef_4.setImageResource(R.drawable.e4);
		img_ef_5.setImageResource(R.drawable.e5);
		img_ef_6.setImageResource(R.drawable.e6);
		img_ef_7.setImageResource(R.drawable.e7);
		img_ef_8.setImageResource(R.drawable.e8);
		img_ef_9.setImageResource(R.drawable.e9);
		img_ef_10.setImageResource(R.drawable.e10);
		img_ef_11.setImageResource(R.drawable.e11);
		img_ef_12.setImageResource(R.drawable.e12);
		img_ef_13.setImageResource(R.drawable.e13);
		img_ef_14.setImageResource(R.drawable.e14);
		img_ef_15.setImageResource(R.drawable.e15);
		img_ef_16.setImageResource(R.drawable.e16);
		img_ef_17.setImageResource(R.drawable.e17);
		img_ef_18.setImageResource(R.drawable.e18);
		img_ef_19.setImageResource(R.drawable.e19);
		img_ef_20.setImageResource(R.drawable.e20);

	}
	

	/**
	 * Clears the emoticon thumbnails that show_emoticons loaded. The overlays placed on the photo
	 * stay as they are.
	 */
	private void emoticonsHide()
	{
		img_em_1.setImageResource(0);
		img_em_2.setImageResource(0);
		img_em_3.setImageResource(0);
		img_em_4.setImageResource(0);
		img_em_5.setImageResource(0);
		img_em_6.setImageResource(0);
		img_em_7.setImageResource(0);
		img_em_8.setImageResource(0);
		img_em_9.setImageResource(0);
		img_em_10.setImageResource(0);
		img_em_11.setImageResource(0);
		img_em_12.setImageResource(0);
		img_em_13.setImageResource(0);
		img_em_14.setImageResource(0);
		img_em_15.setImageResource(0);
		img_em_16.setImageResource(0);
		img_em_17.setImageResource(0);
		img_em_18.setImageResource(0);
		img_em_19.setImageResource(0);
		img_em_20.setImageResource(0);
	}
	
	/**
	 * Clears the effect previews loaded by show_effects. The button highlight set by select_ef_bg
	 * stays on the last effect tapped.
	 */
	private void effectsHide()
	{
		img_ef_1.setImageResource(0);
		img_ef_2.setImageResource(0);
		img_ef_3.setImageResource(0);
		img_ef_4.setImageResource(0);
		img_ef_5.setImageResource(0);
		img_ef_6.setImageResource(0);
		img_ef_7.setImageResource(0);
		img_ef_8.setImageResource(0);
		img_ef_9.setImageResource(0);
		img_ef_10.setImageResource(0);
		img_ef_11.setImageResource(0);
		img_ef_12.setImageResource(0);
		img_ef_13.setImageResource(0);
		img_ef_14.setImageResource(0);
		img_ef_15.setImageResource(0);
		img_ef_16.setImageResource(0);
		img_ef_17.setImageResource(0);
		img_ef_18.setImageResource(0);
		img_ef_19.setImageResource(0);
		img_ef_20.setImageResource(0);
	}

	/**
	 * int_backpress is set before the ad is shown, so the listener's onAdClosed finishes the
	 * activity instead of loading another ad. When no ad is loaded, the screen closes at once.
	 */
	@Override
	public void onBackPressed()
	{
		int_backpress = 1;
		if (interstitial.isLoaded()) 
		{
			interstitial.show();
		}else
		{
			finish();
		}
	}
	

	/**
	 * Takes the snapshot on the UI thread, which the view's drawing cache needs, with the dialog
	 * shown. The result is always true.
	 */
	private class saves extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * The snapshot is taken here, on the UI thread, after the dialog is asked to show.
		 */
		protected void onPreExecute()
		{
			prgDialog.show();
			getScreenSnapShot();
		}

		/**
		 * No background work remains, so this returns true at once.
		 */
		protected Boolean doInBackground(String... args)
		{
			return true;
		}

		/**
		 * Runs on the UI thread after the snapshot. It hides the dialog and offers the
		 * interstitial. A failed save shows no message.
		 */
		protected void onPostExecute(Boolean success)
		{
			prgDialog.hide();
			load_ads();
		}
	}
	
	/**
	 * Follows the same snapshot path as saves, then offers the saved JPEG through a share chooser.
	 * Because the snapshot runs in onPreExecute, contentUri is already set or cleared when
	 * onPostExecute reads it.
	 */
	private class shares extends AsyncTask<String, Void, Boolean>
	{
		protected void onPreExecute()
		{
			prgDialog.show();
			getScreenSnapShot();
		}

		/**
		 * No background work remains, so this returns true at once.
		 */
		protected Boolean doInBackground(String... args)
		{
			return true;
		}

		protected void onPostExecute(Boolean success)
		{
			prgDialog.hide();
			// contentUri is null until a saveBitmap call writes its file, and after one fails.
			if(contentUri != null)
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(intent, "Share"));
			}
			load_ads();
		}
	}
	
	/**
	 * Sets str_image_type to "1" so that DownloadAsync decodes through the content resolver. Up to
	 * API 19 it opens a chooser for any image content, and above that it opens the MediaStore
	 * picker on external images. Both return with ACTION_REQUEST_GALLERY.
	 */
	private void pickFromGallery()
	{
     	str_image_type = "1";
     	if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
     	{
     		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			Intent Chooser = Intent.createChooser(intent, "Choose a Picture");
			startActivityForResult(Chooser, ACTION_REQUEST_GALLERY);
     	}else
     	{
     		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
     		startActivityForResult(intent, ACTION_REQUEST_GALLERY); 
     	}
	}
	
	/**
	 * Sets str_image_type to "2" so that DownloadAsync decodes a file path. Up to API 19 the
	 * camera writes to a public Pictures file whose Uri is kept in mcameraCaptureUri. Above that
	 * it writes to a temp file from createImageFile, shared through FileProvider. When no camera
	 * app resolves or the file can't be made, the tap has no effect.
	 */
	private void captureImage()
	{
     	str_image_type = "2";
     	if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
     	{
     		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
     		mcameraCaptureUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
     		intent.putExtra(MediaStore.EXTRA_OUTPUT, mcameraCaptureUri);
     		startActivityForResult(intent, PICK_FROM_CAMERA);
     	}else
     	{
     		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
     		if (takePictureIntent.resolveActivity(getPackageManager()) != null) 
     		{
     			File photoFile = null;
     			try 
     			{
     				photoFile = createImageFile();
     			} catch (IOException e) 
     			{}
     			
     			if (photoFile != null) 
     			{
     				// The authority string has to match the FileProvider declared for the app, or
     				// getUriForFile throws.
     				Uri photoURI = FileProvider.getUriForFile(this, "com.brarotia.seaframes.fileprovider", photoFile);
     				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
     				startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
     			}
     		}
     	}
	}
	
	/**
	 * Creates an empty JPEG in the app's external Pictures directory, with the pattern
	 * yyyyMMdd_HHmmss in its prefix, and records the absolute path for LoadCameraImage.
	 * createTempFile adds a generated part between the prefix and .jpg, so two captures in the
	 * same second still get different files.
	 */
	private File createImageFile() throws IOException
	{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName,".jpg",storageDir);
		mCurrentImagePath = image.getAbsolutePath();
		return image;
	}
	
	/**
	 * Keeps the capture Uri used at API 19 and below, so that onActivityResult can still find the
	 * file if the activity is recreated while the camera app is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", mcameraCaptureUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mcameraCaptureUri = savedInstanceState.getParcelable("file_uri");
	}
	
	/**
	 * Wraps the file from getOutputMediaFile in a file: Uri. That file is null when the directory
	 * can't be made or the type isn't MEDIA_TYPE_IMAGE.
	 */
	public Uri getOutputMediaFileUri(int type)
	{
		return Uri.fromFile(getOutputMediaFile(type));
	}
	
	/**
	 * Builds the path Pictures/PictureFrames/IMG_ plus the time stamp plus .jpg, creating the
	 * directory when it is absent but not the file. It is static because it reads only its
	 * argument and constants.
	 */
	private static File getOutputMediaFile(int type)
	{
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		
		if (type == MEDIA_TYPE_IMAGE) 
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else 
		{
			return null;
		}
		return mediaFile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    switch(requestCode)
	    {
		    case PICK_FROM_CAMERA:
	    		// The capture path follows captureImage. Above API 19 the file came from
	    		// createImageFile, and otherwise it came from the public Uri in mcameraCaptureUri.
	    		// A cancelled capture loads nothing, so the slot keeps its photo.
	    		if (resultCode != RESULT_OK)
	    		{
	    			break;
	    		}
	    		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
	        	{
	    			try
	    			{
	    				LoadCameraImage();
	    			}catch(Exception e)
	    			{
	    				e.printStackTrace();
	    			}
	        	}else
	        	{
	        		try
	        		{
	        			// With str_image_type set to "2", DownloadAsync decodes the path of this
	        			// file: Uri.
	        			loadAsync(mcameraCaptureUri);
	        		}catch(Exception e)
	        		{}
	        	}
		    break;
			
		    case ACTION_REQUEST_GALLERY:
				// A cancelled pick loads nothing.
				if(resultCode == RESULT_OK)
				{
		        	try
		        	{
		        		// The picker returns a content Uri in the intent's data, and with
		        		// str_image_type set to "1" it is read through the content resolver.
		        		loadAsync(data.getData());
		         	}catch(Exception e)
		         	{
		         		e.printStackTrace();
		         	}
				}
			break;
		}
	}

	/**
	 * Before a new image is decoded, the bitmap of the slot picked by str_imge_num is recycled and
	 * the view and the slot's bitmap cleared, so that effects never reach a recycled one when the
	 * decoding fails. If str_imge_num is neither "1" nor "2", no slot is touched, but decoding
	 * still runs.
	 */
	private void loadAsync(Uri uri)
	{
        if(str_imge_num.equalsIgnoreCase("1"))
        {
            final Drawable toRecycle_one = image_main_one.getDrawable();
            // What gets recycled is the bitmap the view shows. After an effect, that is the effect
            // output, not image_bitmap_one.
            if (toRecycle_one != null && toRecycle_one instanceof BitmapDrawable && ((BitmapDrawable) image_main_one.getDrawable()).getBitmap() != null) 
            {
                 ((BitmapDrawable) image_main_one.getDrawable()).getBitmap().recycle();
            }
            image_main_one.setImageDrawable(null);
            image_bitmap_one = null;
        }else if(str_imge_num.equalsIgnoreCase("2"))
        {
            final Drawable toRecycle_two = image_main_two.getDrawable();
            if (toRecycle_two != null && toRecycle_two instanceof BitmapDrawable && ((BitmapDrawable) image_main_two.getDrawable()).getBitmap() != null) 
            {
                 ((BitmapDrawable) image_main_two.getDrawable()).getBitmap().recycle();
            }
            
            image_main_two.setImageDrawable(null);
            image_bitmap_two = null;
        }
        
        // A new task is made on each call because an AsyncTask runs only once. Its dialog covers
        // the screen until decoding ends.
        DownloadAsync task = new DownloadAsync();
        task.execute(uri);
    }
	
	/**
	 * Decodes the picked or captured image off the UI thread. The result goes into the slot that
	 * str_imge_num names when onPostExecute runs.
	 */
	class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener 
	{
		private Uri mUri;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			prgDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Uri... params) 
		{
			mUri = params[0];
			Bitmap bitmap = null;
			
			try 
			{
				// Type 1 loads the full image through MediaStore from a content Uri. Type 2
				// decodes a file path with inSampleSize 8, which divides each side by eight, so a
				// 4000 by 3000 photo comes out at 500 by 375 before resizing.
				if(str_image_type.equalsIgnoreCase("1"))
				{
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
				}else if(str_image_type.equalsIgnoreCase("2"))
				{
	    			BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 8;
					bitmap = BitmapFactory.decodeFile(mUri.getPath(),options);
				}
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Any decoding error leaves bitmap null, and onPostExecute reports that with a toast.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			try 
			{
				prgDialog.hide();
				if (result != null) 
				{
					if(str_imge_num.equalsIgnoreCase("1"))
					{
						// The resized bitmap kept here becomes the input that every later effect
						// starts from.
						image_bitmap_one = Utili.getResizedBitmap(result, 500);
              			image_main_one.setImageBitmap(image_bitmap_one);
					}else if(str_imge_num.equalsIgnoreCase("2"))
					{
						image_bitmap_two = Utili.getResizedBitmap(result, 500);
						image_main_two.setImageBitmap(image_bitmap_two);
					}
				}else 
				{
					// The toast names the Uri that could not be decoded.
					Toast.makeText(FrameEditor.this, "Failed to load image " + mUri, Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) 
		{
			cancel(true);
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
	
	/**
	 * Loads a capture made above API 19 from the path createImageFile recorded, then puts it into
	 * slot str_imge_num. It runs on the UI thread, without the dialog or inSampleSize. An
	 * IOException while opening or closing leaves the slot's current photo in place.
	 */
	private void LoadCameraImage()
	{
		// For a plain absolute path, Uri.parse gives back the same path from getPath.
		Uri imageUri = Uri.parse(mCurrentImagePath);
		File file = new File(imageUri.getPath());
		try 
		{
			InputStream ims = new FileInputStream(file);
			Bitmap decoded = BitmapFactory.decodeStream(ims);
			ims.close();
			Bitmap bitmap = Utili.getResizedBitmap(decoded,500);
			if(str_imge_num.equalsIgnoreCase("1"))
			{
				image_bitmap_one = bitmap;
				image_main_one.setImageBitmap(image_bitmap_one);
			}else if(str_imge_num.equalsIgnoreCase("2"))
			{
				image_bitmap_two = bitmap;
				image_main_two.setImageBitmap(image_bitmap_two);
			}
		} catch (IOException e)
		{}
 	}
	
	/**
	 * Captures rl_main, which holds the frame, both photos and any visible emoticons, through the
	 * view's drawing cache. It runs on the UI thread, which draws the views.
	 */
	void getScreenSnapShot()
	{
		View content = findViewById(R.id.rl_main);
		// Enabling and building the cache makes getDrawingCache return a bitmap of the view as it
		// is drawn now.
		content.setDrawingCacheEnabled(true);
		content.buildDrawingCache(true);
		Bitmap myBitmap = content.getDrawingCache();
		
		// The bitmap belongs to the drawing cache and is released when the cache is destroyed, so
		// saveBitmap has to finish before the two calls below.
		saveBitmap(myBitmap);
		content.setDrawingCacheEnabled(false);
		content.destroyDrawingCache();
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to Pictures/PictureFrames, asks the media scanner
	 * to index it, and stores its Uri in contentUri for the share task. A failed mkdirs is only
	 * logged; the write then fails and takes the catch path. Two saves in the same second get the
	 * same name, and the later one replaces the earlier file.
	 */
	public void saveBitmap(Bitmap bitmap)
	{
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "	+ IMAGE_DIRECTORY_NAME + " directory");
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String filepath = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";

		File imagePath = new File(filepath);
		// try-with-resources closes the stream on every path. A false result from compress becomes
		// an IOException, so it takes the same failure path as a write error.
		try (FileOutputStream fos = new FileOutputStream(imagePath))
		{
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
			{
				throw new IOException("JPEG not written: " + filepath);
			}
			fos.flush();
		}catch (IOException e)
		{
			// The file was not written: nothing is announced or shared, not even an earlier save.
			contentUri = null;
			return;
		}
		
		// The scan broadcast lets gallery apps list the new file.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		contentUri = Uri.fromFile(imagePath);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Runs the chosen filter on both stored photos off the UI thread, then shows the results.
	 * image_bitmap_one/two are left untouched, so picking another effect starts over from the
	 * loaded photos rather than from the last effect.
	 */
	private class effects extends AsyncTask<String,Void,Boolean>
	{
		protected void onPreExecute()
        {
	     	prgDialog.show();
        }
	     
        protected Boolean doInBackground(String... args)
        {
        	// The flag is reset to 1 before each run, so a 2 left from an earlier run can't make
        	// this run show the originals.
        	effect.int_effect_chk = 1;
        	// Each code calls one LoadingEffect method with the same fixed arguments for both
        	// slots. For example, code 3 calls doGamma with 1.8, 1.8, 1.8, and code 16 calls boost
        	// with 2 and 40.
        	if(args[0].equalsIgnoreCase("1"))
        	{
	        	bm_bitmap_EfOne = effect.doGreyscale(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.doGreyscale(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("2"))
        	{
        		bm_bitmap_EfOne = effect.doGamma(image_bitmap_one, 0.6, 0.6, 0.6);
	        	bm_bitmap_EfTwo = effect.doGamma(image_bitmap_two, 0.6, 0.6, 0.6);
        	}else if(args[0].equalsIgnoreCase("3"))
        	{
        		bm_bitmap_EfOne = effect.doGamma(image_bitmap_one, 1.8, 1.8, 1.8);
	        	bm_bitmap_EfTwo = effect.doGamma(image_bitmap_two, 1.8, 1.8, 1.8);
        	}else if(args[0].equalsIgnoreCase("4"))
        	{
        		bm_bitmap_EfOne = effect.doColorFilter(image_bitmap_one, 0.5, 0.5, 0.5);
	        	bm_bitmap_EfTwo = effect.doColorFilter(image_bitmap_two, 0.5, 0.5, 0.5);
        	}else if(args[0].equalsIgnoreCase("5"))
        	{
        		bm_bitmap_EfOne = effect.createSepiaToningEffect(image_bitmap_one, 1, 0.5, 0.5, 0);
        		bm_bitmap_EfTwo = effect.createSepiaToningEffect(image_bitmap_two, 1, 0.5, 0.5, 0);
        	}else if(args[0].equalsIgnoreCase("6"))
        	{
        		bm_bitmap_EfOne = effect.decreaseColorDepth(image_bitmap_one, 32);
	        	bm_bitmap_EfTwo = effect.decreaseColorDepth(image_bitmap_two, 32);
        	}else if(args[0].equalsIgnoreCase("7"))
        	{
        		bm_bitmap_EfOne = effect.doBrightness(image_bitmap_one, 20);
	        	bm_bitmap_EfTwo = effect.doBrightness(image_bitmap_two, 20);
        	}else if(args[0].equalsIgnoreCase("8"))
        	{
        		bm_bitmap_EfOne = effect.doBrightness(image_bitmap_one, 65);
	        	bm_bitmap_EfTwo = effect.doBrightness(image_bitmap_two, 65);
        	}else if(args[0].equalsIgnoreCase("9"))
        	{
        		bm_bitmap_EfOne = effect.applyGaussianBlur(image_bitmap_one);
        		bm_bitmap_EfTwo = effect.applyGaussianBlur(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("10"))
        	{
        		bm_bitmap_EfOne = effect.sharpen(image_bitmap_one, 11);
	        	bm_bitmap_EfTwo = effect.sharpen(image_bitmap_two, 11);
        	}else if(args[0].equalsIgnoreCase("11"))
        	{
        		bm_bitmap_EfOne = effect.applyMeanRemoval(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.applyMeanRemoval(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("12"))
        	{
        		bm_bitmap_EfOne = effect.smooth(image_bitmap_one, 30);
	        	bm_bitmap_EfTwo = effect.smooth(image_bitmap_two, 30);
        	}else if(args[0].equalsIgnoreCase("13"))
        	{
        		bm_bitmap_EfOne = effect.emboss(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.emboss(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("14"))
        	{
        		bm_bitmap_EfOne = effect.engrave(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.engrave(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("15"))
        	{
        		bm_bitmap_EfOne = effect.boost(image_bitmap_one, 1, 145);
        		bm_bitmap_EfTwo = effect.boost(image_bitmap_two, 1, 145);
        	}else if(args[0].equalsIgnoreCase("16"))
        	{
        		bm_bitmap_EfOne = effect.boost(image_bitmap_one, 2, 40);
				bm_bitmap_EfTwo = effect.boost(image_bitmap_two, 2, 40);
        	}else if(args[0].equalsIgnoreCase("17"))
        	{
        		bm_bitmap_EfOne = effect.boost(image_bitmap_one, 3, 30);
        		bm_bitmap_EfTwo = effect.boost(image_bitmap_two, 3, 30);
        	}else if(args[0].equalsIgnoreCase("18"))
        	{
        		bm_bitmap_EfOne = effect.tintImage(image_bitmap_one, 90); 
        		bm_bitmap_EfTwo = effect.tintImage(image_bitmap_two, 90);
        	}else if(args[0].equalsIgnoreCase("19"))
        	{
	        	bm_bitmap_EfOne = effect.applyFleaEffect(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.applyFleaEffect(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("20"))
        	{
	        	bm_bitmap_EfOne = effect.applySnowEffect(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.applySnowEffect(image_bitmap_two);
        	}else if(args[0].equalsIgnoreCase("21"))
        	{
	        	bm_bitmap_EfOne = effect.applyReflection(image_bitmap_one);
	        	bm_bitmap_EfTwo = effect.applyReflection(image_bitmap_two);
        	}
			// Always returns true; onPostExecute reads int_effect_chk to judge the outcome.
			return true;
        }

        protected void onPostExecute(Boolean success)
        {
        	prgDialog.hide();
        	// int_effect_chk == 2 means the effect was not applied, so the originals are shown
        	if(effect.int_effect_chk == 2)
        	{
        		image_main_one.setImageBitmap(image_bitmap_one);
        		image_main_two.setImageBitmap(image_bitmap_two);
        	}else
        	{
	     	 	image_main_one.setImageBitmap(bm_bitmap_EfOne);
	     	 	image_main_two.setImageBitmap(bm_bitmap_EfTwo);
        	}
        }
	}

	/**
	 * Builds one thumbnail row per frame. The worker thread only posts the work back through a
	 * Handler created here on the UI thread, so all inflation and view changes still run on the UI
	 * thread.
	 */
	private void imageLoding()
	{
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							if( frame_list != null)
							{
								// The list is emptied first, so building it again does not double
								// the rows.
								frame_list.removeAllViews();
							}

							// One thumbnail row per frame; row ids are frame index + 1
							for (int i = 1; i <= int_array_size; i++)
							{
								final int index = i;
								image_row = (LinearLayout) getLayoutInflater().inflate(R.layout.image_view, null);
								final ImageView gallery_image = (ImageView) image_row.findViewById(R.id.image_gallery);
								// A thumbnail drawable is the frame name plus m, such as g_3m for
								// frame 3, while the full frame drawable is g_3.
								int resId = getResources().getIdentifier(str_frame+i+"m", "drawable", getPackageName());
								gallery_image.setImageResource(resId);
								// Row ids start at 2. The click handler finds rows by the same i +
								// 1, so the two places have to change together.
								image_row.setId(i+1);

								image_row.setOnClickListener(new View.OnClickListener()
								{
									public void onClick(View v)
									{
										// Resets the highlight on every row by its id, then marks
										// only the tapped row.
										for(int i=1; i <= int_array_size; i++)
										{
											frame_list.findViewById(i+1).findViewById(R.id.image_gallery).setBackgroundResource(R.drawable.btn_bg);
										}
										gallery_image.setBackgroundResource(R.drawable.btn_bg_pressed);

										int resId = getResources().getIdentifier(str_frame+index, "drawable", getPackageName());
										frame_photo.setBackgroundResource(resId);
										// Shared.int_frame_num is the drawable suffix, as
										// FrameGrid stores it: tapping row 3 shows g_3 and
										// stores 3.
										Shared.int_frame_num = index;
										TrackEvent(Shared.str_category, "FrameNo: " + str_frame+index, " editor_selected");
										// Counts this frame tap toward the ad shown on the third
										// tap.
										StartAdVideo();
									}
								});
								frame_list.addView(image_row);
							}
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Shows the interstitial only if one has loaded. Otherwise it does nothing and the action goes
	 * on without an ad.
	 */
	private void load_ads()
	{
		if (interstitial.isLoaded())
		{
			interstitial.show();
		}
	}
		 
	/**
	 * Starts loading the next interstitial. It is called from init_ads at start and after each
	 * close that did not follow a back press.
	 */
	private void requestNewInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("")
				.build();
		interstitial.loadAd(adRequest);
	}
	
	@Override
	protected void onStart()
	{
		// Reports the screen on every start, so coming back from the camera, the gallery or the
		// share chooser is reported again.
		super.onStart();
		ScreenSet();
	}
	
	private void ScreenSet()
	{
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setCurrentScreen(this, "FrameEditor", null);
	}

	/**
	 * Logs an editor event with three string parameters: the category from Shared, a frame label
	 * and the action. Most callers pass FrameNo: plus the number, such as FrameNo: 3. The frame
	 * row handler passes the prefix too, such as FrameNo: g_3.
	 */
	private void TrackEvent(String category_name,String frame_no,String option)
	{
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString("category_name", category_name);
		params.putString("frame_no", frame_no);
		params.putString("option", option);
		mFirebaseAnalytics.logEvent("editor", params);
	}
}
