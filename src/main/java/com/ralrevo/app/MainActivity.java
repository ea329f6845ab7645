/*
 * Registers both custom plugins before super.onCreate, as Capacitor requires for the bridge to
 * load them.
 */
package com.ralrevo.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override public void onCreate(Bundle savedInstanceState) {
    registerPlugin(GravityHapticsPlugin.class); registerPlugin(SurvivalRemindersPlugin.class); super.onCreate(savedInstanceState);
  }
}
