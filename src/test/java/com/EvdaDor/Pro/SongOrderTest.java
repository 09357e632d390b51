/*
 * Drives the song order screen with simulated touch drags and checks the rows it shows and the
 * track numbers saved to the files. The album tests open the editor for a three-song album, start
 * the order screen from it, then use answer to pass the order screen's result back to the editor
 * before pressing Save. drag, grabber and tracks are shared helpers for a press-move-release
 * gesture, the drag handle's x and reading track tags back.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SongOrderTest extends Screens {
	private File a, b, c;

	@Before
	public void album() throws Exception {
		// All three share the album Sea and start as tracks 7, 8 and 9, so any renumbering shows
		// as a change from these values.
		a = mp3(music, "1.mp3", "TITLE", "A", "ALBUM", "Sea", "TRACK", "7");
		b = mp3(music, "2.mp3", "TITLE", "B", "ALBUM", "Sea", "TRACK", "8");
		c = mp3(music, "3.mp3", "TITLE", "C", "ALBUM", "Sea", "TRACK", "9");
	}

	/**
	 * Takes the first album row, which is Sea because these tests create no other album, and
	 * returns the editor opened for it.
	 */
	private MP3ViewData editAlbum() throws Exception {
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		row(albums, 0).performClick();
		return click(albums, R.id.btnEditAlbums);
	}

	/** Presses at x in the row from, moves by dx to the middle of the row to, and releases. */
	static void drag(SongOrder order, float x, int from, float dx, int to) {
		View list = order.getListView();
		// Aims at each row's vertical middle, so the press and the release fall inside the
		// intended rows whatever their heights.
		float y0 = row(order, from).getTop() + row(order, from).getHeight() / 2f;
		float y1 = row(order, to).getTop() + row(order, to).getHeight() / 2f;
		// Down, one move and up at times 0, 10 and 20 ms; x changes only by dx, the sideways slide
		// the tests use to tell a drop from a removal.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y1, 0));
		idle();
	}

	static float grabber(SongOrder order) {
		// Halfway from the row's left edge to the icon's right edge, so the press lands on the
		// drag icon.
		return row(order, 0).findViewById(R.id.icon).getRight() / 2f;
	}

	static List<String> tracks(File... files) throws Exception {
		List<String> tracks = new ArrayList<String>();
		for(File f : files) {
			tracks.add(read(f, FieldKey.TRACK));
		}
		return tracks;
	}

	/** Returns what SongOrder answered to the editor, as the platform would. */
	static void answer(MP3ViewData editor, SongOrder order) {
		// Robolectric only records the request, so the order screen's result code and intent are
		// handed to the editor here.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(request.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
	}

	@Test
	public void dragAndSlideSetTheTrackOrderAndRemovedSongsKeepTheirs() throws Exception {
		MP3ViewData editor = editAlbum();
		SongOrder order = click(editor, R.id.btnSongOrder);
		assertEquals(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), rows(order, R.id.label));
		// Dragging row 0 straight down to row 2 moves a to the end, so a,b,c becomes b,c,a.
		drag(order, grabber(order), 0, 0, 2);
		assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()), rows(order, R.id.label));
		// A slide of 0.6 of the list width on the top row, now b, removes it instead of moving it,
		// leaving c,a.
		drag(order, grabber(order), 0, order.getListView().getWidth() * 0.6f, 0);
		assertEquals(Arrays.asList(c.getPath(), a.getPath()), rows(order, R.id.label));

		order.findViewById(R.id.reorderEdit).performClick();
		answer(editor, order);
		editor.findViewById(R.id.btnSave).performClick();
		// Remaining songs are numbered by their new position, c as 1 and a as 2, while the removed
		// b keeps its old 8.
		assertEquals(Arrays.asList("2", "8", "1"), tracks(a, b, c));
	}

	@Test
	public void cancelLeavesTheTracksAsTheyWere() throws Exception {
		MP3ViewData editor = editAlbum();
		SongOrder order = click(editor, R.id.btnSongOrder);
		drag(order, grabber(order), 0, 0, 2);
		order.findViewById(R.id.reorderCancel).performClick();
		answer(editor, order);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(order).getResultCode());
		editor.findViewById(R.id.btnSave).performClick();
		// The drag made before Cancel is discarded, so Save writes back the original 7, 8 and 9.
		assertEquals(Arrays.asList("7", "8", "9"), tracks(a, b, c));
	}

	@Test
	public void onlyTheGrabberDragsAndAShortSlideDropsInsteadOfRemoving() {
		ArrayList<String> songs = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		// Started directly with plain strings, so the rows show these strings instead of file
		// paths.
		SongOrder order = start(SongOrder.class, new Intent().putStringArrayListExtra("songList", songs));
		// 5 px inside the label's left edge, away from the drag icon.
		float label = row(order, 0).findViewById(R.id.label).getLeft() + 5;
		drag(order, label, 0, 0, 2);
		assertEquals(Arrays.asList("a", "b", "c"), rows(order, R.id.label));
		// A 0.4-width slide, less than the 0.6 that removes, still moves: a drops onto row 1,
		// giving b,a,c.
		drag(order, grabber(order), 0, order.getListView().getWidth() * 0.4f, 1);
		assertEquals(Arrays.asList("b", "a", "c"), rows(order, R.id.label));
	}
}
