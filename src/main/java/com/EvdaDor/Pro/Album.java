/*
 * Holds one album's title, media-store ID, artist name and, once loaded, its cover bitmap.
 */
package com.EvdaDor.Pro;

import android.graphics.Bitmap;

public class Album {
	
	public Bitmap albumArt;
	public String albumTitle;
	public long albumID;
	public String artist;

	public Album(String albumTitle, long albumId, String artist)
	{
		this.albumTitle=albumTitle;
		this.albumID=albumId;
		this.artist=artist;
	}
	
}
