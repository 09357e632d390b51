/*
 * Browses external storage for folders and the files admitted by
 * FileBrowserArrayAdapter.filterDirectoriesMusicOnly, and opens MP3ViewData with the absolute
 * paths of the selected entries as "songLocList". loadRoot lists the storage root on first load,
 * and after that the adapter's last directory. onResume clears the selection and asks the adapter
 * to reload its current folder.
 */
package com.EvdaDor.Pro;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FindFileBrowser extends ListActivity {

	private FileBrowserArrayAdapter FileBrowserList;
	/**
	 * Empty until the first load; after that it is the label text, "/" for the storage root, or
	 * the adapter's last directory.
	 */
	String lastDirectory = "";

	public FindFileBrowser() {
		super();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_file_browser);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		Button btnEditSelected = (Button) findViewById(R.id.btnEditSelected);
		btnEditSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickEdit();
			}

		});

		if (FileBrowserList == null) {
			loadRoot();
		}

	}

	@SuppressLint("NewApi")
	private void loadRoot() {

		File sd;
		if (lastDirectory.equals("")) {

			sd = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			// The label shows "/" for the storage root, while the folder actually listed is the
			// root's absolute path.
			lastDirectory = "/";
			((TextView) findViewById(R.id.txtCurrentDirectory))
					.setText(lastDirectory);
		} else {
			// After the first load, the directory is taken from the adapter, which tracks where
			// the user has navigated.
			lastDirectory = FileBrowserList.lastDirectory;
			sd = new File(lastDirectory);
			((TextView) findViewById(R.id.txtCurrentDirectory))
					.setText(lastDirectory);
		}

		File[] sdDirectories = sd.listFiles(FileBrowserArrayAdapter.filterDirectoriesMusicOnly);

		ArrayList<FileInBrowser> files = new ArrayList<FileInBrowser>();
		// listFiles returns null when sd cannot be listed, as when storage is unmounted; the list
		// then starts empty.
		if (sdDirectories != null) {
			for (File f : sdDirectories) {
				// Directories get type 0 and files type 1.
				files.add(new FileInBrowser(f.getName(),
						f.isDirectory() ? 0 : 1, f));
			}
		}

		// The first load creates and sets the adapter; later loads swap its contents in place, so
		// the same adapter and its state are kept.
		if (FileBrowserList == null) {
			FileBrowserList = new FileBrowserArrayAdapter(this, files);
			setListAdapter(FileBrowserList);
		} else {
			FileBrowserList.clear();
			for (FileInBrowser f : files) {
				FileBrowserList.add(f);
			}
		}

	}

	protected void onClickEdit() {

		if (FileBrowserList.selected.size() >= 1) {
			Intent intent = new Intent(FindFileBrowser.this, MP3ViewData.class);

			ArrayList<String> locList = new ArrayList<String>();

			for (FileInBrowser f : FileBrowserList.selected) {
				// Selected entries, folders or files, are passed on as absolute paths in selection
				// order.
				locList.add(f.f.getAbsolutePath());
			}
			intent.putStringArrayListExtra("songLocList", locList);
			startActivity(intent);
		} else {
			Toast t = Toast.makeText(this, "Select an Album",
					Toast.LENGTH_SHORT);
			t.show();
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		FileBrowserList.recycleBitmaps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (FileBrowserList != null) {
			// Clears the selection, then reloads the adapter's current folder, so entries picked
			// before leaving are not sent again.
			FileBrowserList.selected.clear();
		}
		FileBrowserList.loadFolder(new File(FileBrowserList.lastDirectory));

	}

}
