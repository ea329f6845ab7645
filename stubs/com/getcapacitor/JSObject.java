// Stands in for Capacitor's bridge: a JSON object passed between the web page and a plugin.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  public JSObject() {}
  public JSObject(String json) throws JSONException { super(json); }
  @Override public JSObject put(String key, boolean value) { try { super.put(key, value); } catch (JSONException e) { throw new IllegalArgumentException(e); } return this; }
}
