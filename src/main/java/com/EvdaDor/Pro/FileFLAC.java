package com.EvdaDor.Pro;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/**
 * Holds the FLAC tag, its Vorbis comment tag and the generic AudioFile, all stored as passed.
 */
public class FileFLAC extends MusicFile {
	public FlacTag fTag;
	public VorbisCommentTag vorbisTag;
	public AudioFile af;

	/**
	 * This class contains meta information about FLAC file.
	 * 
	 * @param directory The file to update
	 * @param fTag The FLAC Tag
	 * @param vorbisTag The Vorbis Tag
	 * @param af The generic audio file format
	 */
	public FileFLAC(String directory, FlacTag fTag, VorbisCommentTag vorbisTag, AudioFile af) 
	{
		super(directory);
		this.fTag = fTag;
		this.vorbisTag = vorbisTag;
		this.af = af;
	}
}
