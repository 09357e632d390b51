package com.EvdaDor.Pro;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/**
 * Holds the Vorbis comment tag and the generic AudioFile; FileFLAC uses the same tag type.
 */
public class FileOGG extends MusicFile {
	public VorbisCommentTag vorbisTag;
	public AudioFile af;

	/**
	 * This class contains meta information about Vorbis file.
	 * 
	 * @param directory The file to update
	 * @param af The generic audio file format
	 * @param vorbisTag The Vorbis Tag
	 */
	public FileOGG(String directory, VorbisCommentTag vorbisTag, AudioFile af) 
	{
		super(directory);
		this.vorbisTag = vorbisTag;
		this.af = af;
	}
}
