/*
 * Launching MainActivity must register and load both plugins on the bridge: the reminders plugin
 * answers status as granted, and a GravityHaptics selection starts the 18 ms tap at amplitude 65
 * at once.
 */
package com.ralrevo.app;

import static com.ralrevo.app.Start.lastVibration;
import static com.ralrevo.app.Start.send;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  @Test public void startRegistersAndLoadsBothPlugins() throws Exception {
    MainActivity activity = Start.launch().get();
    assertEquals("{\"granted\":true}", send(activity, "SurvivalReminders.status").resolved.toString());
    send(activity, "GravityHaptics.setState {sequence: 1, selected: true}"); assertEquals("18 ms at 65, running", lastVibration(activity));
  }
}
