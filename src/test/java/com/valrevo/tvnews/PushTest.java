/*
 * Delivers a push message the way the system delivers a GCM broadcast, then checks the
 * notification it produces. push() sends the broadcast and idles the main looper so the receiver
 * runs. It then takes the service the receiver started and runs that IntentService's handler on
 * this thread. Finally it returns the one notification that was posted. Each test starts with no
 * notifications, so exactly one is expected per push.
 */
package com.valrevo.tvnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	// Sends the push as the system does, and runs the service that the receiver starts
	static Notification push(Intent message) {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the GCM receive action with the app's package as category, and setPackage keeps
		// delivery within this app's receivers.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs onHandleIntent synchronously on this thread, not on the worker thread
		// a real IntentService would use.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void messageEndsInANotificationThatOpensTheMainScreen() {
		// An intent with only a message extra counts as a regular message, since the GCM stub
		// reads a missing message_type as one.
		Notification notification = push(new Intent().putExtra("message", "Budget passed"));
		assertEquals("Daily Headlines", shadowOf(notification).getContentTitle());
		assertEquals("Budget passed", shadowOf(notification).getContentText());
		assertEquals(TazakhabarActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sendErrorEndsInTheSendErrorNotification() {
		Notification notification = push(new Intent().putExtra("message_type", "send_error"));
		// Only the prefix is compared: the rest is the Bundle's toString of the extras, whose
		// order is not fixed.
		assertEquals(true, shadowOf(notification).getContentText().toString().startsWith("Send error: Bundle["));
	}
}
