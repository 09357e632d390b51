package com.EvdaDor.Pro;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.mp4.Mp4Tag;

/**
 * Holds the MP4 tag and the generic AudioFile; directory is passed on to MusicFile.
 */
public class FileMP4 extends MusicFile 
{
	public Mp4Tag mp4Tag;
	public AudioFile af;

	/**
	 * This class contains meta information about MP4 file.
	 * 
	 * @param directory The file to update
	 * @param af The generic audio file format
	 * @param mp4Tag The MP4 Tag
	 */
	public FileMP4(String directory, AudioFile af, Mp4Tag mp4Tag) 
	{
		super(directory);
		this.af = af;
		this.mp4Tag = mp4Tag;
	}
}
