// Stands in for Capacitor's bridge: the base of a plugin, with its context, lifecycle and permissions.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

public class Plugin {
  Activity activity; PluginCall savedCall; String savedCallback;
  public void load() {}
  public Context getContext() { return activity; }
  protected void handleOnPause() {}
  protected void handleOnResume() {}
  protected void handleOnDestroy() {}
  String[] permissions(String alias) {
    for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) if (permission.alias().equals(alias)) return permission.strings();
    return new String[0];
  }
  public PermissionState getPermissionState(String alias) {
    // Any permission not granted gives DENIED here, where Capacitor reports PROMPT for one that
    // was never asked.
    for (String permission : permissions(alias)) if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return PermissionState.DENIED;
    return PermissionState.GRANTED;
  }
  /** The @PermissionCallback method named callback gets the call once the user has answered. */
  public void requestPermissionForAlias(String alias, PluginCall call, String callback) { savedCall = call; savedCallback = callback; ((BridgeActivity) activity).requestPermissions(this, permissions(alias)); }
}
