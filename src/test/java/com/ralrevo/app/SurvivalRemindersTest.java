/*
 * Checks the SurvivalReminders plugin and its alarm receiver against Robolectric's notification
 * and alarm shadows, with a fresh activity for each test. schedule sends epoch-millisecond times,
 * alarms reads what AlarmManager holds, and fireFirstAlarm sends the first alarm's PendingIntent
 * and drains the looper so the receiver can post its notification.
 */
package com.ralrevo.app;

import static com.ralrevo.app.Start.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurvivalRemindersTest {
  private final MainActivity activity = Start.launch().get(); private final NotificationManager manager = activity.getSystemService(NotificationManager.class); private final ShadowNotificationManager notifications = shadowOf(manager);
  /**
   * soon is a minute ahead of the test's start and past is a minute behind it.
   */
  private final long soon = System.currentTimeMillis() + 60_000, past = soon - 120_000;
  private static final String GRANTED = "{\"granted\":true}", DENIED = "{\"granted\":false}";
  /**
   * A rejected call gives its code, and a call still waiting gives "null", since resolved stays
   * null until the call is answered.
   */
  private String answer(String call) throws Exception { PluginCall sent = send(activity, "SurvivalReminders." + call); return sent.rejected != null ? sent.rejected : String.valueOf(sent.resolved); }
  private String schedule(String times) throws Exception { return answer("schedule {times: " + times + "}"); }
  private List<ScheduledAlarm> alarms() { return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms(); }
  private long[] alarmTimes() { return alarms().stream().mapToLong(alarm -> alarm.triggerAtTime).sorted().toArray(); }
  /**
   * Returns null when no notification with id 7401 was posted.
   */
  private Notification fireFirstAlarm() throws Exception { alarms().get(0).operation.send(); shadowOf(Looper.getMainLooper()).idle(); return notifications.getNotification(7401); }

  @Test public void statusFollowsTheNotificationSettingAndTheChannel() throws Exception {
    // status needs both app notifications on and the survival-reminders channel above
    // IMPORTANCE_NONE; turning off either one alone gives denied.
    assertEquals(GRANTED, answer("status")); manager.getNotificationChannel("survival-reminders").setImportance(NotificationManager.IMPORTANCE_NONE); assertEquals(DENIED, answer("status"));
    manager.getNotificationChannel("survival-reminders").setImportance(NotificationManager.IMPORTANCE_LOW); notifications.setNotificationsEnabled(false); assertEquals(DENIED, answer("status"));
  }
  @Test public void enableAsksForThePermissionAndAnswersOnceChosen() throws Exception {
    // enable does not answer yet, because it waits on a POST_NOTIFICATIONS request.
    PluginCall call = send(activity, "SurvivalReminders.enable"); assertEquals(null, call.resolved);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission(); assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, request.requestedPermissions);
    // Denying answers that same saved call, here with denied since notifications are off.
    notifications.setNotificationsEnabled(false); activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED }); assertEquals(DENIED, call.resolved.toString());
    // Once the permission is held, enable answers at once from the notification setting, which is
    // still off, and makes no new request.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); assertEquals(DENIED, answer("enable")); assertEquals(request, shadowOf(activity).getLastRequestedPermission());
  }
  @Test public void scheduleSetsTheAlarms() throws Exception {
    assertEquals(GRANTED, schedule("[" + soon + ", " + (soon + 1) + "]")); assertArrayEquals(new long[] { soon, soon + 1 }, alarmTimes());
    // Alarms are RTC_WAKEUP and allowed to fire while the device is idle.
    assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type); assertEquals(true, alarms().get(0).allowWhileIdle);
  }
  @Test public void scheduleRejectsMissingOrOver100SkipsPastAndUnparsableAndLeavesNoStaleAlarm() throws Exception {
    // A bare number is not an array, and 101 zeros exceed the limit, so both are rejected with
    // INVALID_SCHEDULE.
    assertEquals("INVALID_SCHEDULE", schedule("" + soon)); assertEquals("INVALID_SCHEDULE", schedule(java.util.Arrays.toString(new long[101])));
    // The new schedule replaces the three earlier alarms; the past time and the string 'later' are
    // skipped, which leaves only soon.
    schedule("[" + soon + ", " + (soon + 1) + ", " + (soon + 2) + "]"); schedule("[" + past + ", 'later', " + soon + "]"); assertArrayEquals(new long[] { soon }, alarmTimes());
    schedule("[]"); assertEquals(0, alarms().size());
  }
  @Test public void aDueAlarmShowsTheReminderThatOpensTheApp() throws Exception {
    // Only soon is set, since past was skipped, so sending its intent plays that alarm going off.
    schedule("[" + past + ", " + soon + "]"); Notification notification = fireFirstAlarm();
    assertEquals("请查看您的存续服务: 打开软件查看提醒，完成打卡或处理年度服务续费。", notification.extras.get(Notification.EXTRA_TITLE) + ": " + notification.extras.get(Notification.EXTRA_TEXT));
    // The notification uses the app's small icon, hides its content on a secure lock screen and is
    // cleared when tapped; its tap intent opens MainActivity.
    assertEquals(R.drawable.ic_survival_notification, notification.getSmallIcon().getResId()); assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility); assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
    assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
  }
  /**
   * With notifications off, the alarm still fires but posts nothing.
   */
  @Test public void nothingShowsWhenNotificationsAreOff() throws Exception { schedule("[" + past + ", " + soon + "]"); notifications.setNotificationsEnabled(false); assertEquals(null, fireFirstAlarm()); }
  @Test public void bootAndUpdateSetTheSavedAlarmsAgainAndOtherActionsDoNothing() throws Exception {
    schedule("[" + past + ", " + soon + "]");
    for (String action : new String[] { "other", Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED }) {
      // Every alarm is cancelled first, so the check sees only what the broadcast sets.
      for (ScheduledAlarm alarm : alarms()) activity.getSystemService(AlarmManager.class).cancel(alarm.operation);
      // The unknown action goes explicitly to SurvivalReminderReceiver and sets nothing; boot and
      // package-replaced go implicitly to this package and set the saved soon alarm again, and
      // none of them posts a notification.
      activity.sendBroadcast(action.equals("other") ? new Intent(activity, SurvivalReminderReceiver.class).setAction(action) : new Intent(action).setPackage(activity.getPackageName())); shadowOf(Looper.getMainLooper()).idle();
      assertArrayEquals(action.equals("other") ? new long[0] : new long[] { soon }, alarmTimes()); assertEquals(0, notifications.size());
    }
  }
}
