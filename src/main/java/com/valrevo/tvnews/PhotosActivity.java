package com.valrevo.tvnews;

import android.widget.ListAdapter;

import java.util.HashMap;

// The channel's photos, shown with their pictures: a tap opens the picture
public class PhotosActivity extends VideosActivity {

	{
		feed = "http://www.channel.example/api2/photos.php?photos";
		item = "photo";
		type = "image/*";
	}

	@Override
	ListAdapter adapter() {
		// LazyAdapter shows the picture at "intro"
		for (HashMap<String, String> map : items) {
			map.put("intro", map.get(KEY_URL));
		}
		return new LazyAdapter(this, items);
	}
}
