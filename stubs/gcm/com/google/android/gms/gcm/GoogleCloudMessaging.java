/*
 * Stand-in for Google Cloud Messaging, which no registry here serves: only the
 * members the app calls. The message type is read from the received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new instance on each call; the library returns one shared instance.
		return new GoogleCloudMessaging();
	}

	// A received message without a message_type extra is a regular message
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
