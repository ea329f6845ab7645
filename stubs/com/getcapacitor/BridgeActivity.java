// Stands in for Capacitor's bridge: creates and loads the registered plugins, hands them the activity's
// lifecycle and permission answers, and carries calls from the web page to their methods.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.PermissionCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> registered = new ArrayList<>(); private final List<Plugin> plugins = new ArrayList<>();
  public void registerPlugin(Class<? extends Plugin> type) { registered.add(type); }
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try { for (Class<? extends Plugin> type : registered) { Plugin plugin = type.getDeclaredConstructor().newInstance(); plugin.activity = this; plugin.load(); plugins.add(plugin); } } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }
  /** A call from the web page: the plugin's name, one of its @PluginMethod methods and the options as JSON. */
  public PluginCall callPluginMethod(String pluginName, String methodName, String options) throws Exception {
    PluginCall call = new PluginCall(new JSObject(options));
    for (Plugin plugin : plugins) if (plugin.getClass().getAnnotation(CapacitorPlugin.class).name().equals(pluginName)) {
      // The method runs at once on the calling thread, whereas Capacitor's bridge posts plugin
      // calls to a background handler thread.
      Method method = plugin.getClass().getMethod(methodName, PluginCall.class); if (method.isAnnotationPresent(PluginMethod.class)) { method.invoke(plugin, call); return call; }
    }
    throw new NoSuchMethodException(pluginName + "." + methodName);
  }
  /**
   * Capacitor requests permissions through an activity result launcher; here the request code is
   * the plugin's index in plugins, which onRequestPermissionsResult reads back.
   */
  void requestPermissions(Plugin plugin, String[] permissions) { requestPermissions(permissions, plugins.indexOf(plugin)); }
  /** The system's answer runs the requesting plugin's @PermissionCallback method with the saved call. */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults); Plugin plugin = plugins.get(requestCode); PluginCall call = plugin.savedCall; plugin.savedCall = null;
    try { Method method = plugin.getClass().getDeclaredMethod(plugin.savedCallback, PluginCall.class); if (method.isAnnotationPresent(PermissionCallback.class)) { method.setAccessible(true); method.invoke(plugin, call); } } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }
  @Override protected void onPause() { super.onPause(); for (Plugin plugin : plugins) plugin.handleOnPause(); }
  @Override protected void onResume() { super.onResume(); for (Plugin plugin : plugins) plugin.handleOnResume(); }
  @Override protected void onDestroy() { for (Plugin plugin : plugins) plugin.handleOnDestroy(); super.onDestroy(); }
}
