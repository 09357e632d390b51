/*
 * Covers the tag editor, opened through the song or album picker or directly with a list of paths,
 * by filling in its fields, pressing Save and reading the tags back from the files. Together the
 * tests fix the rules for editing several files at once: a field shows a value only when every
 * file has the same one, an empty field leaves each file's own value, and a file that can't be
 * read or written is named in a toast while the others are still handled.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class TagEditorTest extends Screens {

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Builds the same songLocList extra the song picker sends, so a test can open the editor on
	 * chosen files without the picker.
	 */
	static MP3ViewData edit(File... files) {
		ArrayList<String> paths = new ArrayList<String>();
		for(File f : files) {
			paths.add(f.getPath());
		}
		return start(MP3ViewData.class, new Intent().putStringArrayListExtra("songLocList", paths));
	}

	@Test
	public void editsOneSongAndTheRefreshedSongListShowsIt() throws Exception {
		File song = mp3(music, "1.mp3", "TITLE", "Tide", "ARTIST", "Zoe", "ALBUM", "Sea", "TRACK", "4",
				"YEAR", "2001", "GENRE", "Jazz", "COMMENT", "calm");
		find_song songs = click(start(MP3ditActivity.class, null), R.id.btnEditSong);
		row(songs, 0).performClick();
		MP3ViewData editor = click(songs, R.id.btnEditSongs);
		String[] shown = { "Tide", "Zoe", "Sea", "4", "2001", "Jazz", "calm" };
		int[] ids = { R.id.txtSongName, R.id.txtArtist, R.id.txtAlbum, R.id.txtSongNumber, R.id.txtReleaseYear, R.id.txtGenre, R.id.txtComment };
		for(int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(editor, ids[i]));
		}
		type(editor, R.id.txtAlbum, "Bay");
		editor.findViewById(R.id.btnSave).performClick();
		assertTrue(editor.isFinishing());
		// Only the typed album changes; the untouched comment keeps calm.
		assertEquals("Bay", read(song, FieldKey.ALBUM));
		assertEquals("calm", read(song, FieldKey.COMMENT));
		// Resuming the song list makes it reload, so its album column shows the new Bay.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(songs);
		assertRows(songs, R.id.lstAlbumName, "Bay");
	}

	@Test
	public void editsAnAlbumOfAnMp3AndAFlacTogether() throws Exception {
		File one = mp3(music, "1.mp3", "TITLE", "Tide", "ARTIST", "Zoe", "ALBUM", "Sea", "YEAR", "2001", "TRACK", "1");
		File two = flac(music, "2.flac", "TITLE", "Wave", "ARTIST", "Zoe", "ALBUM", "Sea", "YEAR", "1999", "TRACK", "2");
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		row(albums, 0).performClick();
		MP3ViewData editor = click(albums, R.id.btnEditAlbums);
		assertEquals("Sea", text(editor, R.id.txtAlbum));
		// Years differ, 2001 against 1999, so the field is empty.
		assertEquals("", text(editor, R.id.txtReleaseYear));
		// Title and track number belong to one song, so the album editor hides them.
		assertEquals(View.GONE, editor.findViewById(R.id.txtSongName).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.txtSongNumber).getVisibility());

		type(editor, R.id.txtArtist, "Ada");
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("Ada", read(one, FieldKey.ARTIST));
		assertEquals("Ada", read(two, FieldKey.ARTIST));
		// Each file keeps its own year, and the FLAC keeps its title, because those fields were
		// empty or hidden.
		assertEquals("2001", read(one, FieldKey.YEAR));
		assertEquals("1999", read(two, FieldKey.YEAR));
		assertEquals("Wave", read(two, FieldKey.TITLE));
	}

	@Test
	public void moreTagsOpensAndClosesItsPanel() throws Exception {
		MP3ViewData editor = edit(mp3(music, "1.mp3", "TITLE", "Tide"));
		// The panel is the year field's parent and starts hidden.
		View panel = (View) editor.findViewById(R.id.txtReleaseYear).getParent();
		assertEquals(View.GONE, panel.getVisibility());
		editor.findViewById(R.id.btnMoreTags).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Runs a second of the main looper after each click, so work the panel posts while showing
		// or hiding has finished before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.findViewById(R.id.btnMoreTags).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void unreadableFilesAreNamedAndLeftOut() throws Exception {
		File broken = new File(music, "broken.mp3");
		// An empty file, which has no tags to read.
		new FileOutputStream(broken).close();
		MP3ViewData editor = edit(broken, mp3(music, "1.mp3", "ARTIST", "Zoe"));
		// The unreadable path follows the message on its own line, and the editor still loads the
		// other file, showing Zoe.
		assertEquals(editor.getString(R.string.BrokenTags) + "\n" + broken.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals("Zoe", text(editor, R.id.txtArtist));

		editor = edit(broken);
		// With no readable file, the editor reports NoSongsLoaded and closes.
		assertErrorClosesScreen(editor, R.string.NoSongsLoaded);
	}

	@Test
	public void anUnwritableFileIsNamedAndTheOthersAreSaved() throws Exception {
		File one = mp3(music, "1.mp3", "ARTIST", "Zoe");
		File two = mp3(music, "2.mp3", "ARTIST", "Zoe");
		MP3ViewData editor = edit(one, two);
		// Deleted after the editor has read it, so only its save fails.
		assertTrue(one.delete());
		type(editor, R.id.txtArtist, "Ada");
		editor.findViewById(R.id.btnSave).performClick();
		// The failed path follows the ReadOnly text on a new line, and the other file is still
		// written.
		assertEquals(editor.getString(R.string.ReadOnly) + "\n" + one.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals("Ada", read(two, FieldKey.ARTIST));
		// Only the file that was saved is handed to the media scanner.
		assertEquals(Arrays.asList(two.getPath()), new ArrayList<String>(ShadowMediaScannerConnection.getSavedPaths()));
		// The editor closes even though one file failed.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void fieldsShowOnlySharedValuesAndEmptyFieldsKeepEachFilesOwn() throws Exception {
		File a = mp3(music, "a.mp3", "ARTIST", "Zoe", "GENRE", "Jazz", "COMMENT", "x");
		File b = mp3(music, "b.mp3", "ARTIST", "Zoe", "GENRE", "Jazz");
		File c = mp3(music, "c.mp3", "ARTIST", "Ada", "GENRE", "Jazz", "COMMENT", "x");
		MP3ViewData editor = edit(a, b, c);
		// Artist differs between files and b has no comment, so both fields are empty; all three
		// have Jazz, so genre shows it.
		assertEquals("", text(editor, R.id.txtArtist));
		assertEquals("Jazz", text(editor, R.id.txtGenre));
		assertEquals("", text(editor, R.id.txtComment));

		// Clearing Genre does not erase it, because an empty field keeps each file's own value, as
		// Artist shows with Zoe, Zoe, Ada; the typed y reaches all three comments, including b's.
		type(editor, R.id.txtGenre, "");
		type(editor, R.id.txtComment, "y");
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals(Arrays.asList("Zoe", "Zoe", "Ada"), Arrays.asList(read(a, FieldKey.ARTIST), read(b, FieldKey.ARTIST), read(c, FieldKey.ARTIST)));
		assertEquals(Arrays.asList("Jazz", "Jazz", "Jazz"), Arrays.asList(read(a, FieldKey.GENRE), read(b, FieldKey.GENRE), read(c, FieldKey.GENRE)));
		assertEquals(Arrays.asList("y", "y", "y"), Arrays.asList(read(a, FieldKey.COMMENT), read(b, FieldKey.COMMENT), read(c, FieldKey.COMMENT)));
	}
}
