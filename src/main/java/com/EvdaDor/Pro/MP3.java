/*
 * Holds an ID3 tag as its header fields in fixed-size byte arrays: a 3-byte identifier, 2 version
 * bytes, 1 flag byte and 4 size bytes. It also keeps the list of parsed frames and the file's
 * directory and name.
 */
package com.EvdaDor.Pro;

import java.util.ArrayList;

public class MP3 {
	public byte[] ID3 = new byte[3];
	public byte[] ver = new byte[2];
	public byte[] flags = new byte[1];
	public byte[] byteSize = new byte[4];
	public ArrayList<Frame> tagsList = new ArrayList<Frame>();
	public String directory;
	public String fileName;

	/**
	 * Returns the position of the first frame whose ID equals tag, or -1 if there is none.
	 * Example: frames TIT2, TPE1 with tag TPE1 give 1.
	 */
	public int indexOfTag(String tag) {
		int i = 0;
		boolean found = false;
		for (Frame frame : tagsList) {
			if (!found) {
				if (frame.ID.equals(tag)) {
					found = true;
				} else {
					i++;
				}
			}
		}

		if (!found) {
			i = -1;
		}

		return i;
	}

	public MP3(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
	}
}
