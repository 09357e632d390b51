/*
 * Base class for the screen tests. Each test gets a new temporary music folder that RunApp is told
 * to host. Static helpers start activities, follow a click to the screen it opened, run the main
 * looper or wait for background work, read list rows and check error dialogs. Others write small
 * MP3 and FLAC files and put tags or art into them with jaudiotagger, so the tests need no audio
 * files of their own. Tests call start first, then click from screen to screen.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: a music folder as the device's storage with the media store stand-in over
 * it, test audio made at run time, and the steps a user takes from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public abstract class Screens {
	/**
	 * TemporaryFolder makes a new folder for every test and deletes it afterwards, so files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File music;

	@Before
	public void host() throws IOException {
		// This runs before any subclass's @Before method, so the folder is hosted before those
		// methods write songs into it.
		music = tmp.newFolder("music");
		RunApp.host(music);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume; idling afterwards lets posted
		// work finish before the test looks at it.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return a;
	}

	/** Clicks a view of the screen and starts the screen that the click opened. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T click(Activity a, int id) throws ClassNotFoundException {
		a.findViewById(id).performClick();
		// The new screen is built with the very intent the click started, so it sees the extras
		// the click put in; the caller's T must match that class.
		Intent next = shadowOf(a).getNextStartedActivity();
		return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for work that other threads hand back to it. */
	static void idle(BooleanSupplier done) throws InterruptedException {
		// Waits at most about ten seconds, 1000 rounds of 10 ms, and returns without failing if
		// done never holds, leaving the next assertion to fail.
		for(int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** The texts that the visible rows of the screen's list show in the view textId. */
	static List<String> rows(Activity a, int textId) {
		idle();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<String>();
		// Only laid-out rows are read, so a list longer than the test screen would come back
		// short.
		for(int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Waits for the list to show the texts expected (filters answer from another thread). */
	static void assertRows(Activity a, int textId, String... expected) throws InterruptedException {
		// The rows are polled until they match and then asserted once more, so a timeout fails
		// with the actual rows in its message.
		idle(() -> rows(a, textId).equals(Arrays.asList(expected)));
		assertEquals(Arrays.asList(expected), rows(a, textId));
	}

	static View row(Activity a, int position) {
		return ((ListView) a.findViewById(android.R.id.list)).getChildAt(position);
	}

	/** The latest dialog shows the error text, and its Ok closes the screen. */
	static void assertErrorClosesScreen(Activity a, int text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(text), ((TextView) dialog.findViewById(R.id.lblAlertText)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	/** The picture an ImageView shows, or null. */
	static Bitmap bitmap(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Runs a filter and waits for its results to be published. */
	static void filter(Filter filter, String text) throws InterruptedException {
		boolean[] done = { false };
		// The listener runs when results are published on the main looper, so idle(done) has to
		// keep running that looper until it sets the flag.
		filter.filter(text, count -> done[0] = true);
		idle(() -> done[0]);
	}

	/** A file of silent MPEG frames, tagged with the FieldKey name and value pairs given. */
	static File mp3(File dir, String name, String... tags) throws Exception {
		// The file is twenty copies of one 417-byte frame whose first four bytes hold the header
		// value and whose rest is zero.
		byte[] frame = new byte[417];
		ByteBuffer.wrap(frame).putInt(0xFFFB9064);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		for(int i = 0; i < 20; i++) {
			out.write(frame);
		}
		out.close();
		return tag(f, tags);
	}

	/** A FLAC stream: STREAMINFO (44.1 kHz, 1 s), then a padding block, tagged like mp3. */
	static File flac(File dir, String name, String... tags) throws Exception {
		// The buffer is allocated at its full size, so every byte not put explicitly stays zero.
		ByteBuffer b = ByteBuffer.allocate(4 + 4 + 34 + 4 + 256 + 1000);
		b.put("fLaC".getBytes()).putInt(0x00000022).putShort((short) 4096).putShort((short) 4096);
		b.put(new byte[6]).putLong((44100L << 44) | (1L << 41) | (15L << 36) | 44100L);
		b.put(new byte[16]).putInt(0x81000100);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b.array());
		out.close();
		return tag(f, tags);
	}

	static File tag(File f, String... tags) throws Exception {
		AudioFile af = AudioFileIO.read(f);
		Tag t = af.getTagOrCreateAndSetDefault();
		// tags holds key, value pairs; FieldKey.valueOf turns each key name into its constant, so
		// an odd count or an unknown name throws.
		for(int i = 0; i < tags.length; i += 2) {
			t.setField(FieldKey.valueOf(tags[i]), tags[i + 1]);
		}
		// commit writes the tags into the file before it is returned.
		af.commit();
		return f;
	}

	/** Embeds a small PNG of one colour as the file's art. */
	static byte[] embedArt(File f, int rgb) throws Exception {
		// Only the first pixel is set, so tests can recognise the picture by it; the bytes
		// returned are exactly the ones embedded.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		AudioFile af = AudioFileIO.read(f);
		Artwork art = new Artwork();
		art.setBinaryData(png.toByteArray());
		art.setMimeType("image/png");
		af.getTag().setField(art);
		af.commit();
		return png.toByteArray();
	}

	/**
	 * Reads the file again from disk, so it shows what was committed rather than what a screen
	 * holds in memory.
	 */
	static String read(File f, FieldKey key) throws Exception {
		return AudioFileIO.read(f).getTag().getFirst(key);
	}
}
