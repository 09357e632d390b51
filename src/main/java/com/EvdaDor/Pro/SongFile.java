/*
 * Holds a song's file location; the MP3File and ID3v24Tag fields start null.
 */
package com.EvdaDor.Pro;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class SongFile {
	public String songLoc;
	public ID3v24Tag tag;
	public MP3File mp3File;
	
	public SongFile(String songLoc) {
		this.songLoc = songLoc;
	}
}
