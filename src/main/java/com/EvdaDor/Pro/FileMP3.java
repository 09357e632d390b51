package com.EvdaDor.Pro;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * Holds the MP3-specific file, its ID3v2.4 tag and the generic AudioFile af, all stored as passed.
 */
public class FileMP3 extends MusicFile {
	public MP3File mp3File;
	public ID3v24Tag tag;
	public AudioFile af;

	/**
	 * This class contains meta information about MP3 file.
	 * 
	 * @param directory The file to update
	 * @param mp3File The MP3-specific file
	 * @param tag The ID3 Tag
	 */
	public FileMP3(String directory, MP3File mp3File, ID3v24Tag tag, AudioFile af) 
	{
		super(directory);
		this.mp3File = mp3File;
		this.tag = tag;
		this.af = af;
	}
}
