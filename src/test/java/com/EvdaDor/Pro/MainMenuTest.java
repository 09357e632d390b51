/*
 * Tests the start screen. It checks that each button opens its screen and the rate button opens a
 * store page, that the dialog about unmounted storage appears, and that the help screen shows its
 * text and closes with Back.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MainMenuTest extends Screens {

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		MP3ditActivity main = start(MP3ditActivity.class, null);
		assertNotNull(((ImageView) main.findViewById(R.id.iconStart)).getDrawable());
		assertTrue(click(main, R.id.btnEditSong) instanceof find_song);
		assertTrue(click(main, R.id.btnEditAlbum) instanceof FindAlbum);
		assertTrue(click(main, R.id.btnFileBrowser) instanceof FindFileBrowser);
		assertTrue(click(main, R.id.btnBroken) instanceof HelpActivity);
		main.findViewById(R.id.btnRate).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.EvdaDor.Pro", rate.getDataString());
	}

	@Test
	public void unmountedStorageWarnsAndLocksOrientationUntilOk() {
		// A storage state other than mounted makes the start screen warn with the Mounted text and
		// hold portrait while the dialog is open; Ok returns the orientation to the sensor.
		ShadowEnvironment.setExternalStorageState("removed");
		MP3ditActivity main = start(MP3ditActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = (TextView) dialog.findViewById(R.id.lblAlertText);
		assertEquals(main.getString(R.string.Mounted), text.getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
	}

	@Test
	public void helpShowsItsTextAndBackClosesIt() throws Exception {
		// The help screen is reached through btnBroken.
		HelpActivity help = click(start(MP3ditActivity.class, null), R.id.btnBroken);
		assertEquals(help.getString(R.string.Help2), ((TextView) help.findViewById(R.id.textView2)).getText().toString());
		help.findViewById(R.id.btnBack).performClick();
		assertTrue(help.isFinishing());
	}
}
