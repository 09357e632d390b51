/*
 * Lets the user pick albums from the device media store and opens MP3ViewData with the file paths
 * of every song in them. refreshAlbumList queries one row per album, sorted by album or by artist
 * as the spinner says. It then builds a new AlbumArrayAdapter over the result and scrolls back to
 * the first album that was selected before. Both the search box and the spinner drive the
 * adapter's filter. Edit gathers each selected album's songs through getAllSongs, checks that each
 * file is writable, and sends the paths as the "songLocList" extra. Every query shares
 * musicCursor, so the previous cursor is released before a new query replaces it.
 */
package com.EvdaDor.Pro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FindAlbum extends ListActivity {

	private Cursor musicCursor;
	/**
	 * Albums from the last successful album query, which the adapter is built over; a failed query
	 * leaves it unchanged, and the constructor starts it empty so the first adapter always has a
	 * list.
	 */
	private ArrayList<Album> albums;
	/**
	 * Replaced by a new adapter on every refresh; it holds the selection and the filter mode, so
	 * anything set on the old one is lost.
	 */
	private AlbumArrayAdapter albumList;
	private EditText filterText;
	private ProgressDialog dialog;

	public FindAlbum() {
		super();
		albums = new ArrayList<Album>();
	}

	/**
	 * The empty callbacks are required by TextWatcher; filtering happens only once the edit is
	 * done.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// The spinner is read again on each change so that the filter matches album or artist
			// names according to the current choice before it runs on the typed text.
			Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
			albumList.setupGetFilter(filterSpin);
			albumList.getFilter().filter(s);
		}
	};
	private ImageButton adButton = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The album thumbnails load through the ImageLoader, which keeps its first configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		setContentView(R.layout.find_album);

		// Position 0 means album order and album filtering, position 1 artist; choosing either
		// clears the search box and hides the keyboard before the list is rebuilt.
		Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
		filterSpin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						EditText et = (EditText) findViewById(R.id.search_box);
						et.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
						// The list is refreshed before the filter mode is set because
						// refreshAlbumList replaces albumList, and a mode set on the old adapter
						// would be lost.
						if (pos == 0) {
							refreshAlbumList();
							albumList.setFilterToAlbum();
						} else if (pos == 1) {
							refreshAlbumList();
							albumList.setFilterToArtist();
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		Button btnEditAlbums = (Button) findViewById(R.id.btnEditAlbums);
		btnEditAlbums.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickEdit();
			}

		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		// albumList is still null on a fresh create, so the list is loaded here; onResume, which
		// runs next, loads it once more.
		if (albumList == null) {
			refreshAlbumList();
		}

	}

	/**
	 * Pins the current orientation before an error dialog, so that rotating does not recreate the
	 * activity while the dialog is showing.
	 */
	private void lockOrientation() {
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected void onClickEdit() {

		// At least one album must be selected; with none, a toast asks for one and nothing opens.
		if (albumList.selected.size() >= 1) {
			backgroundEdit();
		} else {
			Toast t = Toast.makeText(this, "Select an Album",
					Toast.LENGTH_SHORT);
			t.show();
		}

	}

	protected void backgroundEdit() {
		manyItems();

	}

	protected void onDestroy() {
		super.onDestroy();
		// The adapter's bitmaps are freed when the screen is destroyed.
		albumList.recycleBitmaps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
		// Any leftover progress dialog is closed so it does not stay over the reloaded list.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The watcher is detached while the box is cleared, so that clearing does not run a
		// filter, and is attached again so typing filters the new adapter.
		filterText.removeTextChangedListener(filterTextWatcher);
		refreshAlbumList();
		filterText.setText("");
		filterText.addTextChangedListener(filterTextWatcher);

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void manyItems() {
		Intent intent;
		try {
			intent = new Intent(FindAlbum.this, MP3ViewData.class);

			ArrayList<String> locList = new ArrayList<String>();

			for (Album a : albumList.selected) {
				ArrayList<Song> songs = getAllSongs(a);

				for (Song s : songs) {
					File f = new File(s.directory);
					// Starts false so that, below Gingerbread, any file that cannot be written
					// takes the failure path.
					boolean canWrite = false;
					if (!f.canWrite()) {
						Log.i("FindAlbum", "canWriteFirst: " + canWrite);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							canWrite = f.setWritable(true);
							Log.i("FindAlbum", "canWrite: " + canWrite);
						}
						if (!canWrite) {
							Log.i("FindAlbum", "canWrite: " + canWrite);
							throw new FileNotFoundException();
						}
					} else {
						Log.i("FindAlbum", "canWrite: true");
					}
					// Writable paths are added in album order, then in title order within each
					// album.
					locList.add(s.directory);
				}
			}

			// If no paths were collected at all, nothing is opened.
			if (locList.size() == 0) {
				Toast.makeText(FindAlbum.this, "Songs could not be loaded", Toast.LENGTH_LONG).show();
			} else {
				intent.putStringArrayListExtra("songLocList", locList);
				startActivity(intent);
			}
		} catch (FileNotFoundException e) {
			lockOrientation();
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.read_error_dialog, null);
			if (textEntryView != null) {
				TextView lblAlert = (TextView) textEntryView
						.findViewById(R.id.lblAlertText);
				lblAlert.setText(getApplicationContext().getString(
						R.string.ogg));
			}
			AlertDialog alert = new AlertDialog.Builder(FindAlbum.this)
					.setTitle("Error")
					.setIcon(android.R.drawable.ic_delete)
					.setView(textEntryView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
			alert.show();
		}

	}

	/**
	 * Returns the music rows of one album, sorted by title with locale collation. The cursor is
	 * managed by the activity, and released when the next query replaces it.
	 */
	private ArrayList<Song> getAllSongs(Album album) {
		ArrayList<Song> thisAlbumsSongs;
		Uri allSongsUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Keeps only music rows whose album id equals this album's numeric id, which is
		// concatenated straight into the selection.
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC
				+ " != 0" + " AND "
				+ android.provider.MediaStore.Audio.Media.ALBUM_ID + " == "
				+ album.albumID;
		String sortOrder = android.provider.MediaStore.Audio.Media.TITLE
				+ " COLLATE LOCALIZED ASC";
		String[] proj = { android.provider.MediaStore.Audio.Media._ID,

		android.provider.MediaStore.Audio.Media.TITLE,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.ALBUM,

		};
		// The last query's cursor is released first, because musicCursor is about to be
		// overwritten.
		releaseCursor();
		musicCursor = managedQuery(allSongsUri, proj, selection, null,
				sortOrder);
		// No cursor gives no songs, so Edit tells the user that the songs could not be loaded.
		if (musicCursor == null) {
			return new ArrayList<Song>();
		}

		// Each of count rows is read from the current position before the cursor advances; 0 rows
		// give an empty list. getColumnIndexOrThrow throws if a column is not in proj.
		musicCursor.moveToFirst();
		int count = musicCursor.getCount();
		thisAlbumsSongs = new ArrayList<Song>();
		for (int i = 0; i < count; i++) {
			String songName = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE));
			String artistName = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));
			String fullPath = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA));
			String albumName = musicCursor.getString(musicCursor
					.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM));

			thisAlbumsSongs.add(new Song(songName, fullPath, artistName,
					albumName));
			musicCursor.moveToNext();
		}
		return thisAlbumsSongs;
	}

	/**
	 * Stops managing and closes the cursor of the last query, whose rows are already copied out.
	 */
	private void releaseCursor() {
		if (musicCursor != null) {
			stopManagingCursor(musicCursor);
			musicCursor.close();
		}
	}

	/**
	 * First finds the smallest index, in the old adapter's originalItems, among the selected
	 * albums, so the rebuilt list opens at the first selected album. Example: selections at
	 * indexes 7 and 3 give 3; with no adapter or no selection it stays -1.
	 */
	private void refreshAlbumList() {
		int firstItem = -1;
		if (getListAdapter() != null) {
			for (Album a : ((AlbumArrayAdapter) getListAdapter()).selected) {
				int sIndex = ((AlbumArrayAdapter) getListAdapter()).originalItems
						.indexOf(a);
				if (firstItem == -1) {
					firstItem = sIndex;
				} else if (sIndex < firstItem) {
					firstItem = sIndex;
				}
			}
		}
		Spinner filterSpin = (Spinner) findViewById(R.id.filterSpin);
		// Releasing here covers both album queries, which assign musicCursor without releasing it
		// themselves.
		releaseCursor();
		if (filterSpin.getSelectedItemPosition() == 0) {
			getAllAlbums();
		} else {
			getAllAlbumsArtistSort();
		}

		// Built over whichever list the query left in albums, including the previous one if the
		// album query failed.
		albumList = new AlbumArrayAdapter(this, albums,
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), filterText, this);
		setListAdapter(albumList);
		getListView().setSelection(firstItem);
	}

	private void getAllAlbumsArtistSort() {
		Uri allAlbumsUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = android.provider.MediaStore.Audio.Media.ARTIST
				+ " COLLATE LOCALIZED ASC";
		String[] proj = { android.provider.MediaStore.Audio.Media.ALBUM_ID,
				android.provider.MediaStore.Audio.Media.ALBUM,
				android.provider.MediaStore.Audio.Media.ARTIST

		};
		// The selection is written so that, inside the parentheses the provider puts around it, it
		// reads as music rows grouped by album_id. That gives one row per album, carrying one of
		// its artist names, sorted by artist.
		musicCursor = managedQuery(allAlbumsUri, proj,
				"is_music!= 0) GROUP BY (album_id", null, sortOrder);
		// With no cursor the album query is made instead; when it fails too, it shows the error.
		if (musicCursor == null) {
			getAllAlbums();
			return;
		}

		musicCursor.moveToFirst();
		int count = musicCursor.getCount();
		// A new list is assigned, not the old one cleared, so the adapter that is showing keeps
		// its items until it is replaced.
		albums = new ArrayList<Album>();
		for (int i = 0; i < count; i++) {
			String albumTitle = musicCursor
					.getString(musicCursor
							.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM));
			long albumId = musicCursor
					.getLong(musicCursor
							.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID));
			String artist = musicCursor
					.getString(musicCursor
							.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));

			albums.add(new Album(albumTitle, albumId, artist));
			musicCursor.moveToNext();
		}
	}

	private void getAllAlbums() {
		Uri allAlbumsUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String sortOrder = android.provider.MediaStore.Audio.Media.ALBUM
				+ " COLLATE LOCALIZED ASC";
		String[] proj = { android.provider.MediaStore.Audio.Media.ALBUM_ID,
				android.provider.MediaStore.Audio.Media.ALBUM,
				android.provider.MediaStore.Audio.Media.ARTIST

		};
		// The same grouped selection as the artist query, one row per album, here in localized
		// album title order.
		musicCursor = managedQuery(allAlbumsUri, proj,
				"is_music!= 0) GROUP BY (album_id", null, sortOrder);

		// A null cursor means the media store could not be queried. The user is told, and the
		// screen closes on Ok. A media scan of external storage is asked for: through the mounted
		// broadcast before KitKat, which protects it, and through the media scanner from then on.
		// albums keeps its previous contents.
		if (musicCursor == null) {
			lockOrientation();
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.read_error_dialog, null);
			if (textEntryView != null) {
				TextView lblAlert = (TextView) textEntryView
						.findViewById(R.id.lblAlertText);
				lblAlert.setText(getString(R.string.scannerBroken));

				lblAlert = (TextView) textEntryView
						.findViewById(R.id.lblAlertTextURL);
				lblAlert.setText("https://forums.motorola.com/posts/cf07acdc3a");
			}
			AlertDialog alert = new AlertDialog.Builder(FindAlbum.this)
					.setTitle("Error")
					.setIcon(android.R.drawable.ic_delete)
					.setView(textEntryView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
			alert.show();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
			} else {
				MediaScannerConnection.scanFile(this, new String[] { Environment
						.getExternalStorageDirectory().getPath() }, null, null);
			}
		} else {
			// Each of the count grouped rows becomes one Album with its title, id and artist, in
			// the cursor's album order.
			musicCursor.moveToFirst();
			int count = musicCursor.getCount();
			albums = new ArrayList<Album>();
			for (int i = 0; i < count; i++) {
				String albumTitle = musicCursor
						.getString(musicCursor
								.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM));
				long albumId = musicCursor
						.getLong(musicCursor
								.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID));
				String artist = musicCursor
						.getString(musicCursor
								.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));

				albums.add(new Album(albumTitle, albumId, artist));
				musicCursor.moveToNext();
			}
		}
	}

}
