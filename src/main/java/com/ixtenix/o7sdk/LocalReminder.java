package com.ixtenix.o7sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.ixtenix.funnetworks.util.Logger;

/**
 * Local notifications at a set time: setReminder sets an alarm that comes back to this receiver,
 * which posts the notification. Tapping it opens the app with the text under the given extra
 * key. Set reminders are remembered by id, so clearReminders can cancel them all.
 */
public class LocalReminder extends BroadcastReceiver {

	private static final String TAG = "LocalReminder";
	private static final String PREFS = "o7sdk_reminders";
	private static final String EXTRA_TEXT = "text";
	private static final String EXTRA_SOUND = "sound";
	private static final String EXTRA_KEY = "extraKey";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_BADGE = "badge";

	/**
	 * @param sound name of a raw sound resource, or null for a silent notification
	 * @param extraKey the extra the opened app finds the text under
	 * @param id a second reminder with the same id replaces the first
	 * @param badge the number shown on the notification, "0" for none
	 */
	public static void setReminder(Context context, String text, long fireAtMillis, String sound, String extraKey, String id, String badge) {
		Intent intent = reminderIntent(context, id)
				.putExtra(EXTRA_TEXT, text)
				.putExtra(EXTRA_SOUND, sound)
				.putExtra(EXTRA_KEY, extraKey)
				.putExtra(EXTRA_ID, id)
				.putExtra(EXTRA_BADGE, badge);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, fireAtMillis, pendingIntent(context, intent, id));
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(id, fireAtMillis).apply();
	}

	public static void clearReminders(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String id : prefs.getAll().keySet()) {
			alarmManager.cancel(pendingIntent(context, reminderIntent(context, id), id));
		}
		prefs.edit().clear().apply();
	}

	/**
	 * The alarm's intent; the id in the data keeps the alarms of different ids apart.
	 */
	private static Intent reminderIntent(Context context, String id) {
		return new Intent(context, LocalReminder.class).setData(Uri.parse("reminder:" + Uri.encode(id)));
	}

	private static PendingIntent pendingIntent(Context context, Intent intent, String id) {
		return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra(EXTRA_TEXT);
		String sound = intent.getStringExtra(EXTRA_SOUND);
		String id = intent.getStringExtra(EXTRA_ID);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(id).apply();

		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			open.putExtra(intent.getStringExtra(EXTRA_KEY), text);
		}
		int soundId = sound == null ? 0 : context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		Uri soundUri = soundId == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_popup_reminder;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// on these versions the sound belongs to the channel, so each sound gets one
			String channelId = soundUri == null ? "reminders_silent" : "reminders_" + sound;
			NotificationChannel channel = new NotificationChannel(channelId, "Reminders",
					soundUri == null ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(soundUri, soundUri == null ? null
					: new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (soundUri != null) {
				builder.setSound(soundUri);
			}
		}
		builder.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setAutoCancel(true);
		int badge = Integer.parseInt(intent.getStringExtra(EXTRA_BADGE));
		if (badge > 0) {
			builder.setNumber(badge);
		}
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id.hashCode(), builder.build());
		Logger.debug(TAG, "reminder " + id + " shown");
	}
}
