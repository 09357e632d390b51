/*
 * Edits the tags of one or more audio files whose paths arrive in the songLocList extra. onCreate
 * reads each path into a format-specific holder through readFile, then showTags fills the shared
 * text fields. The Song order and cover buttons start other screens, and onActivityResult stores
 * their results in sortedSongs and coverArt. save later writes the fields and those stored results
 * through each holder's AudioFile, so a result only takes effect if it arrives before Save is
 * pressed. musicFiles, sortedSongs and coverArt are the state these steps share.
 */
package com.EvdaDor.Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/********************************
 * Purpose: Handle the functionality 
 * 			and layout of song_data.xml,
 * 			the tag editor of the files
 * 			in "songLocList"
 ********************************/
public class MP3ViewData extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell the Song order result from the album-art
	 * result; they only need to differ from each other.
	 */
	private static final int SONG_ORDER = 1;
	private static final int ALBUM_ART = 2;

	//the text fields, and the tag field each one shows, in the same order
	private static final int[] fieldIds = { R.id.txtSongName, R.id.txtArtist, R.id.txtAlbum,
			R.id.txtSongNumber, R.id.txtReleaseYear, R.id.txtGenre, R.id.txtComment };
	/**
	 * showTags and save both loop to fieldIds.length and index fieldKeys with the same i, so the
	 * two arrays must stay the same length.
	 */
	private static final FieldKey[] fieldKeys = { FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM,
			FieldKey.TRACK, FieldKey.YEAR, FieldKey.GENRE, FieldKey.COMMENT };

	//holds the files that could be read
	private ArrayList<MusicFile> musicFiles = new ArrayList<MusicFile>();

	//paths in the order SongOrder returned; null until the order is changed
	private ArrayList<String> sortedSongs = null;

	//art chosen in AlbumGallery; null keeps each file's own
	private byte[] coverArt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_data);

		// A file that can't be read is left out and named
		String broken = "";
		for(String path : getIntent().getStringArrayListExtra("songLocList")) {
			try {
				musicFiles.add(readFile(path));
			} catch(Exception e) {
				// Each failing path adds a newline plus the path, so the toast lists one path per
				// line beneath the BrokenTags text.
				broken += "\n" + path;
			}
		}
		if(broken.length() > 0) {
			Toast.makeText(this, getString(R.string.BrokenTags) + broken, Toast.LENGTH_LONG).show();
		}

		// With nothing readable the screen can't work, so an error dialog whose Ok finishes the
		// activity is shown. The method returns before showTags, which reads musicFiles.get(0),
		// and before any button gets a listener.
		if(musicFiles.isEmpty()) {
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.read_error_dialog, null);
			((TextView) textEntryView.findViewById(R.id.lblAlertText)).setText(getString(R.string.NoSongsLoaded));
			new AlertDialog.Builder(this)
			.setTitle("Error")
			.setIcon(android.R.drawable.ic_delete)
			.setView(textEntryView)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.create()
			.show();
			return;
		}
		showTags();

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btnMoreTags).setOnClickListener(new View.OnClickListener() {
			// The More-tags panel is the parent of the year field
			public void onClick(View v) {
				// measure(0, 0) measures the panel with an unspecified size, so getMeasuredHeight
				// reports its full height even while it is collapsed. That height, negated, and
				// 500 are what ExpandAnimation receives.
				View panel = (View) findViewById(R.id.txtReleaseYear).getParent();
				panel.measure(0, 0);
				panel.startAnimation(new ExpandAnimation(panel, -panel.getMeasuredHeight(), 500));
			}
		});
		findViewById(R.id.btnSongOrder).setOnClickListener(new View.OnClickListener() {
			// One path per song leads back to its file; the list is in the current order
			public void onClick(View v) {
				ArrayList<String> songList = new ArrayList<String>();
				// After a reorder, sortedSongs holds the paths SongOrder returned, and sending
				// them back lets the user keep refining that order. Otherwise the paths go in the
				// order the files were read.
				if(sortedSongs != null) {
					songList.addAll(sortedSongs);
				}
				else {
					for(MusicFile m : musicFiles) {
						songList.add(m.directory);
					}
				}
				Intent intent = new Intent(MP3ViewData.this, SongOrder.class);
				intent.putStringArrayListExtra("songList", songList);
				startActivityForResult(intent, SONG_ORDER);
			}
		});
		findViewById(R.id.imgBtnCoverArt).setOnClickListener(new View.OnClickListener() {
			// Searches art for the artist and album shown, at the address the settings hold
			public void onClick(View v) {
				// The search address comes from the ImageSearchURL setting and defaults to the
				// CustomAlbumSearch string. Artist and album are joined by a space and trimmed, so
				// an empty artist or album leaves no stray space, then URI-encoded as the q
				// parameter.
				String address = PreferenceManager.getDefaultSharedPreferences(MP3ViewData.this)
						.getString("ImageSearchURL", getString(R.string.CustomAlbumSearch));
				String words = ((EditText) findViewById(R.id.txtArtist)).getText() + " "
						+ ((EditText) findViewById(R.id.txtAlbum)).getText();
				Intent intent = new Intent(MP3ViewData.this, AlbumGallery.class);
				intent.putExtra("ImageSearchURL", address + "&q=" + Uri.encode(words.trim()));
				startActivityForResult(intent, ALBUM_ART);
			}
		});
	}//onCreate

	/**
	 * Reads a file into the holder of its format. An MP3 gets an ID3v2.4 tag, made from the tag
	 * it has or new.
	 */
	static MusicFile readFile(String path) throws Exception {
		File file = new File(path);
		AudioFile af = AudioFileIO.read(file);
		// MP3 is handled before getTagOrCreateAndSetDefault so its tag can be brought to ID3v2.4.
		// An existing ID3v2 tag is converted, an ID3v1-only file has its values copied into a new
		// v2.4 tag, and a bare file gets an empty one.
		if(af instanceof MP3File) {
			MP3File mp3 = (MP3File) af;
			ID3v24Tag tag;
			if(mp3.hasID3v2Tag()) {
				tag = mp3.getID3v2TagAsv24();
			}
			else if(mp3.hasID3v1Tag()) {
				tag = new ID3v24Tag(mp3.getID3v1Tag());
			}
			else {
				tag = new ID3v24Tag();
			}
			// setTag makes this v2.4 tag the one the AudioFile carries, which tagOf relies on when
			// showTags reads it and save writes it.
			mp3.setTag(tag);
			return new FileMP3(path, mp3, tag, af);
		}
		// For other formats the tag's runtime class picks the holder; a tag of any type not listed
		// here falls to FileGeneric, which also keeps the File.
		Tag tag = af.getTagOrCreateAndSetDefault();
		if(tag instanceof FlacTag) {
			return new FileFLAC(path, (FlacTag) tag, ((FlacTag) tag).getVorbisCommentTag(), af);
		}
		if(tag instanceof VorbisCommentTag) {
			return new FileOGG(path, (VorbisCommentTag) tag, af);
		}
		if(tag instanceof Mp4Tag) {
			return new FileMP4(path, af, (Mp4Tag) tag);
		}
		if(tag instanceof AsfTag) {
			return new FileASF(path, af, (AsfTag) tag);
		}
		return new FileGeneric(path, tag, af, file);
	}

	// Every holder's AudioFile carries the tag that the holder keeps
	private static Tag tagOf(MusicFile m) {
		return audioFileOf(m).getTag();
	}

	/**
	 * Each holder type keeps its AudioFile in its own field, so the holder is cast by type.
	 * Anything that isn't one of the first five types is cast to FileGeneric, so a new holder type
	 * needs a branch here.
	 */
	private static AudioFile audioFileOf(MusicFile m) {
		if(m instanceof FileMP3) {
			return ((FileMP3) m).af;
		}
		if(m instanceof FileFLAC) {
			return ((FileFLAC) m).af;
		}
		if(m instanceof FileOGG) {
			return ((FileOGG) m).af;
		}
		if(m instanceof FileMP4) {
			return ((FileMP4) m).af;
		}
		if(m instanceof FileASF) {
			return ((FileASF) m).af;
		}
		return ((FileGeneric) m).audioFile;
	}

	/**
	 * With one file every field shows its value. With several, a field shows the value they all
	 * share and is empty where they differ; title and track are hidden, and Song order is shown.
	 */
	private void showTags() {
		for(int i = 0; i < fieldIds.length; i++) {
			String shared = null;
			for(MusicFile m : musicFiles) {
				String value = tagOf(m).getFirst(fieldKeys[i]);
				// shared starts as null so the first file's value is taken as is; later files keep
				// it only while it is equal. Example: values Sea, Sea, Alps give Sea, then Sea,
				// then "", and a later Sea leaves it "" because "" doesn't equal Sea.
				shared = (shared == null || shared.equals(value)) ? value : "";
			}
			((EditText) findViewById(fieldIds[i])).setText(shared);
		}
		// With several files a shared title or track would be wrong, so those fields are hidden.
		// save skips empty fields, so a hidden field whose values differ leaves each file's own
		// value.
		if(musicFiles.size() > 1) {
			findViewById(R.id.txtSongName).setVisibility(View.GONE);
			findViewById(R.id.txtSongNumber).setVisibility(View.GONE);
			findViewById(R.id.btnSongOrder).setVisibility(View.VISIBLE);
		}

		// The first file's embedded art, else a placeholder
		ImageButton cover = (ImageButton) findViewById(R.id.imgBtnCoverArt);
		// Only the first file's art is shown. decodeByteArray returns null for bytes it can't
		// decode, and that case also falls back to the gallery icon.
		Artwork art = tagOf(musicFiles.get(0)).getFirstArtwork();
		Bitmap bmap = null;
		if(art != null) {
			bmap = BitmapFactory.decodeByteArray(art.getBinaryData(), 0, art.getBinaryData().length);
		}
		if(bmap != null) {
			cover.setImageBitmap(bmap);
		}
		else {
			cover.setImageResource(android.R.drawable.ic_menu_gallery);
		}
	}

	/**
	 * Writes every non-empty field into each file's tag (an empty field leaves the file's own
	 * value), numbers the tracks in the song order and embeds the chosen art. A file that can't
	 * be written is named and the others are still saved; the media store then rescans them.
	 */
	private void save() {
		// readOnly collects failed paths for the toast, and saved collects committed ones, so only
		// files actually written are handed to the media scanner.
		String readOnly = "";
		ArrayList<String> saved = new ArrayList<String>();
		for(MusicFile m : musicFiles) {
			try {
				Tag tag = tagOf(m);
				for(int i = 0; i < fieldIds.length; i++) {
					String value = ((EditText) findViewById(fieldIds[i])).getText().toString();
					// An empty field means the files differ or nothing was typed, so it is skipped
					// rather than clearing the tag.
					if(value.length() > 0) {
						tag.setField(fieldKeys[i], value);
					}
				}
				// A song removed from the order keeps its own track number
				if(sortedSongs != null && sortedSongs.contains(m.directory)) {
					// Track numbers are 1-based positions in sortedSongs, so the third path gets
					// track 3. This runs after the field loop and so overrides a track typed in
					// the field.
					tag.setField(FieldKey.TRACK, String.valueOf(sortedSongs.indexOf(m.directory) + 1));
				}
				if(coverArt != null) {
					Artwork art = new Artwork();
					art.setBinaryData(coverArt);
					art.setMimeType("image/png");
					// The old art is deleted first so each file ends with the chosen image as its
					// only picture; the MIME type is set to image/png for every image.
					tag.deleteArtworkField();
					tag.setField(art);
				}
				// commit writes the tag to disk. An exception from it or from any setField above
				// sends the path to readOnly, and the loop moves on to the next file.
				audioFileOf(m).commit();
				saved.add(m.directory);
			} catch(Exception e) {
				readOnly += "\n" + m.directory;
			}
		}
		if(readOnly.length() > 0) {
			Toast.makeText(this, getString(R.string.ReadOnly) + readOnly, Toast.LENGTH_LONG).show();
		}
		// Only the committed paths are rescanned. The screen then finishes even if some files
		// failed, after their toast has been shown.
		MediaScannerConnection.scanFile(this, saved.toArray(new String[saved.size()]), null, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves sortedSongs and coverArt as they were.
		if(resultCode != RESULT_OK) {
			return;
		}
		if(requestCode == SONG_ORDER) {
			// Replaces any earlier order as a whole; save reads it only when Save is pressed.
			sortedSongs = data.getStringArrayListExtra("sortedSongs");
		}
		else if(requestCode == ALBUM_ART) {
			// AlbumGallery saved the chosen image in the cache folder
			File image = new File(getCacheDir(), "image");
			// Decoding first checks that the cached file is a usable image. Only then are its raw
			// bytes read, so coverArt holds the file exactly as stored rather than a re-encoded
			// bitmap, and the cover button shows it at once.
			Bitmap bmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			if(bmap != null) {
				try {
					RandomAccessFile raf = new RandomAccessFile(image, "r");
					// The file's length is cast to int and the whole file is read into one array.
					byte[] bytes = new byte[(int) raf.length()];
					raf.readFully(bytes);
					raf.close();
					coverArt = bytes;
					((ImageButton) findViewById(R.id.imgBtnCoverArt)).setImageBitmap(bmap);
				} catch(IOException e) {
				}
			}
		}
	}
}//MP3ViewData
