// Stands in for Capacitor's bridge: one call from the web page, with its options and its answer.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginCall {
  private final JSObject data;
  /** The answer to the web page, null until it is given. */
  public JSObject resolved; public String rejected;
  public PluginCall(JSObject data) { this.data = data; }
  /**
   * These opt getters convert strings and other number types, whereas Capacitor's getters return
   * the default instead.
   */
  public Long getLong(String key, Long defaultValue) { return data.optLong(key, defaultValue); }
  public Double getDouble(String key, Double defaultValue) { return data.optDouble(key, defaultValue); }
  public Boolean getBoolean(String key, Boolean defaultValue) { return data.optBoolean(key, defaultValue); }
  public JSArray getArray(String key) {
    JSONArray array = data.optJSONArray(key);
    try { return array == null ? null : new JSArray(array.toString()); } catch (JSONException e) { return null; }
  }
  public void resolve(JSObject result) { resolved = result; }
  public void resolve() { resolve(new JSObject()); }
  public void reject(String code) { rejected = code; }
}
