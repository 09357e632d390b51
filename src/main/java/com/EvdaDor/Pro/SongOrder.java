package com.EvdaDor.Pro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/********************************
 * Purpose: Handles the layout 
 * 			and functionality of the 
 * 			order songs screen
 ********************************/
public class SongOrder extends ListActivity {

	private IconicAdapter adapter=null;

	private ArrayList<String> array = null;
	private ImageButton adButton = null;
	
	@Override
	protected void onResume(){
		super.onResume();

		if(adButton != null) {
			adButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reorder_songs_list);
		Bundle extras = getIntent().getExtras();
		// Without a "songList" extra, array stays null.
		if(extras != null && extras.containsKey("songList")) {
			array = extras.getStringArrayList("songList");
		}
		//button to cancel ordering screen
		findViewById(R.id.reorderCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		//button to order songs and cancel ordering screen
		findViewById(R.id.reorderEdit).setOnClickListener(new View.OnClickListener() {
			// The adapter wraps array itself, so drops and removals have already reordered it; it
			// is returned as the new order.
			public void onClick(View v) {
				Intent intent= new Intent();
				//put new order into return value 
				intent.putExtra("sortedSongs", array);
				//return to calling screen with sorted songs
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		
		// The list in reorder_songs_list must be a TouchListView, or this cast fails.
		TouchListView tlv=(TouchListView)getListView();

		adapter=new IconicAdapter();
		
		setListAdapter(adapter);

		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
	}

	//remove and reinsert song from the drop location
	//Purpose:  Handle drag and drop sorting of songs to a different position in the list
	private TouchListView.DropListener onDrop=new TouchListView.DropListener() {
		// to counts positions after the removal. For example, [A,B,C] with drop(0,2) becomes [B,C]
		// and then [B,C,A].
		public void drop(int from, int to) {
			String item=adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
		}
	};
	
	//removal of objects in list
	//purpose:  Handle the removal of a song from the list
	private TouchListView.RemoveListener onRemove=
		new TouchListView.RemoveListener() {
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};

	//Setup adapter for the listview
	class IconicAdapter extends ArrayAdapter<String> {
		IconicAdapter() {
			super(SongOrder.this, R.layout.row2, array);
		}

		//Setup the view objects
		//purpose:  Creates and sets up objects into row2.xml layout
		public View getView(int position, View convertView, ViewGroup parent) {
			View row=convertView;
			if (row==null) {
				LayoutInflater inflater=getLayoutInflater();
				row=inflater.inflate(R.layout.row2, parent, false);	
			}

			TextView label = null;
			if(row != null) {
				label=(TextView)row.findViewById(R.id.label);
			}
			// Reads array directly; this matches the adapter's rows only because the adapter edits
			// that same list.
			label.setText(array.get(position));

			return(row);
		}
	}
}//SongOrder
