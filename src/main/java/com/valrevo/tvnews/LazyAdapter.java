/*
 * Binds each map in the list to a list_row view and reuses any recycled row the list passes in.
 * The row's ImageView is tagged with the URL it wants at that moment, and an ImageLoader task
 * fetches and decodes that URL on a worker thread. When the task finishes on the UI thread, it
 * sets the bitmap only if the tag still names its URL. The row's title and ids views are filled
 * straight from the map every time it is bound.
 */
package com.valrevo.tvnews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

// List rows: the title, the id kept in the ids view, and the picture
// at the "intro" URL, loaded off the UI thread when the row is shown
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, not the map's "id" value, so an id is only valid while the list
		// keeps its order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (convertView == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.list_row,
					parent, false);
		}
		HashMap<String, String> item = data.get(position);
		((TextView) row.findViewById(R.id.title)).setText(item.get("title"));
		((TextView) row.findViewById(R.id.ids)).setText(item.get("id"));

		ImageView image = (ImageView) row.findViewById(R.id.image);
		String url = item.get("intro");
		// Clears the picture left over from the row's previous item, so that picture does not show
		// while the new one loads.
		image.setImageBitmap(null);
		// A null URL also sets a null tag, so a loader still running for the row's old item fails
		// the check in onPostExecute and leaves the row blank.
		image.setTag(url);
		if (url != null) {
			new ImageLoader(image, url).execute();
		}
		return row;
	}

	// Loads one picture; a recycled row keeps only the picture it now asks for
	class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
		private ImageView image;
		private String url;

		ImageLoader(ImageView image, String url) {
			this.image = image;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Any failure to open or read the URL gives null, and decodeStream also gives null for
			// data it can't decode; either way the row stays empty.
			try {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drops the result if getView has since rebound this view to another URL, or to none.
			if (url.equals(image.getTag())) {
				image.setImageBitmap(bitmap);
			}
		}
	}
}
