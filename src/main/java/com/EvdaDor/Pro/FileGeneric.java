package com.EvdaDor.Pro;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.Tag;

/**
 * Holds a generic Tag and AudioFile, and unlike the other holders also keeps the File on disk.
 */
public class FileGeneric extends MusicFile 
{
	public Tag tag;
	public AudioFile audioFile;
	public File file;

	/**
	 * This class contains meta information about a generic audio file.
	 * 
	 * @param directory The file to update
	 * @param tag The generic Tag
	 * @param af The generic audio file format
	 * @param file The file on disk
	 */
	public FileGeneric(String directory, Tag tag, AudioFile af, File file) 
	{
		super(directory);
		this.tag = tag;
		this.audioFile = af;
		this.file = file;
	}
}
