// Stand-in for Google Play services' GoogleCloudMessaging (push). Nothing contacts Google:
// register() hands out a registration id made on this device and kept for the sender id, which the
// app stores and sends to its own registration URL; incoming intents are treated as data messages.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Returns the registration id for the sender ids, the same one on each call until the app data
	 * is cleared.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].trim().length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String key = "registration_id." + String.join(",", senderIds);
		SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	/**
	 * The message type an intent carries in "message_type"; a plain data message has none.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
