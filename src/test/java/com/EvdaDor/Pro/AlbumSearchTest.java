/*
 * Checks the album list: its rows and thumbnails, the album/artist filter and search box, and the
 * Edit button. It also covers the cases of no selection and of a media store that fails. The setup
 * makes two MP3s of one album and one of another, and gives art to only one file of the first
 * album. The last test drives AlbumArrayAdapter's Filter directly to pin down prefix matching that
 * ignores case.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class AlbumSearchTest extends Screens {
	private File wave, tide, peak;

	@Before
	public void albums() throws Exception {
		tide = mp3(music, "1.mp3", "TITLE", "Tide", "ARTIST", "Zoe", "ALBUM", "Sea");
		wave = mp3(music, "2.mp3", "TITLE", "Wave", "ARTIST", "Zoe", "ALBUM", "Sea");
		peak = mp3(music, "3.mp3", "TITLE", "Peak", "ARTIST", "Max", "ALBUM", "Alps");
		embedArt(tide, 0x2060C0);
	}

	@Test
	public void listsAlbumsWithTheirArtAndEditSendsEverySongOfTheSelection() throws Exception {
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		// Rows come sorted by album title, and only the album with embedded art gets a thumbnail;
		// the thumbnail arrives after the list, hence the wait.
		assertRows(albums, R.id.txtlstAlbumTitle, "Alps", "Sea");
		ImageView alps = (ImageView) row(albums, 0).findViewById(R.id.albumImage);
		ImageView sea = (ImageView) row(albums, 1).findViewById(R.id.albumImage);
		idle(() -> bitmap(sea) != null);
		assertNotNull(bitmap(sea));
		assertNull(bitmap(alps));

		((Spinner) albums.findViewById(R.id.filterSpin)).setSelection(1);
		assertRows(albums, R.id.txtlstArtist, "Max", "Zoe");
		((EditText) albums.findViewById(R.id.search_box)).setText("z");
		assertRows(albums, R.id.txtlstAlbumTitle, "Sea");

		row(albums, 0).performClick();
		albums.findViewById(R.id.btnEditAlbums).performClick();
		// Editing an album sends the path of every song in it, here the two files of that album in
		// file order.
		assertEquals(Arrays.asList(tide.getPath(), wave.getPath()),
				shadowOf(albums).getNextStartedActivity().getStringArrayListExtra("songLocList"));
	}

	@Test
	public void editWithoutSelectionToastsAndNoMediaStoreShowsScannerBroken() throws Exception {
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		albums.findViewById(R.id.btnEditAlbums).performClick();
		assertEquals("Select an Album", ShadowToast.getTextOfLatestToast());

		row(albums, 0).performClick();
		// Registering a null provider for the media authority makes queries fail, so Edit toasts
		// and a later refresh of the list shows the scannerBroken dialog.
		ShadowContentResolver.registerProviderInternal("media", null);
		albums.findViewById(R.id.btnEditAlbums).performClick();
		assertEquals("Songs could not be loaded", ShadowToast.getTextOfLatestToast());
		((Spinner) albums.findViewById(R.id.filterSpin)).setSelection(1);
		idle();
		assertErrorClosesScreen(albums, R.string.scannerBroken);

		// A fresh album screen meets the same error as soon as it opens.
		albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		assertErrorClosesScreen(albums, R.string.scannerBroken);
		// The scan is asked of the media scanner: the mounted broadcast is the system's alone.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(music.getAbsolutePath()));
		assertTrue(shadowOf(albums.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void filtersMatchTheStartOfAlbumOrArtistIgnoringCase() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The titles and artists are chosen so the two filters differ: "SEA" begins two titles in
		// some case but not Deep Sea, while "Sea" begins only the artist seal.
		ArrayList<Album> list = new ArrayList<Album>(Arrays.asList(new Album("Sea Glass", 1, "Nina"),
				new Album("Deep Sea", 2, "seal"), new Album("seaside", 3, "Abe")));
		AlbumArrayAdapter adapter = new AlbumArrayAdapter(c, list,
				(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE), new EditText(c), null);
		filter(adapter.getFilter(), "SEA");
		assertEquals(Arrays.asList("Sea Glass", "seaside"), titles(adapter));
		adapter.setFilterToArtist();
		filter(adapter.getFilter(), "Sea");
		assertEquals(Arrays.asList("Deep Sea"), titles(adapter));
		// An empty filter text brings back every album in its original order.
		filter(adapter.getFilter(), "");
		assertEquals(Arrays.asList("Sea Glass", "Deep Sea", "seaside"), titles(adapter));
	}

	/**
	 * Album titles in the adapter's current filtered order.
	 */
	private static ArrayList<String> titles(AlbumArrayAdapter adapter) {
		ArrayList<String> titles = new ArrayList<String>();
		for(int i = 0; i < adapter.getCount(); i++) {
			titles.add(adapter.getItem(i).albumTitle);
		}
		return titles;
	}
}
