/*
 * Holds one tag frame: its identifier, its raw bytes, and a size stored apart from the data array.
 */
package com.EvdaDor.Pro;

public class Frame {

	public String ID ;
	public byte[] data;

	public Frame(String ID, byte[] data, int size) {
		super();
		this.ID = ID;
		this.data = data;
		this.size = size;
	}
	public int size;
}
