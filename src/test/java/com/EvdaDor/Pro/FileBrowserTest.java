/*
 * Tests the file browser screen and the row ordering it relies on. The first test builds folders
 * and files in the music folder and checks the listing, opening a folder, going Back, selecting by
 * checkbox and by row, and Cancel. The others cover a folder that no longer exists and the
 * comparator pair used for sorting.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FileBrowserTest extends Screens {

	@Test
	public void listsFoldersThenAudioFilesOpensFoldersAndEditsTheSelection() throws Exception {
		for(String name : new String[] { "Rock", "jazz" }) {
			new File(music, name).mkdir();
		}
		for(String name : new String[] { "b.mp3", "A.flac", "c.ogg", "notes.txt", "Rock/d.mp3" }) {
			new File(music, name).createNewFile();
		}
		FindFileBrowser browser = click(start(MP3ditActivity.class, null), R.id.btnFileBrowser);
		// Back comes first, then folders, then audio files, each group by name as Strings compare,
		// so Rock precedes jazz; notes.txt isn't listed and d.mp3 appears only inside Rock.
		assertRows(browser, R.id.txtlstFileFolderTitle, "Back", "Rock", "jazz", "A.flac", "b.mp3", "c.ogg");

		row(browser, 1).performClick();
		assertRows(browser, R.id.txtlstFileFolderTitle, "Back", "d.mp3");
		assertEquals(new File(music, "Rock").getAbsolutePath(),
				((TextView) browser.findViewById(R.id.txtCurrentDirectory)).getText().toString());
		row(browser, 0).performClick();
		assertRows(browser, R.id.txtlstFileFolderTitle, "Back", "Rock", "jazz", "A.flac", "b.mp3", "c.ogg");

		browser.findViewById(R.id.btnEditSelected).performClick();
		assertEquals("Select an Album", ShadowToast.getTextOfLatestToast());
		// Row 5 is c.ogg, ticked by its checkbox, and row 3 is A.flac, selected by a row click;
		// the paths arrive in the order they were selected.
		row(browser, 5).findViewById(R.id.chkIsSelected).performClick();
		row(browser, 3).performClick();
		browser.findViewById(R.id.btnEditSelected).performClick();
		assertEquals(Arrays.asList(new File(music, "c.ogg").getAbsolutePath(), new File(music, "A.flac").getAbsolutePath()),
				shadowOf(browser).getNextStartedActivity().getStringArrayListExtra("songLocList"));

		browser.findViewById(R.id.btnCancel).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void storageThatCannotBeListedShowsOnlyBack() throws Exception {
		// Deleting the music folder leaves nothing to list.
		assertTrue(music.delete());
		FindFileBrowser browser = click(start(MP3ditActivity.class, null), R.id.btnFileBrowser);
		assertRows(browser, R.id.txtlstFileFolderTitle, "Back");
	}

	@Test
	public void foldersComeFirstThenEachGroupByName() {
		List<Vector<Object>> rows = new ArrayList<Vector<Object>>();
		for(Object[] row : new Object[][] { { false, "b" }, { true, "y" }, { false, "a" }, { true, "x" } }) {
			rows.add(new Vector<Object>(Arrays.asList(row)));
		}
		// Column 0 descending puts true before false, and column 1 ascending orders names within
		// each group, giving folders first, each group alphabetical.
		Collections.sort(rows, new GroupComparator(new ColumnComparator(0, false), new ColumnComparator(1, true)));
		assertEquals("[[true, x], [true, y], [false, a], [false, b]]", rows.toString());
	}
}
