/*
 * Drives the category, category-news and news-item screens under Robolectric against NewsServer's
 * default data. It checks what each screen shows and which intent it starts. Screens open through
 * LatestNewsTest's helpers, which wait for the ticker to fill. shadowOf(list).populateItems() then
 * lays out the rows, so getChildAt has views to read and click. Started activities are only read
 * back from the shadow's queue, never run.
 */
package com.valrevo.tvnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import newsstub.Launcher;
import newsstub.NewsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	@BeforeClass
	public static void serve() throws Exception {
		// Starts one server for the class and points the JVM's HTTP proxy at it, so the app's
		// requests to both sites reach it.
		NewsServer.start(NewsServer.DEFAULT_DATA);
	}

	static String text(ListView list, int position, int view) {
		// Works only on rows that populateItems has laid out.
		return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
	}

	// Waits until the row shows a picture
	static void awaitPicture(ListView list, int position) throws Exception {
		ImageView image = (ImageView) list.getChildAt(position).findViewById(R.id.image);
		// LazyAdapter starts each row with a null bitmap. A BitmapDrawable holding a bitmap
		// therefore means a loader finished and its URL still matched the row's tag.
		Launcher.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
	}

	static void click(ListView list, int position) {
		// Passes the position as the id as well, which is what LazyAdapter's getItemId returns.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void categoryRowsOpenTheirNewsAndRowSixLatestNews() throws Exception {
		CitizenActivity activity = LatestNewsTest.open(CitizenActivity.class, null);
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		// Seven rows are expected, with "Health" at index 6, the last.
		assertEquals(7, list.getCount());
		assertEquals("National", text(list, 0, R.id.name));
		assertEquals("Health", text(list, 6, R.id.name));

		click(list, 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinalCatagory.class.getName(), next.getComponent().getClassName());
		// The third row, at position 2, must pass 3 as an int extra named id.
		assertEquals(3, next.getIntExtra("id", 0));
		// Position 5, the sixth row, opens the latest-news screen instead of a category's news.
		click(list, 5);
		assertEquals(TazakhabarActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryNewsShowsTitlesPicturesAndOpensAnItem() throws Exception {
		FinalCatagory activity = LatestNewsTest.open(FinalCatagory.class,
				new Intent(RuntimeEnvironment.getApplication(), FinalCatagory.class).putExtra("id", 1));
		ListView list = (ListView) activity.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Category 1 is expected to hold two items, in the data file's order, since NewsServer
		// filters news by category without reordering.
		assertEquals(2, list.getCount());
		assertEquals("Parliament passes the budget", text(list, 0, R.id.title));
		assertEquals("New highway opens", text(list, 1, R.id.title));
		assertEquals("102", text(list, 1, R.id.ids));
		// the inline picture, not the larger one that it links to
		assertEquals("http://www.newsportal.example/images/budget.jpg",
				list.getChildAt(0).findViewById(R.id.image).getTag());
		assertEquals("http://www.newsportal.example/images/highway.png",
				list.getChildAt(1).findViewById(R.id.image).getTag());
		// NewsServer answers every picture path named in the data with its placeholder PNG, so
		// this row does get a bitmap.
		awaitPicture(list, 1);

		click(list, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingleMenuItemActivity.class.getName(), next.getComponent().getClassName());
		// The item's id goes on as a String extra named IDVALUE, unlike the int id the category
		// screen sends.
		assertEquals("102", next.getStringExtra("IDVALUE"));
	}

	static SingleMenuItemActivity item(String id) throws Exception {
		return LatestNewsTest.open(SingleMenuItemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SingleMenuItemActivity.class).putExtra("IDVALUE", id));
	}

	@Test
	public void newsItemShowsTitleAndIntroWithAbsolutePictures() throws Exception {
		SingleMenuItemActivity activity = LatestNewsTest.cancelLoading(() -> Robolectric.buildActivity(
				SingleMenuItemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						SingleMenuItemActivity.class).putExtra("IDVALUE", "103")).setup().get());
		// The screen is expected to wrap the feed's title in <b>. Both web views are checked
		// through the HTML last passed to loadDataWithBaseURL.
		assertEquals("<b>Home side wins the final</b>",
				shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);
		// NewsServer registers each src in the data as "/" + src, so the data holds relative
		// paths. The screen is expected to make them absolute on the channel host.
		assertEquals("<p><img src=\"http://www.channel.example/images/final.jpg\" /> A late goal decided the match.</p>",
				shadowOf((WebView) activity.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data);
		// weburl is expected to hold the item's url field from the feed.
		assertEquals("http://www.newsportal.example/news/103", activity.weburl);
	}

	static Intent share(Activity activity) {
		// Selects the share item of the screen's own options menu, as a tap on it would.
		activity.onOptionsItemSelected(LatestNewsTest.menu(activity).findItem(R.id.share));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareGoesToTheFacebookAppElseToTheSharerPage() throws Exception {
		Intent sent = share(item("104"));
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// With no app answering a text/plain ACTION_SEND, sharing falls back to a VIEW of the
		// sharer page. The news URL is percent-encoded as u, with ':' becoming %3A and '/'
		// becoming %2F.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fwww.newsportal.example%2Fnews%2F104",
				sent.getDataString());

		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		// Registers a Facebook share activity for text/plain ACTION_SEND, so the next share
		// resolves to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		sent = share(item("104"));
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The send intent is aimed at that package and carries the news URL unencoded as
		// EXTRA_TEXT.
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals("http://www.newsportal.example/news/104", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
