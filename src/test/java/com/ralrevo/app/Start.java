/*
 * Test helpers for the suites: launch builds a started activity, and send passes one text line to
 * a plugin method and drains the main looper so the answer is set. waitFor moves the fake clock so
 * delayed vibrations run, and lastVibration reads what the shadowed Vibrator last played. run
 * replays a calls file with these helpers, then prints the alarms and notifications left.
 */
package com.ralrevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The app's start: Robolectric hosts MainActivity, and the calls file named by -Dcalls plays the web page's part. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  static ActivityController<MainActivity> launch() {
    // setup runs the lifecycle through resume, so the plugins are loaded; amplitude control is
    // switched on so that Vibrator.hasAmplitudeControl() answers true.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(); shadowOf(controller.get().getSystemService(Vibrator.class)).setHasAmplitudeControl(true); return controller;
  }
  /** Sends "Plugin.method {json options}" through the bridge; the call holds the answer. */
  static PluginCall send(MainActivity activity, String line) throws Exception {
    // For example, "GravityHaptics.setState {sequence: 1}" splits into plugin GravityHaptics,
    // method setState and options {sequence: 1}; a line without options sends "{}", and org.json
    // accepts the unquoted keys.
    String[] parts = line.split(" ", 2), name = parts[0].split("\\.");
    PluginCall call = activity.callPluginMethod(name[0], name[1], parts.length > 1 ? parts[1] : "{}"); shadowOf(Looper.getMainLooper()).idle(); return call;
  }
  static void waitFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
  static String lastVibration(Context context) throws Exception {
    // Robolectric keeps the played segments in a private static list, read here by reflection; the
    // last one is taken as a StepSegment and its amplitude is scaled by 255, so 1.0 reads as 255.
    Field field = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments"); field.setAccessible(true); List<?> segments = (List<?>) field.get(null);
    if (segments.isEmpty()) return "none"; StepSegment step = (StepSegment) segments.get(segments.size() - 1);
    return step.getDuration() + " ms at " + Math.round(step.getAmplitude() * 255) + (shadowOf(context.getSystemService(Vibrator.class)).isVibrating() ? ", running" : ", ended");
  }
  @Test public void run() throws Exception {
    MainActivity activity = launch().get(); System.out.println("MainActivity started");
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      // A line "wait N" advances N ms and prints the vibration, blank lines are skipped, and any
      // other line is sent as a call.
      if (line.startsWith("wait ")) { waitFor(Long.parseLong(line.substring(5))); System.out.println(line + " -> vibration " + lastVibration(activity)); }
      else if (!line.isBlank()) { PluginCall call = send(activity, line); System.out.println(line + " -> " + (call.rejected != null ? "rejected " + call.rejected : call.resolved)); }
    }
    for (ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) System.out.println("alarm set at " + alarm.triggerAtTime);
    for (Notification shown : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE));
  }
}
