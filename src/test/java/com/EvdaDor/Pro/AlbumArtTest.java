/*
 * Drives the cover-art path from the album list through the tag editor and the search screen and
 * back, then checks what ends up embedded in the files. The setup writes one MP3 and one FLAC of
 * the same album, plus a folder of PNG images whose names mix the album and artist words, and
 * points RunApp's image search at that folder. search, shown and answer are static helpers. answer
 * hands the gallery's result to the editor by hand, because screens here are built one at a time
 * rather than launched for result.
 */
package com.EvdaDor.Pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.datatype.Artwork;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtTest extends Screens {
	private File one, two;

	@Before
	public void songsAndImages() throws Exception {
		one = mp3(music, "1.mp3", "TITLE", "Tide", "ARTIST", "Nina Blue", "ALBUM", "Sea Glass");
		two = flac(music, "2.flac", "TITLE", "Wave", "ARTIST", "Nina Blue", "ALBUM", "Sea Glass");
		File images = tmp.newFolder("images");
		String[] names = { "1 nina blue - sea glass.png", "2 Sea Glass by Nina Blue.png", "3 BLUE NINA GLASS SEA.png",
				"4 nina_blue_sea_glass.png", "5 sea glass (nina blue).png", "6 nina blue sea glass.png",
				"7 nina blue.png", "8 sea glass.png" };
		for(int i = 0; i < names.length; i++) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			// The first pixel of image i is 0x101010 times i + 1, so a chosen image can be told
			// apart by that pixel alone: the first gets 0x101010 and the eighth 0x808080.
			image.setRGB(0, 0, 0x101010 * (i + 1));
			ImageIO.write(image, "png", new File(images, names[i]));
		}
		RunApp.imageSearch(images);
	}

	/**
	 * Opens the album list, selects its first row and starts the editor with that album's songs.
	 */
	private MP3ViewData editAlbum() throws Exception {
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		row(albums, 0).performClick();
		return click(albums, R.id.btnEditAlbums);
	}

	/** Taps the cover and waits for the search to show its images. */
	static AlbumGallery search(MP3ViewData editor) throws Exception {
		AlbumGallery gallery = click(editor, R.id.imgBtnCoverArt);
		// Save becoming visible is taken as the sign that the search has finished.
		idle(() -> gallery.findViewById(R.id.albumGallerySave).getVisibility() == View.VISIBLE);
		return gallery;
	}

	static int shown(AlbumGallery gallery) {
		return ((Gallery) gallery.findViewById(R.id.albumGalery)).getCount();
	}

	static void answer(MP3ViewData editor, Activity gallery) {
		// Delivers the result the gallery set to the editor, as if the system had answered the
		// editor's latest startActivityForResult.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
	}

	@Test
	public void searchLoadMoreAndSaveEmbedTheChosenCoverInEveryFile() throws Exception {
		// The MP3 starts with its own art, so the test also shows that saving replaces it rather
		// than adding a second picture.
		embedArt(one, 0xC02020);
		MP3ViewData editor = editAlbum();
		AlbumGallery gallery = search(editor);
		// Four images are expected at first and six after Load more; which names match is decided
		// by the search code.
		assertEquals(4, shown(gallery));
		gallery.findViewById(R.id.albumGalleryLoadMore).performClick();
		idle(() -> shown(gallery) == 6);
		assertEquals(6, shown(gallery));

		gallery.findViewById(R.id.albumGallerySave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		answer(editor, gallery);
		// The cover shows the image written first, whose first pixel is 0x101010. The mask drops
		// the alpha byte before comparing.
		assertEquals(0x101010, bitmap((ImageView) editor.findViewById(R.id.imgBtnCoverArt)).getPixel(0, 0) & 0xFFFFFF);

		editor.findViewById(R.id.btnSave).performClick();
		// The editor embeds the cached file's bytes unchanged, so each file's single picture must
		// equal them byte for byte.
		byte[] image = Files.readAllBytes(new File(editor.getCacheDir(), "image").toPath());
		for(File f : new File[] { one, two }) {
			List<Artwork> pictures = AudioFileIO.read(f).getTag().getArtworkList();
			assertEquals(1, pictures.size());
			assertArrayEquals(image, pictures.get(0).getBinaryData());
		}
		// Reopening the album list checks that the new art also appears as the album's thumbnail.
		FindAlbum albums = click(start(MP3ditActivity.class, null), R.id.btnEditAlbum);
		ImageView thumbnail = (ImageView) row(albums, 0).findViewById(R.id.albumImage);
		idle(() -> bitmap(thumbnail) != null);
		assertNotNull(bitmap(thumbnail));
	}

	@Test
	public void cancelAndAnEmptySearchLeaveTheCoverUnchanged() throws Exception {
		MP3ViewData editor = editAlbum();
		AlbumGallery gallery = search(editor);
		gallery.findViewById(R.id.albumGalleryCancel).performClick();
		// Cancel finishes the gallery, and answering the editor with that result must leave the
		// cover untouched.
		assertTrue(gallery.isFinishing());
		answer(editor, gallery);

		((EditText) editor.findViewById(R.id.txtAlbum)).setText("Nothing Like It");
		gallery = search(editor);
		// With no matching image the gallery is empty and Save reports RESULT_CANCELED, so
		// coverArt stays null and the MP3 is saved without art.
		assertEquals(0, shown(gallery));
		gallery.findViewById(R.id.albumGallerySave).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
		answer(editor, gallery);
		editor.findViewById(R.id.btnSave).performClick();
		assertNull(AudioFileIO.read(one).getTag().getFirstArtwork());
	}
}
