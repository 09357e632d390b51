/*
 * Abstract base class that holds only a public, mutable directory string set by its constructor.
 */
package com.EvdaDor.Pro;

public abstract class MusicFile {
 
	public String directory;
	
	public MusicFile(String directory)
	{
		this.directory = directory;
	}

}
