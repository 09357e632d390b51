/*
 * Shows a swipeable gallery of cover images fetched from the search URL passed in the
 * ImageSearchURL extra, and lets the user load more results or save the selected image. Each
 * PrepareImageAdapter run reads the JSON response and downloads every result URL into bitmaps on a
 * background thread. On the UI thread it then appends them to bitmapList and rebinds the Gallery
 * to the whole list. Orientation is locked while a run is in progress and handed back to the
 * sensor when it finishes. Saving writes the selected bitmap as PNG to a file named image in the
 * cache directory and finishes with RESULT_OK.
 */
package com.EvdaDor.Pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGallery extends Activity{
	
	/**
	 * Base search URL; loadMore appends a start offset to it.
	 */
	private String stringURL;
	/**
	 * Result offset, raised by 4 on each load-more press: 0, then 4, then 8.
	 */
	private int searchStart=0;
	/**
	 * Every load's images are added to this one list on the UI thread, so the gallery shows all
	 * images fetched so far. All of them are recycled in onDestroy.
	 */
	private ArrayList<Bitmap> bitmapList = null;
	/**
	 * True until the first load completes; only while it is true does cancelling the dialog close
	 * the activity.
	 */
	private boolean firstRun=true;
	
	private ProgressDialog dialog;
	
	private ImageButton adButton=null;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adButton!=null)
			adButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.album_gallery);
		
		// Empty default for when no extras arrive.
		stringURL="";
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null){
			stringURL = extras.getString("ImageSearchURL");
			
		}
		
		bitmapList = new ArrayList<Bitmap>();
		
		new PrepareImageAdapter(this).execute(stringURL);
		
		Button btnCancel = (Button)findViewById(R.id.albumGalleryCancel);
		Button btnSave = (Button)findViewById(R.id.albumGallerySave);
		Button btnLoadMore = (Button)findViewById(R.id.albumGalleryLoadMore);
		
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		btnSave.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				saveImage();
			}
			
		});
		
		btnLoadMore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
					loadMore();	
				
			}
			
		});
		
	}
	
	/**
	 * Pins the current orientation so that rotating does not recreate the activity during a load;
	 * onPostExecute releases the lock.
	 */
	private void lockOrientation()
	{
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private class PrepareImageAdapter extends AsyncTask<String, Integer, ArrayList<Bitmap>>{
		
		private Context activity;
		
		/**
		 * Runs on the UI thread at construction, so the orientation lock and a fresh dialog are in
		 * place before execute starts.
		 */
		public PrepareImageAdapter (Context activity)
		{
			this.activity = activity;
	        lockOrientation();
           
			dialog = new ProgressDialog(activity);
		}
		
		@Override
		protected void onPreExecute() {
	       	dialog.setTitle("Google Image Search");

        	dialog.setIcon(android.R.drawable.ic_menu_search);

           	dialog.setMessage("Loading Album Art");

           	dialog.setOnCancelListener(new OnCancelListener(){

           		@Override

           		public void onCancel(DialogInterface arg0) {

           			// A cancelled load-more only closes the dialog and leaves the gallery as it
           			// is.
           			if(firstRun)
           			{
           				Intent res = new Intent();
           					setResult(RESULT_CANCELED, res);
           					finish();
           			}
           		}

           	});

           	dialog.show();

       	}
		
		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {

			// This load's own images, which onPostExecute adds to bitmapList.
			ArrayList<Bitmap> found = new ArrayList<Bitmap>();
			try {

				// A null or malformed URL throws MalformedURLException, which is caught below, and
				// the run returns an empty list.
				URL searchURL = new URL(params[0]);

				URLConnection conn = searchURL.openConnection();
				StringBuilder sb = new StringBuilder();
				// Reads the whole body into one string; dropping line breaks does not affect JSON
				// parsing.
				try (BufferedReader reader =
				new BufferedReader(new InputStreamReader(conn.getInputStream())))
				{
					for (String line = reader.readLine(); line != null; line = reader.readLine())
					{
						sb.append(line);
					}
				}

				JSONObject response = new JSONObject(sb.toString());

				// Expects {"responseData":{"results":[{"url":...}]}}. A missing key throws
				// JSONException, and the bitmaps decoded so far are still returned.
				response = response.getJSONObject("responseData");

				JSONArray jsonRes = response.getJSONArray("results");

				for (int i = 0; i < jsonRes.length(); ++i)
				{
					JSONObject j = jsonRes.getJSONObject(i);

					String imageURL = j.getString("url");
					imageURL = (imageURL == null) ? "" : imageURL;

					Bitmap b = null;
					
					try (InputStream in = (InputStream)new URL(imageURL).getContent())
					{
						// decodeStream returns null for data it cannot decode, and such results
						// are skipped.
						b = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						
					} catch (OutOfMemoryError e){
						// cancel(false) only flags the task, so the loop goes on; onCancelled then
						// runs instead of onPostExecute, and this run's bitmaps are never added to
						// the gallery.
						this.cancel(false);
					}catch(NullPointerException npe){}
					
					if(b!=null)
						found.add(b);
					
					publishProgress(i);
						
					
				}

				
				System.out.println("Got JSON");

			} catch (MalformedURLException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} catch (JSONException e) {

				e.printStackTrace();

			}
				
			// May be partial or empty after any of the caught errors.
			return found;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast t = Toast.makeText(activity, getString(R.string.outOfMemoryImages), Toast.LENGTH_LONG);
			t.show();
			AlbumGallery.this.dialog.dismiss();
			Button load = (Button)findViewById(R.id.albumGalleryLoadMore);
			load.setEnabled(false);
		}
		
		@Override
	    protected void onPostExecute(ArrayList<Bitmap> result) {

			Gallery gallery = (Gallery)findViewById(R.id.albumGalery);
			WindowManager w = (WindowManager)AlbumGallery.this.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			DisplayMetrics m = new DisplayMetrics();
			d.getMetrics(m);
			int width = m.widthPixels;
			int height = m.heightPixels;
			// Uses the shorter screen side, cut to 70% in landscape. A 1080x1920 portrait screen
			// gives 1080; the same screen in landscape gives 756.
			width = (height < width) ? height : width;
			if(AlbumGallery.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				width = (int)(width * .7);
			// Appends this run's images to the shared list and binds a new adapter over all of
			// them.
			AlbumGallery.this.bitmapList.addAll(result);
			gallery.setAdapter(new ImageAdapter(AlbumGallery.this, AlbumGallery.this.bitmapList, width));
			
			Button btnCancel = (Button)findViewById(R.id.albumGalleryCancel);
			Button btnSave = (Button)findViewById(R.id.albumGallerySave);
			Button btnLoadMore = (Button)findViewById(R.id.albumGalleryLoadMore);

			btnLoadMore.setVisibility(Button.VISIBLE);
			btnCancel.setVisibility(Button.VISIBLE);
			btnSave.setVisibility(Button.VISIBLE);

			AlbumGallery.this.dialog.dismiss();
			AlbumGallery.this.firstRun = false;
			// Releases the lock set by lockOrientation.
			AlbumGallery.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			System.out.println("here");
	        
	    }
		
		
	}
	
	private void loadMore()
	{
	 	searchStart = searchStart + 4;
		// The second press requests stringURL + "&start=8".
		new PrepareImageAdapter(this).execute(stringURL + "&start=" + searchStart);
	}
	
	/**
	 * Treats the gallery's selected item as a Bitmap. With no selection, compress throws
	 * NullPointerException, and the activity finishes with RESULT_CANCELED.
	 */
	private void saveImage()
	{
		Gallery gallery = (Gallery)findViewById(R.id.albumGalery);
		Bitmap newBitmap = (Bitmap) gallery.getSelectedItem();

		FileOutputStream fos = null;

		try {

			String cacheDir = getCacheDir().getAbsolutePath();
			// Each save overwrites the same file name.
			File imageFile = new File(cacheDir, "image");
			fos = new FileOutputStream(imageFile);					

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect on the output.
			newBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

			fos.write(bos.toByteArray());

			Intent res = new Intent();

			this.setResult(RESULT_OK, res);

			finish();

		} catch (IOException | NullPointerException e) {

			Intent res = new Intent();

			this.setResult(RESULT_CANCELED, res);

			finish();

		} catch (OutOfMemoryError e)
		{
			// On out-of-memory the activity stays open and shows a message instead of finishing.
			Toast t = Toast.makeText(this, getString(R.string.BrokenImage), Toast.LENGTH_LONG);
			t.show();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {}
		}

	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases every bitmap gathered over all loads.
		for (Bitmap bitmap : bitmapList) {
			bitmap.recycle();
		}
	
	}
}
