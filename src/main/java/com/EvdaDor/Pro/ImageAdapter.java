/*
 * Supplies gallery views for a list of bitmaps. Each call builds a fresh ImageView, never reusing
 * convertView. When a screen width is known the view is a square 90% of that width, and it carries
 * the theme's gallery item background.
 */
package com.EvdaDor.Pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context mainContext;
	private int mGalleryItemBackground;
	private ArrayList<Bitmap> bitmapList;
	private int screenWidth;

	public ImageAdapter(Context c, ArrayList<Bitmap> imgs, int screenWidth) {
		mainContext = c;
		bitmapList = imgs;
		TypedArray attr = mainContext
				.obtainStyledAttributes(R.styleable.AlbumGallery);
		// The background id comes from the AlbumGallery styleable, and is 0 when the theme does
		// not set it.
		if (attr != null) {
			mGalleryItemBackground = attr.getResourceId(
					R.styleable.AlbumGallery_android_galleryItemBackground, 0);
		}
		this.screenWidth = screenWidth;
		attr.recycle();
	}

	public int getCount() {
		return bitmapList.size();
	}

	public Bitmap getItem(int position) {
		return bitmapList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mainContext);

		i.setImageBitmap(bitmapList.get(position));

		if(screenWidth != 0){
			// Example: a width of 1080 gives a 972 by 972 pixel view; a width of 0 skips sizing
			// and keeps the default layout.
			int pxWideAndHigh = (int) ((double)screenWidth * 0.9);
			Gallery.LayoutParams thisLayout = new Gallery.LayoutParams(
					pxWideAndHigh, pxWideAndHigh);
			i.setLayoutParams(thisLayout); // set the layout params
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setAdjustViewBounds(true);
		}

		i.setPadding(10, 0, 10, 0);
		// An OutOfMemoryError while setting the background is swallowed, so the image is returned
		// without it.
		try {
			i.setBackgroundResource(mGalleryItemBackground);
		} catch (java.lang.OutOfMemoryError e) {
			// Do Nothing
		}
		return i;
	}
}
