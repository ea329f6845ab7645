/*
 * Exposes notification permission and reminder scheduling to the web side. Every method answers
 * through reply, which reports granted only when app notifications are enabled and, on API 26 and
 * later, the reminder channel is not set to none. enable asks for POST_NOTIFICATIONS only on API
 * 33 and later when not yet granted, with permissionResult answering afterwards; schedule passes
 * the list to the receiver's replace.
 */
package com.ralrevo.app;

import android.Manifest;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(name = "SurvivalReminders", permissions = { @Permission(alias = "notifications", strings = { Manifest.permission.POST_NOTIFICATIONS }) })
public class SurvivalRemindersPlugin extends Plugin {
  private void reply(PluginCall call) {
    // The channel is created first so the lookup below finds it.
    SurvivalReminderReceiver.ensureChannel(getContext()); JSObject result = new JSObject(); boolean allowed = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) allowed = allowed && getContext().getSystemService(NotificationManager.class).getNotificationChannel("survival-reminders").getImportance() != NotificationManager.IMPORTANCE_NONE; result.put("granted", allowed); call.resolve(result);
  }
  @PluginMethod public void status(PluginCall call) { reply(call); }
  @PluginMethod public void enable(PluginCall call) { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || getPermissionState("notifications") == PermissionState.GRANTED) reply(call); else requestPermissionForAlias("notifications", call, "permissionResult"); }
  // Capacitor finds this callback by the name given in enable.
  @PermissionCallback private void permissionResult(PluginCall call) { reply(call); }
  @PluginMethod public void schedule(PluginCall call) {
    // The 100-entry limit matches the receiver's 100 alarm slots; an accepted list replaces every
    // earlier one.
    JSArray times = call.getArray("times"); if (times == null || times.length() > 100) call.reject("INVALID_SCHEDULE"); else { SurvivalReminderReceiver.replace(getContext(), times); reply(call); }
  }
}
