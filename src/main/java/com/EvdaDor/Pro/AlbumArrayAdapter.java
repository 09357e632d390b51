/*
 * Backs a list of albums where each row shows title, artist, cover art and a selection checkbox,
 * and filters the list by album-title or artist-name prefix. The constructor copies the given
 * albums into originalItems, which both filters search, while the adapter's own list holds what is
 * shown; publishResults empties and refills that shown list. getView checks the media-store
 * album-art URI for each album, hands loading to ImageLoader, and keeps each loaded bitmap on its
 * Album and in bList for recycleBitmaps. Tapping a row or its checkbox toggles membership in
 * selected, which getView reads to restore check state when rows are reused.
 */
package com.EvdaDor.Pro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AlbumArrayAdapter extends ArrayAdapter<Album> {

	/**
	 * Context used to inflate rows, read display metrics and reach the content resolver.
	 */
	private Context c;
	
	/**
	 * Full, unfiltered album set; both filters read from it, never from the shown list.
	 */
	public ArrayList<Album> originalItems = new ArrayList<Album>();
	/**
	 * Albums the user has checked, kept across filtering because it holds Album references;
	 * contains and remove match by identity, since Album does not override equals.
	 */
	public ArrayList<Album> selected = new ArrayList<Album>();
	
	/**
	 * Used with et to hide the soft keyboard whenever a row or checkbox is tapped.
	 */
	private InputMethodManager imm;
	private EditText et;
	/**
	 * Current filter; stays null until setFilter, setupGetFilter or getFilter assigns one.
	 */
	private Filter filter;
	/**
	 * Every bitmap delivered to a load callback, so that recycleBitmaps can release them together.
	 */
	private ArrayList<Bitmap> bList=new ArrayList<Bitmap>();
	
	FindAlbum fa;
	
	// Decode options for album art: RGB_565 without dithering
	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	static {
	        sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
	        sBitmapOptionsCache.inDither = false; 

	        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	        sBitmapOptions.inDither = false; 

	}
	
	/**
	 * getView inflates its own album_item layout, so the resource id given to super is not used to
	 * build rows.
	 */
	public AlbumArrayAdapter(Context context, ArrayList<Album> objects, InputMethodManager imm, EditText et, FindAlbum fa) {
		super(context, R.layout.song_item, objects);
		
		this.imm=imm;
		this.et=et;
		this.c=context;
		this.fa=fa;
		
		// ArrayAdapter works directly on the list it was given, and publishResults clears and
		// refills it, so originalItems must be a separate list or filtering would wipe out the
		// source.
		this.cloneAlbums(objects);
	}
	
	/**
	 * Shallow copy: both lists hold the same Album objects, so art stored on a shown album is also
	 * seen through originalItems.
	 */
	protected void cloneAlbums(ArrayList<Album> origAlbums){
		
		for(Album a : origAlbums)
			originalItems.add(a);
		
	}
	
	public void setFilterToArtist(){
		this.setFilter(new ArtistFilter());
	}
	
	public void setFilterToAlbum(){
		this.setFilter(new AlbumFilter());
	}
	
	/**
	 * Replaces any existing filter; later getFilter calls return this one.
	 */
	public void setFilter(Filter filter) {
		this.filter=filter;
	}
	
	/**
	 * Acts only when no filter is set yet: spinner position 0 picks the album-title filter and any
	 * other position picks the artist filter.
	 */
	public void setupGetFilter(Spinner filterSpin)
	{
		if(this.filter==null){
			if(filterSpin.getSelectedItemPosition()==0)
				this.filter=new AlbumFilter();
			else
				this.filter=new ArtistFilter();
		}
	}
	
	/**
	 * Falls back to the album-title filter when none was chosen and keeps it for later calls.
	 */
	@Override
	public Filter getFilter() {
		if(this.filter==null)
			this.filter=new AlbumFilter();
		
		return this.filter;
	}
	
	private String getAlbumUriString(Context context, int album_id) {
		   Uri sArtworkUri = Uri
	                .parse("content://media/external/audio/albumart");
		   
	        ContentResolver res = context.getContentResolver();
	        // An id of -1 stands for no album and skips the lookup.
	        if (album_id != -1) {
	            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
	            if (uri != null) {
	                ParcelFileDescriptor fd = null;
	                try {
	                    fd = res.openFileDescriptor(uri, "r");
	                    
	                    if(fd!=null)
	                    	return uri.toString();
	                    else
	                    	return null;
	                } catch (FileNotFoundException e) {}
	                finally {
	                    // Runs after the return statement as well, so the test descriptor is
	                    // closed on every path.
	                    try {
	                        if (fd != null)
	                            fd.close();

	                    } catch (IOException e) {}
	                }
	            }
	        }
	        return null;
	}
	
	/**
	 * Decodes an album's art at exactly (w-2) by (h-2) pixels: one bounds-only pass, a
	 * power-of-two subsampled decode, then an exact rescale. The static options object is changed
	 * on every call.
	 */
	private static Bitmap getArtworkQuick(Context context, int album_id, int w, int h) {
        w -= 2;
        h -= 2;
		   Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
		   
		  
    ContentResolver res = context.getContentResolver();
    if (album_id != -1) {
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
               fd = res.openFileDescriptor(uri, "r");
               int sampleSize = 1;
               
               // Compute the closest power-of-two scale factor
               sBitmapOptionsCache.inJustDecodeBounds = true;
               Bitmap b = null;
               if(fd!=null){
            	   // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
            	   // allocates no pixels.
            	   BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                   int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                   int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                           // Halving continues while both halves stay above the target. For a
                           // 500x500 source and w=h=98: 250 gives sample 2, 125 gives sample 4,
                           // then 62 stops the loop. Sample 4 decodes to 125x125, so whenever any
                           // sampling happens the decoded image is still larger than the target in
                           // both dimensions.
                           while (nextWidth>w && nextHeight>h) {
                                   sampleSize <<= 1;
                                   nextWidth >>= 1;
                                   nextHeight >>= 1;
                           }
                   
                           sBitmapOptionsCache.inSampleSize = sampleSize;
                    sBitmapOptionsCache.inJustDecodeBounds = false;
                    b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
               }
               
         
               if (b != null) {
            	   // finally rescale to exactly the size we need
            	   if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
            		   Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
            		   // The subsampled bitmap is released at once, so only the scaled copy stays
            		   // in memory.
            		   b.recycle();
            		   b = tmp;
            	   }
               }
                          
               // Null when no descriptor was opened or the decode failed.
               return b;
            } catch (FileNotFoundException e) {}
            finally {
                try {
                    if (fd != null)
                        {fd.close();
                        }
                } catch (IOException e) {}
            }
        }
    }
    return null;
}
	
	/**
	 * Releases every bitmap recorded in bList and then asks the VM to collect. bList itself is not
	 * emptied.
	 */
	public void recycleBitmaps(){
		for(Bitmap b : bList){
			if(b != null){
				b.recycle();
			}
			
		}
		System.gc();
	}
	
	/**
	 * Rebuilds a row from scratch on each call because rows are reused: text, a 50 dp image slot,
	 * art from cache, from an async load or none, fresh click listeners that capture this
	 * position, and check state taken from selected.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.album_item, null);
		}
		
		String album = getItem(position).albumTitle;
		if (album != null) {
			TextView tt = null;
            if(v != null)
                    tt = (TextView) v.findViewById(R.id.txtlstAlbumTitle);
            if (tt != null)
                    tt.setText(album);
		}
		
		String artist = getItem(position).artist;
		if (artist != null) {
			TextView tt = null;
            if(v != null)
                    tt = (TextView) v.findViewById(R.id.txtlstArtist);
            if (tt != null)
                    tt.setText(artist);
		}
		
		ImageView albumView = (ImageView)v.findViewById(R.id.albumImage);


		// Converts 50 dp to pixels; at a density of 2.0 this gives 100.
		int sizePX = (int) TypedValue.applyDimension(
			         TypedValue.COMPLEX_UNIT_DIP,50,c.getResources().getDisplayMetrics());
		
		
		// Runs on every bind; a null result means the album has no art file, and the image is then
		// cleared.
		String albumUriString = getAlbumUriString(c.getApplicationContext(), (int)getItem(position).albumID);
		
		// Stops any load still pending on a reused ImageView, so a previous album's image cannot
		// land in this row.
		ImageLoader.getInstance().cancelDisplayTask(albumView);
		albumView.getLayoutParams().height=sizePX;
    	albumView.getLayoutParams().width=sizePX;

		
		if(albumUriString!=null){
			
			// Art already decoded for this Album object is shown without loading it again.
			if(getItem(position).albumArt != null)
				albumView.setImageBitmap(getItem(position).albumArt);
			else{
				
				 final Album boundAlbum = getItem(position);
				 // Waits 100 ms, downsamples by a power of two, and blanks the view before loading
				 // so the old image is not shown meanwhile.
				 DisplayImageOptions options = new DisplayImageOptions.Builder()
				    	.delayBeforeLoading(100)
				    	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				    	.resetViewBeforeLoading()
				        .build();
			
				 		ImageLoader.getInstance()
			 			.displayImage(albumUriString, albumView,options,new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage!=null ){
							// Recorded so recycleBitmaps can release it later.
							bList.add(loadedImage);
							// The callback can run after a filter has replaced the list, so
							// the art is kept on the album this row was bound to.
							try{
								boundAlbum.albumArt=loadedImage;
								albumView.setImageBitmap(loadedImage);
								AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
								alphaAnim.setDuration(200);
								albumView.startAnimation(alphaAnim);
							}catch(IndexOutOfBoundsException ioobe){}
						}
					}
				});
			}
			
			
			
		}else
			albumView.setImageBitmap(null);
		
		
		
		// Captured so both listeners find the checkbox inside this particular row.
		final View row = v;
		CheckBox chkTemp=(CheckBox)v.findViewById(R.id.chkIsSelected);
		// The box has already toggled when onClick runs, so its new state decides whether the
		// album is added to or removed from selected.
		chkTemp.setOnClickListener(new View.OnClickListener() {

	    	@Override
	    	public void onClick(View v) {

	    		CheckBox cb = (CheckBox)row.findViewById(R.id.chkIsSelected);

	    		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	    		if(cb.isChecked()==true){
	    			// getItem(position) is looked up at click time, against whatever list is shown
	    			// then.
	    			selected.add(getItem(position));
	    			if(cb.getParent()!=null)
	    				((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
	    			
	    		}else if(cb.isChecked()==false){
	    			selected.remove(getItem(position));
	    			if(cb.getParent()!=null)
	    				((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
	    		}
		    			
	    	}
	    });
		
		
		v.setClickable(true);
		// Row clicks read the box before changing it, so the branches are the reverse of the
		// checkbox listener's, and the box is then set by hand.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CheckBox cb = (CheckBox)row.findViewById(R.id.chkIsSelected);
				
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				
				if(cb.isChecked()==true){
					selected.remove(getItem(position));
					
					if(cb.getParent()!=null)
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
					
					cb.setChecked(false);
				}else if(cb.isChecked()==false){
					selected.add(getItem(position));
					if(cb.getParent()!=null)
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
					
					cb.setChecked(true);
				}
				
			}
		});

		// Reused views keep an old check state and background, so both are set here from selected.
		if(this.selected.contains(this.getItem(position))){
			chkTemp.setChecked(true);
			if(chkTemp.getParent()!=null)
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item_selected);
		}else{
			chkTemp.setChecked(false);
			if(chkTemp.getParent()!=null)
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item);
		}
		
		return v;
	}
	
	/**
	 * Keeps albums whose artist name starts with the constraint, ignoring case; "the" matches "The
	 * Beatles". A null or empty constraint returns all of originalItems.
	 */
	private class ArtistFilter extends Filter {


	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        FilterResults results = new FilterResults();

	        if (constraint != null && constraint.length() != 0) {
	            constraint = constraint.toString().toLowerCase();

	            ArrayList<Album> filteredAlbums = new ArrayList<Album>();
                    
	            ArrayList<Album> localAlbums = new ArrayList<Album>();
	            // The scan runs over a snapshot of originalItems.
	            localAlbums.addAll(originalItems);
	            for(int i=0; i<localAlbums.size(); ++i)
	            {
	                   Album album = localAlbums.get(i);
	                   String artistName = album.artist.toLowerCase();
	                   if(artistName.startsWith(constraint.toString()))
	                   {
	                           filteredAlbums.add(album);
	                   }
	            }

	            results.values = filteredAlbums;
	            results.count = filteredAlbums.size();
	        } else {
	            // Hands back originalItems itself rather than a copy.
	            results.values = originalItems;
	            results.count = originalItems.size();
	        }
	        return results;
	    }

	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {

	    	// Rebuilds the shown list by clearing it and adding each result. Because the shown
	    	// list is separate from originalItems, clearing it leaves the source intact even when
	    	// the results are originalItems.
	    	ArrayList<Album> localAlbums = (ArrayList<Album>) results.values;
            AlbumArrayAdapter.this.notifyDataSetChanged();
            AlbumArrayAdapter.this.clear();
            if(localAlbums != null) {
                   for(Album a : localAlbums) {
                           AlbumArrayAdapter.this.add(a);
                   }
            }
	    }

	}
	
	/**
	 * Same scheme as ArtistFilter but matches the album title; "ab" matches "Abbey Road" but not
	 * "The Abbey".
	 */
	private class AlbumFilter extends Filter {


	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        FilterResults results = new FilterResults();

	        if (constraint != null && constraint.length() != 0) {
	            constraint = constraint.toString().toLowerCase();

	            ArrayList<Album> filteredAlbums = new ArrayList<Album>();
                    
	            ArrayList<Album> localAlbums = new ArrayList<Album>();
	            localAlbums.addAll(originalItems);
	            for(Album album : localAlbums)
	            {
	                   String albumTitle = album.albumTitle.toLowerCase();
	                   if(albumTitle.startsWith(constraint.toString()))
	                   {
	                           filteredAlbums.add(album);
	                   }
	            }

	            results.values = filteredAlbums;
	            results.count = filteredAlbums.size();
	        } else {
	            results.values = originalItems;
	            results.count = originalItems.size();
	        }
	        return results;
	    }

	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {

	    	// Rebuilds the shown list exactly as ArtistFilter.publishResults does.
	    	ArrayList<Album> localAlbums = (ArrayList<Album>) results.values;
            AlbumArrayAdapter.this.notifyDataSetChanged();
            AlbumArrayAdapter.this.clear();
            if(localAlbums != null) {
                   for(Album a : localAlbums) {
                           AlbumArrayAdapter.this.add(a);
                   }
            }
	    }

	}
}
