/*
 * Rebuilds an in-memory audio table from the tags on every query, so files added or retagged
 * between queries show at once, numbers album ids from 1 in scan order, and serves album art by
 * copying the first file's picture into the cache folder.
 */
package com.EvdaDor.Pro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;

/**
 * Stand-in for the platform's media store provider (authority "media"), for RunApp and the tests;
 * it is a test source and does not ship in the app. On each query it reads the tags of the audio
 * files under the external storage folder into an SQLite table, as the platform's scanner does,
 * and answers through SQLiteQueryBuilder. It serves content://media/external/audio/albumart/ID
 * with the art embedded in that album's first file.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
				+ " album_id INTEGER, _data TEXT, is_music INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		db.delete("audio", null, null);
		scan(Environment.getExternalStorageDirectory(), new HashMap<String, Long>());
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("audio");
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Files that jaudiotagger can't read are not audio to the scanner; each album name gets one id.
	private void scan(File folder, HashMap<String, Long> albumIds) {
		File[] files = folder.listFiles();
		if(files == null) {
			return;
		}
		Arrays.sort(files);
		for(File f : files) {
			if(f.isDirectory()) {
				scan(f, albumIds);
				continue;
			}
			Tag tag;
			try {
				tag = AudioFileIO.read(f).getTag();
			} catch(Exception e) {
				continue;
			}
			String name = f.getName();
			String album = value(tag, FieldKey.ALBUM);
			if(!albumIds.containsKey(album)) {
				albumIds.put(album, albumIds.size() + 1L);
			}
			ContentValues v = new ContentValues();
			String title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);
			v.put("title", title.length() > 0 ? title : name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')));
			v.put("artist", value(tag, FieldKey.ARTIST));
			v.put("album", album);
			v.put("album_id", albumIds.get(album));
			v.put("_data", f.getAbsolutePath());
			v.put("is_music", 1);
			db.insert("audio", null, v);
		}
	}

	private static String value(Tag tag, FieldKey key) {
		String v = tag == null ? "" : tag.getFirst(key);
		return v.length() > 0 ? v : "<unknown>";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = db.query("audio", new String[] { "_data" }, "album_id = ?",
				new String[] { String.valueOf(ContentUris.parseId(uri)) }, null, null, "_id", "1");
		Artwork art = null;
		try {
			if(c.moveToFirst()) {
				art = AudioFileIO.read(new File(c.getString(0))).getTag().getFirstArtwork();
			}
		} catch(Exception e) {
			// no tag, or the file went away: no art
		} finally {
			c.close();
		}
		if(art == null) {
			throw new FileNotFoundException("No album art for " + uri);
		}
		File out = new File(getContext().getCacheDir(), "albumart" + ContentUris.parseId(uri));
		try {
			FileOutputStream fos = new FileOutputStream(out);
			fos.write(art.getBinaryData());
			fos.close();
		} catch(java.io.IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes do nothing here: insert gives null and delete and update report no rows, whereas the
	 * platform's media provider applies them.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
