/*
 * Covers the latest-news screen the launcher opens, and behaviour all screens share: the
 * navigation bar, the no-network and unknown-host toasts, and refresh. Its static helpers serve
 * BrowsingTest too. open builds a screen and waits for its ticker (textView2) to fill.
 * cancelLoading holds a screen's loads until its dialog has been backed out of, then runs them.
 * menu builds a screen's options menu without an action bar. A non-empty ticker is the only sign
 * of a finished load that any of these tests uses.
 */
package com.valrevo.tvnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.Callable;

import newsstub.Launcher;
import newsstub.NewsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LatestNewsTest {

	@BeforeClass
	public static void serve() throws Exception {
		NewsServer.start(NewsServer.DEFAULT_DATA);
	}

	static TextView ticker(Activity activity) {
		return (TextView) activity.findViewById(R.id.textView2);
	}

	// Opens the screen and waits until it has loaded
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Every screen opened this way must fill textView2, or the wait fails after Launcher's 20
		// seconds.
		Launcher.await(() -> ticker(activity).length() > 0);
		return activity;
	}

	// Starts a screen whose load waits until the user has cancelled its loading dialog (back),
	// then lets the load run and waits until the screen has loaded
	static <T extends Activity> T cancelLoading(Callable<T> start) throws Exception {
		PausedExecutorService loads = new PausedExecutorService();
		// Sends every AsyncTask started from now on to the paused executor, so start can build the
		// activity while its load sits queued and unrun.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		T activity = start.call();
		// The screen must have shown a dialog by the time start returns. With none,
		// getLatestDialog gives null and this line throws.
		ShadowDialog.getLatestDialog().onBackPressed();
		// Runs the queued loads on this thread. Their results reach the views through the main
		// looper, which await idles.
		loads.runAll();
		Launcher.await(() -> ticker(activity).length() > 0);
		return activity;
	}

	// The screen's own options menu, as the action bar makes it
	static Menu menu(Activity activity) {
		// The PopupMenu only supplies an empty Menu to build into; the anchor view just satisfies
		// its constructor.
		Menu menu = new PopupMenu(activity, ticker(activity)).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void launcherOpensLatestNewsWithTicker() throws Exception {
		Activity activity = cancelLoading(Launcher::start);
		assertTrue(activity instanceof TazakhabarActivity);
		// The ticker should show the breaking record. webView2 should show the last news record's
		// title in <h2> followed by its intro, as NewsServer's taza_khabar.php builds it.
		assertEquals("Flood warning issued for the river valley", ticker(activity).getText().toString());
		WebView news = (WebView) activity.findViewById(R.id.webView2);
		assertEquals("<h2>Summit ends with an agreement</h2><p><img src=\"http://www.channel.example/images/summit.jpg\" />"
				+ " Leaders signed a climate pact.</p>", shadowOf(news).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void navigationBarOpensEachScreen() throws Exception {
		// No wait for the load: only the clicks and the intents they start are checked.
		Activity activity = Launcher.start();
		int[] entries = { R.id.textViewvideos, R.id.textViewphotos, R.id.textViewtaza, R.id.textViewmail,
				R.id.textViewcitizen, R.id.textViewLive };
		Class<?>[] screens = { VideosActivity.class, PhotosActivity.class, TazakhabarActivity.class,
				MailUsActivity.class, CitizenActivity.class, LiveTv.class };
		for (int i = 0; i < entries.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each assertion sees only
			// the intent its own click started.
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutNetworkEachScreenSaysSoAndCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes every screen listed below fail its connectivity check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : new Class[] { TazakhabarActivity.class, CitizenActivity.class,
				FinalCatagory.class, SingleMenuItemActivity.class }) {
			// Cleared each round, so the toast read below is this screen's own and not the
			// previous one's.
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			assertEquals("YOU ARE NOT CONNECTED TO NETWORK...Try Again", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void unknownHostSaysSlowInternetConnection() throws Exception {
		// Without the proxy, the app resolves the example hosts itself; they don't resolve, so the
		// request fails as an unknown host.
		String proxy = System.clearProperty("http.proxyHost");
		try {
			Launcher.start();
			Launcher.await(() -> "Slow Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restores the proxy for later tests, since NewsServer.start ran only once, in
			// @BeforeClass.
			System.setProperty("http.proxyHost", proxy);
		}
	}

	@Test
	public void refreshLoadsEachScreenAgain() throws Exception {
		Class<?>[] screens = { TazakhabarActivity.class, CitizenActivity.class, FinalCatagory.class,
				SingleMenuItemActivity.class };
		for (Class<?> screen : screens) {
			// Both extras go on every screen so each finds the one it reads: the category screen
			// reads id 1, and the item screen reads IDVALUE 101.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", 1)
					.putExtra("IDVALUE", "101");
			Activity activity = open(screen.asSubclass(Activity.class), intent);
			// Blanking the ticker lets the wait below tell a refreshed load from the first one.
			ticker(activity).setText("");

			// onOptionsItemSelected must report the refresh item as handled.
			assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(R.id.refresh)));
			Launcher.await(() -> ticker(activity).length() > 0);
		}
	}
}
