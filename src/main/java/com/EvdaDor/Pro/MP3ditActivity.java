/*
 * Shows the start screen: five buttons that open other screens or the store listing, a start icon
 * sized from the display, and a warning when external storage is not mounted. onCreate wires each
 * button to a small helper that starts one activity with an explicit intent, or to an inline view
 * intent. The icon box is sized from the shorter screen side: a square in landscape and a wider
 * box in portrait. If storage is missing, lockOrientation fixes the current orientation before the
 * alert is shown, and the dialog's OK button hands orientation back to the sensor.
 */
package com.EvdaDor.Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main activity for MP3dit.
 */
public class MP3ditActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Each of these buttons calls a helper that starts one activity with startActivity, so
		// nothing is returned to this screen when that activity finishes.
		Button btnEditSong = (Button) findViewById(R.id.btnEditSong);		
		btnEditSong.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				loadList();
			}			
		});
		
		Button btnEditAlbum = (Button) findViewById(R.id.btnEditAlbum);		
		btnEditAlbum.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				loadAlbumList();
			}			
		});
		
		Button btnFileBrowser = (Button) findViewById(R.id.btnFileBrowser);		
		btnFileBrowser.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				loadFileBrowser();
			}			
		});
		
		Button btnBroken = (Button) findViewById(R.id.btnBroken);		
		btnBroken.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				showHelp();
			}			
		});
		
		// The rate button sends an ACTION_VIEW intent with a market URI for this package, so
		// whichever app handles that scheme opens the listing.
		Button btnRate = (Button) findViewById(R.id.btnRate);		
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.EvdaDor.Pro"));
                startActivity(i);
			}			
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// Keeping the shorter side makes the icon size the same in both orientations: a 480x800
		// screen gives 480 either way.
		if(height < width)
		{
			width = height;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();		
		
		// In landscape the box is a square at 70% of the short side, so a short side of 480 gives
		// a 336x336 box.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			options.outHeight = (int)(width * 0.7);
			options.outWidth = (int)(width * 0.7);			
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),R.drawable.iconstart,options);
			ImageView iv = (ImageView) findViewById(R.id.iconStart);
			iv.setImageBitmap(bmap);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(width * 0.7),(int)(width * 0.7));
			iv.setLayoutParams(layoutParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setAdjustViewBounds(true);
		}
		else
		{
			// In portrait the box spans the full short side and is 70% as tall, so 480 gives
			// 480x336. CENTER_INSIDE fits the bitmap into that box without changing its aspect
			// ratio.
			options.outHeight = width;
			options.outWidth = width;			
			Bitmap bmap = BitmapFactory.decodeResource(getResources(),R.drawable.iconstart,options);
			ImageView iv = (ImageView) findViewById(R.id.iconStart);
			iv.setImageBitmap(bmap);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,(int)(width * 0.7));
			iv.setLayoutParams(layoutParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setAdjustViewBounds(true);
		}		
		//warn and lock screen orientation when external storage is not mounted
		String extstate = Environment.getExternalStorageState();
		if (!extstate.equals(Environment.MEDIA_MOUNTED)) {
			// The orientation is locked before the dialog appears, so the screen does not rotate
			// while the warning is up. The OK handler below undoes the lock.
			lockOrientation();
			LayoutInflater li = LayoutInflater.from(this);
			View textEntryView = li.inflate(R.layout.read_error_dialog, null);
			// The message text is set only if the layout inflated. The dialog is shown either way,
			// with its title and OK button.
			if(textEntryView !=null)
			{						
				TextView alertTextView = (TextView)textEntryView.findViewById(R.id.lblAlertText);
				alertTextView.setText(getApplicationContext().getString(R.string.Mounted));
			}			
			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("SD card not connected to phone");
			adb.setIcon(android.R.drawable.ic_menu_info_details);
			adb.setView(textEntryView);
			adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hands orientation back to the device sensor, undoing lockOrientation.
					MP3ditActivity.this.setRequestedOrientation
							(ActivityInfo.SCREEN_ORIENTATION_SENSOR);					
				
				}
	        });
	       		
			//show AlertDialog
			adb.create().show();							
        }
	}	
	
	//set orientation to be landscape or portrait depending on orientation.
	private void lockOrientation() {
		// Turns the current configuration orientation into a fixed requested orientation. Any
		// value other than landscape, including an undefined one, locks the screen to portrait.
		if (this.getResources().getConfiguration().orientation 
		        == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation
		    (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation
			    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
	}		
	
	protected void showHelp() {
		Intent i = new Intent(this,HelpActivity.class);
		startActivity(i); 						
	}

	private void loadFileBrowser() {
		Intent i = new Intent(this,FindFileBrowser.class);
		startActivity(i); 		
	}

	protected void loadAlbumList() {
		Intent i = new Intent(this,FindAlbum.class);
		startActivity(i);
	}

	private void loadList() {
		Intent i = new Intent(this,find_song.class);
		startActivity(i); 
	}
}
