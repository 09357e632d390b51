/*
 * Holds one browser row's display name, type code (0 folder, 1 file, 2 back) and file.
 */
package com.EvdaDor.Pro;

import java.io.File;

public class FileInBrowser
{
	public File f;
	public Integer type;
	public String fileFolderName;
	
	public FileInBrowser(String string, Integer type, File f)
	{
		this.fileFolderName = string;
		this.type = type;
		this.f = f;
	}
}
