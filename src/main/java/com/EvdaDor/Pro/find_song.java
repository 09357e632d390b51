package com.EvdaDor.Pro;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/********************************
 * Purpose: Handle the functinality 
 * 			and layout of find_song.xml
 * 			and search capabilities
 ********************************/
public class find_song extends ListActivity {

	//holds available songs
	private ArrayList<Song> songs = new ArrayList<Song>();

	//database item used for retreiving information about the available songs
	private Cursor musicCursor;

	//Setup the adapter for the list view
	private SongArrayAdapter songList;

	private ProgressDialog dialog;

	//Holds reference to the search box
	private EditText filterText = null;

	private ImageButton adButton = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_song);

		// filterText is still null here, so this first adapter gets a null search box. onResume
		// builds another adapter with the real one.
		refreshSongList();

		Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
		
		filterSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int pos, long id) {
				EditText et = (EditText) findViewById(R.id.search_box);
				et.setText("");
				//Hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				// Positions match setupGetFilter: 0 is title, 1 is artist. Clearing the text above
				// fires the watcher on the old adapter, before the refresh replaces it.
				if(pos == 0) {
					refreshSongList();
					songList.setFilterToSong();
				}
				else if(pos == 1) {
					refreshSongList();
					songList.setFilterToArtist();
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//retrieve search box from layout
		filterText = (EditText) findViewById(R.id.search_box);
		//apply filter to search box
		filterText.addTextChangedListener(filterTextWatcher);

		Button btnEditSongs = (Button) findViewById(R.id.btnEditSongs);
		btnEditSongs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickEdit();
			}

		});
		Button btnCancelSongs = (Button) findViewById(R.id.cancelSongs);
		btnCancelSongs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

	}//Oncreate


	/*
	 * Tries to open the first selected file for writing.
	 * 
	 * If that works the selected songs are sent to the view screen,
	 * otherwise an error dialog is shown
	 */
	private void backgroundEdit() {
		// Only the first selected file is opened read-write as a check before every song is sent
		// on. onClickEdit guarantees selected is not empty.
		try {
			new RandomAccessFile(songList.selected.get(0).directory, "rw").close();
			manyItems();
		} catch(IOException e) {
			LayoutInflater factory = LayoutInflater.from(this);

			View textEntryView = factory.inflate(R.layout.read_error_dialog, null);
			if(textEntryView != null) {
				TextView tv = (TextView)textEntryView.findViewById(R.id.lblAlertText);
				tv.setText(this.getApplicationContext().getString(R.string.ogg));
			}
			new AlertDialog.Builder(find_song.this)
			.setTitle("Error")
			.setIcon(android.R.drawable.ic_delete)
			.setView(textEntryView)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				// Dismissing the error closes this screen.
				public void onClick (DialogInterface dialog, int whichButton){
					finish();
				}
			}
			)
			.create()
			.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Remove search box watcher
		filterText.removeTextChangedListener(filterTextWatcher);
	}

	/**
	 * This runs after onCreate too, so the list is built twice on first start. Clearing the text
	 * also drives the filter back to all songs.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		//Remove the dialog if one is showing
		if(dialog != null) {
			dialog.dismiss();
			this.dialog = null;
		}
		//clear the search box
		filterText.setText("");
		//update song list
		refreshSongList();
	}//OnResume

	/********************************
	 * Refreshes song list, while maintaining 
	 * visible index
	 *******************************/
	public void refreshSongList() {
		// Finds the lowest index in the old originalItems among the selected songs. It stays -1
		// when nothing is selected or there is no adapter yet.
		int firstItem = -1;
		if(this.getListAdapter() != null) {

			Iterator<Song> itr = ((SongArrayAdapter)this.getListAdapter()).selected.iterator();
			while(itr.hasNext()) {
				Song s = itr.next();
				int sIndex = ((SongArrayAdapter)this.getListAdapter()).originalItems.indexOf(s);
				if(firstItem == -1) {
					firstItem = sIndex;
				}
				else if(sIndex < firstItem) {
					firstItem = sIndex;
				}
			}
		}

		// The cursor of the last query is released; its rows are already copied into songs.
		if(musicCursor != null) {
			stopManagingCursor(musicCursor);
			musicCursor.close();
		}
		// Position 0 sorts by title; any other position sorts by artist.
		Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
		if(filterSpin.getSelectedItemPosition() == 0) {
			getAllSongs();
		}
		else {
			getAllSongsArtistSort();
		}
		//create new list adapter using all songs
		songList=(new SongArrayAdapter(this,R.layout.song_item,
				songs, (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE), filterText));
		//set adapter for activity
		this.setListAdapter(songList);
		// The old index is used in the new list, so it lands on the same song only if the query
		// order is unchanged. The new adapter starts with an empty selection.
		this.getListView().setSelection(firstItem);

	}//refreshSongList()

	// Purpose: Send selected song list to viewing screen
	protected void manyItems() {
		//Launch Song view screen
		Intent intent = new Intent(this, MP3ViewData.class);
		//create iterator for selected song array
		Iterator<Song> itr = songList.selected.iterator();
		Song s;

		// Paths are passed in selection order under "songLocList".
		ArrayList<String> locList = new ArrayList<String>();
		//iterate through all selected song objects
		while(itr.hasNext()) {
			s = itr.next();
			//Add song directory to list of locations
			locList.add(s.directory);
		}
		//add list of selected songs to activity
		intent.putStringArrayListExtra("songLocList", locList);
		//run the view screen
		startActivity(intent);
	}//manyItems()

	/********************************
	 * Retreive all the songs availabe on the sd card of the device
	 * 
	 * Sorts by song title
	 *******************************/
	private void getAllSongs() {
		//Query the external storage Uri
		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		//Query Song Name, Artist, location and Album
		//Only for music
		String[] proj = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM
		};
		//Where we are only looking for music files
		String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";

		//Gather all the music files
		musicCursor =  managedQuery(musicUri, proj, where, null,
				MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
		// No cursor: the media store can't be queried, and songs keeps its previous contents.
		if(musicCursor == null) {
			return;
		}

		//Move to the first item
		musicCursor.moveToFirst();
		//Number of songs in the cursor
		int numSongs = musicCursor.getCount();
		//set all song ojbcts
		songs = new ArrayList<Song>();
		// With zero rows, moveToFirst fails and the loop never runs, leaving songs empty.
		// musicCursor is replaced on every call.
		for(int i=0; i < numSongs; i++) {
			String songTitle = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			String songArtist = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String songDir = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			String albumName = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

			songs.add(new Song(songTitle, songDir, songArtist, albumName));
			musicCursor.moveToNext();
		}

	}//getAllSongs

	/********************************
	 * Get all the songs available, and sort them by artist
	 *******************************/
	private void getAllSongsArtistSort() {
		Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		//add query to the Uri
		String[] proj = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ALBUM
		};

		String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";

		musicCursor =  managedQuery(musicUri, proj, where, null,
				MediaStore.Audio.Media.ARTIST + " COLLATE LOCALIZED ASC");
		if(musicCursor == null) {
			return;
		}


		musicCursor.moveToFirst();
		int numSongs = musicCursor.getCount();
		//Add each song into a song ojbect and then into the arraylist songs
		songs = new ArrayList<Song>();
		// Same row-to-Song copy as getAllSongs, with rows sorted by artist.
		for(int i=0; i < numSongs; i++) {
			String songTitle = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			String songArtist = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String songDir = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			String albumName = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

			songs.add(new Song(songTitle, songDir, songArtist, albumName));
			musicCursor.moveToNext();
		}

	}//getAllSongsArtist

	//The watcher
	//Purpose: Apply the filter text when the search box text changes
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// songList is replaced on each refresh, so the filter type is picked from the spinner for
		// every new adapter. filter() delivers results later, not before this returns.
		public void afterTextChanged(Editable s) {
			Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
			songList.setupGetFilter(filterSpin);
			songList.getFilter().filter(s);
		}

	};

	private void onClickEdit() {
		if(songList.selected.size() >= 1) {
			backgroundEdit();
		}
		else {
			Toast t = Toast.makeText(find_song.this, "Select a Song", Toast.LENGTH_SHORT);
			t.show();
		}
	}

}//find_song
