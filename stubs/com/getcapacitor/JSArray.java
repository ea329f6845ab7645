// Stands in for Capacitor's bridge: a JSON array passed from the web page.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
  public JSArray(String json) throws JSONException { super(json); }
}
