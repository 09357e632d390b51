/*
 * Runs the app once under Robolectric on a 400 by 800 dp screen: host and imageSearch set up
 * storage, the media provider and the image search setting, then start draws the main window into
 * a PNG and prints every shown text, depth-first.
 */
package com.EvdaDor.Pro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: it does the host's part and no more, with Robolectric as the host. It makes -Dmusic
 * the external storage folder and marks it mounted, registers the media store stand-in, serves
 * -Dimages through the image search stand-in, starts MP3ditActivity, writes a PNG of the screen
 * to target/screen.png and prints the texts on screen.
 *   mvn -B test -Dtest=RunApp -Dmusic=DIR [-Dimages=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class RunApp {

	/** Storage mounted at the music folder, and the media store stand-in over it. */
	public static void host(File music) {
		ShadowEnvironment.setExternalStorageDirectory(music.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** Points the editor's image search setting at a stand-in over the images folder. */
	public static void imageSearch(File images) throws IOException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ImageSearchURL", ImageSearchStandIn.start(images)).commit();
	}

	@Test
	public void start() throws IOException {
		host(new File(System.getProperty("music", ".")));
		if(System.getProperty("images") != null) {
			imageSearch(new File(System.getProperty("images")));
		}
		Activity main = Robolectric.buildActivity(MP3ditActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		print(screen);
	}

	private static void print(View v) {
		if(v instanceof TextView && v.isShown()) {
			System.out.println(((TextView) v).getText());
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
