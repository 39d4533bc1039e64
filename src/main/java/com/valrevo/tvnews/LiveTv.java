/*
 * Builds a VideoView in code with no layout, makes it the whole content view and starts it on the
 * fixed STREAM URI as soon as the activity is created.
 */
package com.valrevo.tvnews;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

// Plays the channel's live stream
public class LiveTv extends Activity {

	static final String STREAM = "http://www.channel.example/live/stream.m3u8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoURI(Uri.parse(STREAM));
		video.start();
	}
}
