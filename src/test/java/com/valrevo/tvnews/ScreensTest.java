/*
 * Checks the videos, photos, mail and live screens, none of which fills a ticker. For the list
 * screens, list() waits for the adapter VideosActivity sets once its feed task finishes, then lays
 * out the rows. Intents started by taps and by the send button are read back from the activity's
 * shadow, not run.
 */
package com.valrevo.tvnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import newsstub.Launcher;
import newsstub.NewsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@BeforeClass
	public static void serve() throws Exception {
		NewsServer.start(NewsServer.DEFAULT_DATA);
	}

	static ListView list(VideosActivity activity) throws Exception {
		// getListAdapter stays null until AsyncData's onPostExecute, so a non-null adapter means
		// the feed has been read and items is full.
		Launcher.await(() -> activity.getListAdapter() != null);
		shadowOf(activity.getListView()).populateItems();
		return activity.getListView();
	}

	@Test
	public void videosListTitlesAndATapPlaysTheVideo() throws Exception {
		VideosActivity activity = Robolectric.setupActivity(VideosActivity.class);
		ListView list = list(activity);
		// Two video records give two rows; position 1 is the second.
		assertEquals(2, list.getCount());
		assertEquals("Match highlights", BrowsingTest.text(list, 1, R.id.name));
		BrowsingTest.click(list, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.channel.example/videos/highlights.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void photosShowPicturesAndATapOpensThePicture() throws Exception {
		PhotosActivity activity = Robolectric.setupActivity(PhotosActivity.class);
		ListView list = list(activity);
		// LazyAdapter puts titles in R.id.title, not in the R.id.name that VideosActivity's
		// SimpleAdapter fills.
		assertEquals("Festival lights", BrowsingTest.text(list, 0, R.id.title));
		// A photo's own url is also its picture. NewsServer lists photo url paths as pictures, so
		// the row does receive a bitmap.
		BrowsingTest.awaitPicture(list, 0);
		BrowsingTest.click(list, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.channel.example/photos/festival.jpg", open.getDataString());
		assertEquals("image/*", open.getType());
	}

	@Test
	public void mailUsSendsTheMessageAndNothingWhenEmpty() {
		MailUsActivity activity = Robolectric.setupActivity(MailUsActivity.class);
		// With the field still empty, only the toast appears and no intent is started.
		activity.findViewById(R.id.send).performClick();
		assertEquals("Please write your message", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.message)).setText("Cover the festival");
		activity.findViewById(R.id.send).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("news@channel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Cover the festival", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void liveTvPlaysTheStream() {
		LiveTv activity = Robolectric.setupActivity(LiveTv.class);
		// LiveTv makes the VideoView the whole content view, so it is the content frame's first
		// child.
		VideoView video = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.channel.example/live/stream.m3u8", shadowOf(video).getVideoURIString());
		// START records that start() was called; the stream itself is never played here.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
