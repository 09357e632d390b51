package com.EvdaDor.Pro;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.asf.AsfTag;

/**
 * Holds the ASF tag and the generic AudioFile; directory is passed on to MusicFile.
 */
public class FileASF extends MusicFile {
	public AsfTag asfTag;
	public AudioFile af;

	/**
	 * This class contains meta information about ASF file.
	 * 
	 * @param directory The file to update
	 * @param af The generic audio file format
	 * @param asfTag The ASF Tag
	 */
	public FileASF(String directory, AudioFile af, AsfTag asfTag) 
	{
		super(directory);
		this.asfTag = asfTag;
		this.af = af;
	}
}
