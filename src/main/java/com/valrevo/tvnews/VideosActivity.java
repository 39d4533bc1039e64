/*
 * Reads a feed in the AsyncData task and turns each element named by item into a map of its title
 * and url. When the task finishes on the UI thread, it shows the maps through adapter(). A tap
 * opens the tapped map's url with ACTION_VIEW and the MIME type in type. PhotosActivity overrides
 * feed, item, type and adapter(), and these must hold their final values before onCreate runs the
 * task.
 */
package com.valrevo.tvnews;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The channel's videos: a tap opens the video's url
public class VideosActivity extends ListActivity {

	// XML node keys
	static final String KEY_TITLE = "title";
	static final String KEY_URL = "url";

	String feed = "http://www.channel.example/api2/videos.php?videos";
	String item = "video";
	String type = "video/*";
	/**
	 * The task fills this list and the adapter only receives it in onPostExecute. A list position
	 * is an index into it.
	 */
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AsyncData().execute();
	}

	ListAdapter adapter() {
		return new SimpleAdapter(this, items, R.layout.list_item,
				new String[] { KEY_TITLE }, new int[] { R.id.name });
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse(items.get(position).get(KEY_URL)), type);
		startActivity(i);
	}

	class AsyncData extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Any exception ends the loop silently and keeps the maps added so far. That covers a
			// network or parse failure, or an element without a title or url child. With no maps,
			// the list is simply empty.
			try {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(parser.getXmlFromUrl(feed));
				NodeList nl = doc.getElementsByTagName(item);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
					map.put(KEY_URL, parser.getValue(e, KEY_URL));
					items.add(map);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setListAdapter(adapter());
		}
	}
}
