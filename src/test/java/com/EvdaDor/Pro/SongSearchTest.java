/*
 * Exercises the song picker opened from the main screen: sorting by title or artist, the search
 * box's prefix filter, selection by row or checkbox, and the list of paths it sends to the editor.
 * One song sits in a subfolder, so it appears only because the whole music tree is listed, and
 * that same song is deleted to make editing fail. The last test drives SongArrayAdapter on its
 * own, without the screen.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class SongSearchTest extends Screens {
	private File night, alpha, blue, candle;

	@Before
	public void songs() throws Exception {
		night = new File(music, "night");
		night.mkdir();
		blue = mp3(night, "1.mp3", "TITLE", "Blue Moon", "ARTIST", "Zed", "ALBUM", "Night");
		alpha = mp3(music, "2.mp3", "TITLE", "Alpha", "ARTIST", "Mira", "ALBUM", "Day");
		candle = mp3(music, "3.mp3", "TITLE", "Candle", "ARTIST", "Abe", "ALBUM", "Day");
	}

	private find_song open() throws Exception {
		return click(start(MP3ditActivity.class, null), R.id.btnEditSong);
	}

	@Test
	public void listsByTitleOrArtistAndFiltersAsYouType() throws Exception {
		find_song songs = open();
		// Title order by default; the album column follows the same rows, giving Night for Blue
		// Moon.
		assertRows(songs, R.id.txtlstSongTitle, "Alpha", "Blue Moon", "Candle");
		assertRows(songs, R.id.lstAlbumName, "Day", "Night", "Day");
		((EditText) songs.findViewById(R.id.search_box)).setText("b");
		// Only Blue Moon starts with b.
		assertRows(songs, R.id.txtlstSongTitle, "Blue Moon");

		((Spinner) songs.findViewById(R.id.filterSpin)).setSelection(1);
		// Spinner position 1 sorts by artist: Abe, Mira, Zed.
		assertRows(songs, R.id.txtlstSongArtist, "Abe", "Mira", "Zed");
		((EditText) songs.findViewById(R.id.search_box)).setText("M");
		// The filter now matches artists, so M keeps Mira's song Alpha; setText has replaced the
		// earlier b.
		assertRows(songs, R.id.txtlstSongTitle, "Alpha");

		songs.findViewById(R.id.cancelSongs).performClick();
		assertTrue(songs.isFinishing());
	}

	@Test
	public void rowsAndCheckboxesSelectInOrderAndEditSendsThePaths() throws Exception {
		find_song songs = open();
		rows(songs, R.id.txtlstSongTitle);
		// Candle is ticked by its checkbox, Alpha by a row click, and Blue Moon is clicked twice,
		// so its second click clears it again.
		row(songs, 2).findViewById(R.id.chkIsSelected).performClick();
		row(songs, 0).performClick();
		row(songs, 1).performClick();
		row(songs, 1).performClick();
		// The row background shows selection: Alpha selected, Blue Moon back to plain.
		assertEquals(R.drawable.list_item_selected, shadowOf(row(songs, 0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_item, shadowOf(row(songs, 1).getBackground()).getCreatedFromResId());

		songs.findViewById(R.id.btnEditSongs).performClick();
		// Paths go out in the order they were chosen, Candle before Alpha, not in list order.
		assertEquals(Arrays.asList(candle.getPath(), alpha.getPath()),
				shadowOf(songs).getNextStartedActivity().getStringArrayListExtra("songLocList"));
	}

	@Test
	public void editNeedsASelectionAndAWritableFirstFile() throws Exception {
		find_song songs = open();
		songs.findViewById(R.id.btnEditSongs).performClick();
		// With nothing selected, Edit only shows this toast.
		assertEquals("Select a Song", ShadowToast.getTextOfLatestToast());

		row(songs, 1).performClick();
		// Blue Moon's file and folder are removed after the song is listed and selected, so they
		// are missing when Edit is pressed.
		assertTrue(blue.delete() && night.delete());
		songs.findViewById(R.id.btnEditSongs).performClick();
		assertErrorClosesScreen(songs, R.string.ogg);
	}

	@Test
	public void noMediaStoreKeepsTheSongsListedInEitherSort() throws Exception {
		find_song songs = open();
		// The media provider is unregistered after loading; the re-sort keeps the loaded rows in
		// title order, while a newly opened screen lists nothing.
		ShadowContentResolver.registerProviderInternal("media", null);
		((Spinner) songs.findViewById(R.id.filterSpin)).setSelection(1);
		assertRows(songs, R.id.txtlstSongTitle, "Alpha", "Blue Moon", "Candle");
		assertEquals(0, open().getListAdapter().getCount());
	}

	@Test
	public void filtersMatchTheStartOfTitleOrArtistIgnoringCase() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ArrayList<Song> list = new ArrayList<Song>(Arrays.asList(new Song("Rock Lobster", "/a", "Zed", "x"),
				new Song("Hard Rock", "/b", "rockers", "x"), new Song("rocket", "/c", "Abe", "x")));
		SongArrayAdapter adapter = new SongArrayAdapter(c, R.layout.song_item, list,
				(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE), new EditText(c));
		// ROCK matches the start of Rock Lobster and rocket, ignoring case; Hard Rock has the word
		// only later.
		filter(adapter.getFilter(), "ROCK");
		assertEquals(Arrays.asList("Rock Lobster", "rocket"), titles(adapter));
		adapter.setFilterToArtist();
		// Against artists, Rock matches the start of rockers, so only Hard Rock stays.
		filter(adapter.getFilter(), "Rock");
		assertEquals(Arrays.asList("Hard Rock"), titles(adapter));
		// An empty filter brings back every song in the original list order.
		filter(adapter.getFilter(), "");
		assertEquals(Arrays.asList("Rock Lobster", "Hard Rock", "rocket"), titles(adapter));
	}

	/**
	 * Collects songName of the adapter's current, filtered items in order.
	 */
	private static ArrayList<String> titles(SongArrayAdapter adapter) {
		ArrayList<String> titles = new ArrayList<String>();
		for(int i = 0; i < adapter.getCount(); i++) {
			titles.add(adapter.getItem(i).songName);
		}
		return titles;
	}
}
