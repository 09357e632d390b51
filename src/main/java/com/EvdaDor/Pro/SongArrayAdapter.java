/*
 * Shows Song objects as list rows with a checkbox for multiple selection, and narrows them by a
 * case-insensitive prefix of the title or the artist. The constructor copies the given list into
 * originalItems. Both filters search that copy, then clear and refill the adapter's own list, so
 * songs hidden by one search come back with the next. The selected list outlives row recycling:
 * click handlers add or remove songs, and getView re-checks each row from it.
 */
package com.EvdaDor.Pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/***********************************************
*  Name:  SongArrayAdapter - Adapter for Song objects
*  Purpose:  Provides Filtering capabilities 
*   including:  Artist, and SongTitle
*  
***********************************************/
public class SongArrayAdapter extends ArrayAdapter<Song> {
	//An array of all songs
	//(Used by the filter options to recreate the items array)
	public ArrayList<Song> originalItems = new ArrayList<Song>();
	//Current filter (can be set to Artist or Song)
	private Filter filter;

	//Currently displayed songs (after the filter has been applied
	private ArrayList<Song> items;

	//Keeps track of selected songs
	//Used for the multiple selection
	public ArrayList<Song> selected = new ArrayList<Song>();

	private Context context;

	//hold a reference to the imm
	//in order to allow closure with the
	//checkbox listener
	private InputMethodManager imm;
	//hold a reference to the et
	//in order to allow closure with the
	//checkbox listener
	private EditText et;

	public SongArrayAdapter(Context context, int textViewResourceId, ArrayList<Song> objects, InputMethodManager imm, EditText et) {
		super(context, textViewResourceId, objects);
		this.imm = imm;
		this.et = et;
		this.context = context;
		this.items = objects;
		// ArrayAdapter keeps the passed list itself, and filtering clears and refills it, so a
		// separate copy is needed to hold every song.
		this.cloneSongs(objects);
	}

	/**
	 * Appends each song reference to originalItems; a second call would list every song twice.
	 */
	protected void cloneSongs(ArrayList<Song> origSongs) {
		Iterator<Song> itr;
		Song s;
		itr=origSongs.iterator();
		while(itr.hasNext()) {
			s = itr.next();
			originalItems.add(s);
		} 
	}

	/**
	 * Switches to prefix matching on artist; the new filter is used from the next getFilter call
	 * and does not re-run the current search text.
	 */
	public void setFilterToArtist() {
		items = originalItems;
		this.setFilter(new ArtistFilter());
	}

	/**
	 * Same as setFilterToArtist, but matching on the song title.
	 */
	public void setFilterToSong() {
		items = originalItems;
		this.setFilter(new SongFilter());
	}	

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Picks a filter only if none is set yet: spinner position 0 gives the title filter, any other
	 * position the artist filter. An already set filter is kept even after the spinner moves.
	 */
	public void setupGetFilter(Spinner filterSpin) {
		if(filter == null) {
			if(filterSpin.getSelectedItemPosition() == 0) {
				filter = new SongFilter();
			}
			else {
				filter = new ArtistFilter();
			}
		}
	}

	/**
	 * Falls back to a title filter when nothing has been chosen.
	 */
	public Filter getFilter() {
		if(filter == null) {
			filter = new SongFilter();
		}

		return filter;
	}

	/**
	 * Fills a row from the song at position, reusing convertView when given; text fields whose
	 * song value is null are left as they were. Both click handlers resolve position through
	 * getItem at click time.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.song_item, null);
		}

		String name = getItem(position).songName;
		if (name != null) {
			TextView tt = null;
			if(v != null) {
				tt = (TextView)v.findViewById(R.id.txtlstSongTitle);
			}

			if (tt != null) {
				tt.setText(name);
			}
		}
		String hidden = getItem(position).directory;
		if (hidden != null) {
			TextView tt = null;
			if(v != null) {
				tt = (TextView)v.findViewById(R.id.hiddenPath);
			}

			if (tt != null) {
				tt.setText(hidden);
			}
		}
		String artist = getItem(position).artist;
		if (artist != null) {
			TextView tt = null;
			if(v != null) {
				tt = (TextView)v.findViewById(R.id.txtlstSongArtist);
			}

			if (tt != null) {
				tt.setText(artist);
			}
		}
		String album = getItem(position).albumName;
		if (album != null) {
			TextView tt = null;
			if(v != null) {
				tt = (TextView)v.findViewById(R.id.lstAlbumName);
			}

			if (tt != null) {
				tt.setText(album);
			}
		}

		CheckBox chkTemp = null;

		if(v != null) {
			chkTemp = (CheckBox) v.findViewById(R.id.chkIsSelected);
		}
		// The checkbox has already toggled itself when onClick runs, so isChecked gives the new
		// state: checked adds the song to selected and highlights the row, unchecked removes it.
		chkTemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v.findViewById(R.id.chkIsSelected);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				if(cb.isChecked()) {
					selected.add(getItem(position));
					((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
				}
				else if(cb.isChecked() == false) {
					selected.remove(getItem(position));
					if(cb.getParent() != null) {
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
					}
				}
			}
		});

		v.setClickable(true);

		// A click elsewhere on the row reads the old state and toggles the checkbox by hand:
		// checked becomes unchecked and the song leaves selected, and the reverse.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v.findViewById(R.id.chkIsSelected);

				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				if(cb.isChecked()) {
					selected.remove(getItem(position));
					if(cb.getParent() != null) {
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
					}
					cb.setChecked(false);
				}
				else if(cb.isChecked() == false) {
					selected.add(getItem(position));
					if(cb.getParent() != null) {
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
					}
					cb.setChecked(true);
				}
			}
		});

		// A recycled row still shows the previous song's check state, so it is reset here from
		// selected.
		if(selected.contains(getItem(position))) {
			chkTemp.setChecked(true);
			if(chkTemp.getParent() != null) {
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item_selected);
			}
		}
		else {
			chkTemp.setChecked(false);
			if(chkTemp.getParent() != null) {
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item);
			}
		}
		return v;
	}//getView()

	/*****************************
	 * Filers on the song title
	 *******************************/
	private class SongFilter extends Filter {
		/**
		 * An empty or null constraint returns originalItems itself; otherwise a song is kept when
		 * its lowercased title starts with the lowercased text, e.g. "ab" keeps "Abba Gold" but
		 * not "Cab Ride".
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// if the filter text is null or length is 0 (clear filter was pressed)
			if (constraint == null || constraint.length() == 0) {
				//show all songs
				results.values = originalItems;
				results.count = originalItems.size();

			}
			else {

				String prefixString = constraint.toString().toLowerCase();
				ArrayList<Song> filteredSongs = new ArrayList<Song>();
				ArrayList<Song> localSongs = new ArrayList<Song>();
				localSongs.addAll(originalItems);
				Song song;
				String songName;

				for(int i=0; i < localSongs.size(); i++) {
					song = localSongs.get(i);
					songName = song.songName.toLowerCase();
					if(songName.startsWith(prefixString)) {
						filteredSongs.add(song);
					}
				}

				results.values = filteredSongs;
				results.count = filteredSongs.size();
			}

			return results;
		}

		/**
		 * Empties the adapter's list and adds back each result. An empty constraint yields
		 * originalItems itself, which clear leaves intact because it empties only the adapter's
		 * list.
		 */
		protected void publishResults(CharSequence constraint, FilterResults results) {

			ArrayList<Song> localSongs;
			localSongs = (ArrayList<Song>) results.values;
			notifyDataSetChanged();
			clear();

			if(localSongs != null){
				Iterator<Song> itr = localSongs.iterator();
				Song s;
				if(itr != null) {
					while(itr.hasNext()) {
						s = itr.next();
						add(s);
					}
				}
			}
		}
	}//Songfilter

	/********************************
	 * Filter on the song artist
	 ********************************/
	private class ArtistFilter extends Filter {
		/**
		 * Same scheme as SongFilter, but the prefix is tested against the lowercased artist.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// if the filter text is null or length is 0 (clear filter was pressed)
			if (constraint == null || constraint.length() == 0) {
				//show all songs
				results.values = originalItems;
				results.count = originalItems.size();
			}
			else {

				String prefixString = constraint.toString().toLowerCase();
				ArrayList<Song> filteredSongs = new ArrayList<Song>();
				ArrayList<Song> localSongs = new ArrayList<Song>();
				localSongs.addAll(originalItems);
				String songName;

				for(Song song : localSongs) {
					songName = song.artist.toLowerCase();
					if(songName.startsWith(prefixString)) {
						filteredSongs.add(song);
					}
				}

				results.values = filteredSongs;
				results.count = filteredSongs.size();
			}

			return results;
		}

		/**
		 * Replaces the adapter's contents with the matching songs, as in SongFilter.
		 */
		protected void publishResults(CharSequence constraint, FilterResults results) {

			ArrayList<Song> localSongs;
			localSongs = (ArrayList<Song>) results.values;
			notifyDataSetChanged();
			clear();

			if(localSongs != null){
				Iterator<Song> itr = localSongs.iterator();
				Song s;
				if(itr != null) {
					while(itr.hasNext()) {
						s = itr.next();
						add(s);
					}
				}
			}
		}
	}//ArtistFilter
}//adapter
