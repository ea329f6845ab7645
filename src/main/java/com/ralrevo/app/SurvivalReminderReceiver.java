/*
 * Schedules reminder alarms and posts a notification when each fires. replace cancels all 100
 * alarm slots and their notifications, saves the time list to shared preferences, then sets an
 * alarm for each future timestamp; each slot's request code and notification id are BASE plus its
 * index. onReceive rebuilds alarms from the saved list after boot or app update, and for reminder
 * broadcasts posts a notification on the channel ensureChannel creates.
 */
package com.ralrevo.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;

public class SurvivalReminderReceiver extends BroadcastReceiver {
  /**
   * Slots use request codes and notification ids 7400 to 7499.
   */
  private static final String CHANNEL = "survival-reminders", PREFS = "survival-reminders"; private static final int BASE = 7400;
  public static void ensureChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL, "存续服务提醒", NotificationManager.IMPORTANCE_DEFAULT));
  }
  /**
   * Extras do not distinguish PendingIntents, so the per-slot request code keeps the 100 alarms
   * separate.
   */
  private static PendingIntent alarm(Context context, int index) { Intent intent = new Intent(context, SurvivalReminderReceiver.class).setAction("com.ralrevo.app.SURVIVAL_REMINDER"); intent.putExtra("index", index); return PendingIntent.getBroadcast(context, BASE + index, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); }
  public static void replace(Context context, JSONArray times) {
    // All 100 slots are cleared regardless of the new list, e.g. 5 times after 8 leaves slots 5 to
    // 7 empty.
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); for (int index = 0; index < 100; index += 1) { manager.cancel(alarm(context, index)); NotificationManagerCompat.from(context).cancel(BASE + index); }
    // Past times are saved too; each restore filters them again.
    context.getSharedPreferences(PREFS, 0).edit().putString("times", times.toString()).apply();
    // Past or unparsable entries (optLong gives 0) are skipped but keep their index, e.g. [past,
    // future] sets only slot 1.
    for (int index = 0; index < Math.min(100, times.length()); index += 1) { long at = times.optLong(index, 0); if (at > System.currentTimeMillis()) manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarm(context, index)); }
  }
  @Override public void onReceive(Context context, Intent intent) {
    // Alarms are lost on reboot and app update, so they are restored from the saved times
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) { try { replace(context, new JSONArray(context.getSharedPreferences(PREFS, 0).getString("times", "[]"))); } catch (Exception ignored) {} return; }
    if (!"com.ralrevo.app.SURVIVAL_REMINDER".equals(intent.getAction())) return;
    // The notification is skipped when the user blocked notifications for the app.
    ensureChannel(context); if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return;
    // The flags bring the running MainActivity forward instead of stacking a new one.
    PendingIntent open = PendingIntent.getActivity(context, BASE, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      // The id matches the one replace cancels, so rescheduling also clears shown reminders.
      NotificationManagerCompat.from(context).notify(BASE + intent.getIntExtra("index", 0), new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_survival_notification).setContentTitle("请查看您的存续服务").setContentText("打开软件查看提醒，完成打卡或处理年度服务续费。").setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setContentIntent(open).setAutoCancel(true).build());
    } catch (SecurityException ignored) {}
  }
}
