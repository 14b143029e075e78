/*
 * Turns a received push intent into a notification on the service's worker thread; intents with
 * another action or without a message extra are ignored. Each message is posted on the sgp_push
 * channel under ID 1, so a new one replaces the previous notification. Tapping it opens
 * SgpWebviewActivity in a new task, clearing any screens above it.
 */
package com.solrodex.sgp.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.solrodex.sgp.activity.SgpWebviewActivity;

/**
 * プッシュ通知サービス：GCM の受信インテントのメッセージを通知に出し、タップで起動画面を開く
 */
public class GCMIntentService extends IntentService {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String CHANNEL = "sgp_push";

	public GCMIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra("message");
		if (message == null) {
			return;
		}
		CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The channel is created on every message; for a channel that already exists Android keeps
		// its importance and updates only the name.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_DEFAULT));
		Intent launch = new Intent(this, SgpWebviewActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(label)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(1, notification);
	}
}
