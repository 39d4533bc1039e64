/*
 * Handles push intents forwarded by GcmBroadcastReceiver. Each one is classified by message type,
 * and a notification is posted for send errors, deletions and ordinary messages; the receiver's
 * wake lock is always released at the end. Ordinary messages show the message extra, and the other
 * two types show the whole extras bundle.
 */
package com.valrevo.tvnews;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;
	/**
	 * Computed once per service instance: the millisecond clock truncated to int, then the
	 * remainder by 100, so the id lies in -99 to 99 (when = 1234567 gives 67); notifications from
	 * the same instance reuse it and replace one another.
	 */
	public int when = (int) System.currentTimeMillis();
	public int notificationId = when % 100;
	NotificationCompat.Builder builder;
	Context context;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String msg = intent.getStringExtra("message");
		System.out.println("...." + msg);

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling but still reaches the wake-lock release.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				System.out.println("...." + msg);

				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					// Five 500 ms sleeps block the service's worker thread for about 2.5 seconds
					// before the notification is posted.
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.
				msg.trim();
				sendNotification(msg);
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String message) {
		// Timings in milliseconds: start at once, vibrate 500, pause 250, vibrate 500.
		long[] vibraPattern = { 0, 500, 250, 500 };

		Uri defaultSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent myintent = new Intent(this, TazakhabarActivity.class);

		// Tapping opens TazakhabarActivity; with request code 0 and no flags, every notification
		// shares one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				myintent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle("Daily Headlines")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setVibrate(vibraPattern).setLights(Color.GREEN, 300, 100)
				.setSound(defaultSound).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(notificationId, mBuilder.build());

	}
}
