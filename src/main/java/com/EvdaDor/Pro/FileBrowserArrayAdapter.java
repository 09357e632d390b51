/*
 * Lists the folders and audio files in a directory for a file-picker activity, and tracks which
 * files the user has ticked. loadFolder reads a directory through the extension filter and sorts
 * the entries with a group comparator. It adds a back entry unless it is at the root, then
 * refreshes the list. getView binds each reused row view: name, freshly decoded icon, checkbox and
 * click handlers, plus a checked state taken from the selected list by matching absolute paths.
 * Decoded icons collect in bList until recycleBitmaps is called.
 */
package com.EvdaDor.Pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class FileBrowserArrayAdapter extends ArrayAdapter<FileInBrowser> 
{		
	/**
	 * Starts at the external storage root and is reset to the parent folder of each file the user
	 * selects.
	 */
	public String lastDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Selected entries persist across folder changes, because loadFolder never clears this list.
	 */
	public ArrayList<FileInBrowser> selected = new ArrayList<FileInBrowser>();
	private FindFileBrowser browser;
	/**
	 * Holds every bitmap decoded in getView, so it grows by one on each row bind.
	 */
	private ArrayList<Bitmap> bList = new ArrayList<Bitmap>();
	
	@SuppressLint("NewApi")
	public FileBrowserArrayAdapter(FindFileBrowser context, ArrayList<FileInBrowser> objects) 
	{
		super(context, R.layout.file_browser_row, objects);
		browser = context;
	}
	
	// Only directories and supported audio files
	static final FileFilter filterDirectoriesMusicOnly = new FileFilter() 
	{
		public boolean accept(File file) 
		{
			// The extension is the text after the last dot, lowercased, so "Song.MP3" gives "mp3".
			// A name with no dot yields the whole name, so "README" gives "readme" and is rejected
			// unless it is a directory.
			String[] filenameArray = file.getName().split("\\.");
			String extension = filenameArray[filenameArray.length-1];
			extension = extension.toLowerCase();

			return file.isDirectory() ||
					extension.equals("mp3") || 
					extension.equals("asf") || extension.equals("wmv") || extension.equals("wma") || 
					extension.equals("flac") || 
					extension.equals("mp4") || extension.equals("m4a") || extension.equals("m4p") || extension.equals("m4r") || extension.equals("m4v") || extension.equals("aac") ||
					extension.equals("ogg") || extension.equals("ogv") || extension.equals("oga") || extension.equals("ogx") || extension.equals("spx") || extension.equals("opus");
		}
	};
	
	/**
	 * Replaces the adapter contents with the children of f and shows f's path in the header text
	 * view.
	 */
	public void loadFolder(File f)
	{
		File root = new File("/");
		((TextView) browser.findViewById(R.id.txtCurrentDirectory)).setText(f.getAbsolutePath());
		
		// listFiles returns null when f is not a readable directory, in which case only the back
		// entry is shown.
		File[] sdDirectories = f.listFiles(filterDirectoriesMusicOnly);
		clear();
		
		// Add a back entry unless we're at the root
		if(!root.getAbsolutePath().equals(f.getAbsolutePath()))
		{
			// Type 2 marks the back entry, and its file is f's parent.
			FileInBrowser backButton = new FileInBrowser("Back", 2, f.getParentFile());
			add(backButton);
		}
		
		if(sdDirectories != null)
		{
			// Rows are compared on column 0 (the directory flag) and then column 1 (the name),
			// matching the order in which each row vector is filled below.
			ColumnComparator firstComparator = new ColumnComparator(0, false);
			ColumnComparator secondComparator = new ColumnComparator(1, true);
		    GroupComparator groupCompare = new GroupComparator(firstComparator, secondComparator);
		    Vector<Vector> rowsVector = new Vector<Vector>();
			
		    // Load all files into a vector
			for(File f2 : sdDirectories)
			{
				// Row layout: index 0 is the directory flag, 1 the name, 2 the File.
				Vector rowDataVector = new Vector();
				rowDataVector.add(f2.isDirectory());
				rowDataVector.add(f2.getName());
				rowDataVector.add(f2);
				
				rowsVector.add(rowDataVector);
			}
			
			// Sort them and load them into the listview
			Collections.sort(rowsVector, groupCompare);
			for(Vector vec : rowsVector)
			{
				// Type 0 for a directory and 1 for a file, which getIcon and getView rely on.
				FileInBrowser f3 = new FileInBrowser((String) vec.get(1), ((File) vec.get(2)).isDirectory() ? 0 : 1, (File) vec.get(2));
				add(f3);
			}
		}
		
		// Display the data
		notifyDataSetChanged();
	}
	
	/**
	 * Binds a row for the entry at position. It reuses convertView when given, and every call
	 * attaches new click listeners that capture this position and icon view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater) browser.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.file_browser_row, null);
		}

		String name = getItem(position).fileFolderName;
		if (name != null) 
		{
			TextView tt = (TextView) v.findViewById(R.id.txtlstFileFolderTitle);

			if (tt != null)
				tt.setText(name);
		}
			
		final ImageView iconView = (ImageView) v.findViewById(R.id.fileFolderImage);
		
		// Recycle the currently set bitmap
		BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();
		
		if(drawable != null)
		{
			Bitmap bitmap = drawable.getBitmap();
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		
		// And now load up the new image
		// A new bitmap is decoded on every bind and kept in bList until recycleBitmaps.
		Bitmap bmap = getIcon(getItem(position).type);
		
		// Set the bitmap to the data
		if(bmap != null)
		{
			bList.add(bmap);
			iconView.setImageBitmap(bmap);
		}
		else
			iconView.setImageBitmap(null);
		
		// Set the background by checking if it's selected or not
		final CheckBox chkTemp = (CheckBox) v.findViewById(R.id.chkIsSelected);
		// When onClick runs, the checkbox has already flipped its own state, so "checked" here
		// means the user just selected the file.
		chkTemp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CheckBox cb = (CheckBox) v.findViewById(R.id.chkIsSelected);
				if(cb.isChecked())
				{
					selected.add(getItem(position));
					lastDirectory = getItem(position).f.getParent();
					
					if(cb.getParent() != null)
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
					
					iconView.setBackgroundResource(R.drawable.list_item_selected);
				}
				else if(!cb.isChecked())
				{
					selected.remove(getItem(position));
					if(cb.getParent() != null)
						((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
					
					iconView.setBackgroundResource(R.drawable.list_item);
				}
			}
        });

		// Make the checkbox invisible for folders and the back entry, which can't be selected
		if(getItem(position).type == 0 || getItem(position).type == 2)
		{
			// The INVISIBLE state is what the row click handler uses to treat a row as browsable.
			// Folders also clear the icon background, while the back entry keeps its background.
			chkTemp.setVisibility(View.INVISIBLE);
			
			if(getItem(position).type == 0)
				iconView.setBackgroundResource(0);
		}
		else
			chkTemp.setVisibility(View.VISIBLE);

		// Clicking the row browses into folders, or toggles the selection like the checkbox for files
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				CheckBox cb = (CheckBox) v.findViewById(R.id.chkIsSelected);
				// Both folders and the back entry have hidden checkboxes, so both take this branch
				// and load their file.
				if(cb.getVisibility() == View.INVISIBLE) // Is a folder
				{
					File f = getItem(position).f;
					
					// Map the known sdcard paths to the external storage directory
					File fileErr1 = new File("/sdcard");
					File fileErr2 = new File("/mnt/sdcard");
					File fileErr3 = new File("/storage/sdcard0");
					
					// The first matching sdcard prefix is replaced by the external storage path.
					// For example, with storage at /storage/emulated/0, the path /sdcard/Music
					// becomes /storage/emulated/0/Music.
					if(f.getAbsolutePath().startsWith(fileErr1.getAbsolutePath()))
					{
						String fileNameTemp = f.getAbsolutePath().replace("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
						f = new File(fileNameTemp);
					}
					else if(f.getAbsolutePath().startsWith(fileErr2.getAbsolutePath()))
					{
						String fileNameTemp = f.getAbsolutePath().replace("/mnt/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
						f = new File(fileNameTemp);
					}
					else if(f.getAbsolutePath().startsWith(fileErr3.getAbsolutePath()))
					{
						String fileNameTemp = f.getAbsolutePath().replace("/storage/sdcard0", Environment.getExternalStorageDirectory().getAbsolutePath());
						f = new File(fileNameTemp);
					}
					
					loadFolder(f);
				}
				else if(getItem(position).type == 2)
					loadFolder(getItem(position).f.getParentFile());
				else
				{
					// Toggle the selection and the checkbox
					if(cb.isChecked())
					{
						selected.remove(getItem(position));
						
						if(cb.getParent() != null)
							((View) cb.getParent()).setBackgroundResource(R.drawable.list_item);
						
						cb.setChecked(false);
						iconView.setBackgroundResource(R.drawable.list_item);
					}
					else if(!cb.isChecked())
					{
						selected.add(getItem(position));
						lastDirectory = getItem(position).f.getParent();
						
						if(cb.getParent() != null)
							((View) cb.getParent()).setBackgroundResource(R.drawable.list_item_selected);
						
						cb.setChecked(true);
						iconView.setBackgroundResource(R.drawable.list_item_selected);
					}
				}
			}
		});
		
		// Set the checkbox status for the row and the selected ArrayList
		boolean wasFound = false;
		// Each bind scans the whole selected list, comparing absolute paths so that entries
		// recreated by loadFolder still match.
		for(FileInBrowser file : selected)
		{
			if(file.f.getAbsolutePath().equals(getItem(position).f.getAbsolutePath()))
			{
				wasFound = true;
				break;
			}
		}
		if(wasFound)
		{
			chkTemp.setChecked(true);
			
			if(chkTemp.getParent() != null)
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item_selected);
			
			iconView.setBackgroundResource(R.drawable.list_item_selected); // Since it was selected already
		}
		else
		{
			chkTemp.setChecked(false);
			
			if(chkTemp.getParent() != null)
				((View) chkTemp.getParent()).setBackgroundResource(R.drawable.list_item);
			
			// A reused row may still carry a selected file's highlight; folders keep none.
			if(getItem(position).type != 0)
				iconView.setBackgroundResource(R.drawable.list_item);
		}
		
		return v;
	}
	
	/**
	 * Decodes a new bitmap on every call: type 0 gets the folder icon, 1 the file icon, and any
	 * other value the back icon.
	 */
	private Bitmap getIcon(int type)
	{
		if(type == 0)
			return BitmapFactory.decodeResource(browser.getResources(), R.drawable.ic_menu_archive); // Folder
		else if(type == 1)
			return BitmapFactory.decodeResource(browser.getResources(), R.drawable.ic_menu_file); // File
		else
			return BitmapFactory.decodeResource(browser.getResources(), R.drawable.ic_menu_back); // Back
	}
	
	/**
	 * Recycles each tracked bitmap, including any still shown in a row. bList is not cleared, so
	 * the recycled bitmaps stay in it.
	 */
	public void recycleBitmaps()
	{
		for(Bitmap bitmap : bList)
			bitmap.recycle();
	}
}
