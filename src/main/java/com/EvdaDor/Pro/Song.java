package com.EvdaDor.Pro;

/**
 * Contains everything needed to display a list view of songs
 */
public class Song {
	public String songName;
	public String artist;
	public String albumName;
	public String directory;	
	
	/**
	 * Argument order differs from field order: directory is second, artist third.
	 */
	public Song(String songName, String directory, String artist, String albumName)
	{
		this.songName = songName;
		this.directory = directory;
		this.artist = artist;
		this.albumName = albumName;
	}
}
