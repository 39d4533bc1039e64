/*
 * The phone's part, played under Robolectric: starts the stub news server on a data file
 * (-Dnews.data=FILE, else news.txt beside this file), resolves the app's launch intent from its
 * manifest as a launcher does, starts that activity, lets it load and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=Launcher [-Dnews.data=FILE]
 */
package newsstub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		NewsServer.start(System.getProperty("news.data", NewsServer.DEFAULT_DATA));
		Activity activity = start();
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	// Starts the activity that the app's manifest names as its launcher
	public static Activity start() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup().get();
	}

	// Runs the main thread's work until the condition holds, for 20 seconds at most
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static void print(View view) {
		if (view instanceof WebView) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
