/*
 * Drives GravityHaptics through setState calls and checks the last step the shadowed Vibrator
 * played, moving the main looper's clock with waitFor so timed pulses run. state asserts that each
 * update resolves empty, and each update carries a larger sequence unless the test checks that
 * stale ones are dropped.
 */
package com.ralrevo.app;

import static com.ralrevo.app.Start.lastVibration;
import static com.ralrevo.app.Start.send;
import static com.ralrevo.app.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GravityHapticsTest {
  private final ActivityController<MainActivity> controller = Start.launch(); private final MainActivity activity = controller.get();
  private void state(long sequence, String rest) throws Exception { assertEquals("{}", send(activity, "GravityHaptics.setState {sequence: " + sequence + ", " + rest + "}").resolved.toString()); }
  private void expect(String vibration) throws Exception { assertEquals(vibration, lastVibration(activity)); }

  @Test public void dragTapsThenPulsesByLevelUntilDeselected() throws Exception {
    // A tap plays at once, and the level pulse starts only 120 ms later, which is why the checks
    // fall at 119 and then 120.
    state(1, "level: 0.5, selected: true"); expect("18 ms at 65, running");
    waitFor(119); expect("18 ms at 65, ended"); waitFor(1); expect("49 ms at 175, running");
    // At level 0.5 the pulse repeats every 70 ms: it has ended at 189 ms and runs again at 190.
    waitFor(69); expect("49 ms at 175, ended"); waitFor(1); expect("49 ms at 175, running");
    state(2, "selected: false"); expect("49 ms at 175, ended");
  }
  @Test public void escapeBreaksOnceResumesAndFinishKeepsTheBreak() throws Exception {
    state(1, "level: 1, selected: true"); waitFor(120); expect("72 ms at 255, running");
    // Escaping ends the pulse and, 40 ms later, plays a 30 ms full-amplitude break that no pulse
    // replaces within the next 300 ms.
    state(2, "level: 1, selected: true, escaped: true"); waitFor(39); expect("72 ms at 255, ended"); waitFor(1); expect("30 ms at 255, running"); waitFor(300); expect("30 ms at 255, ended");
    // Clearing escaped resumes the pulse at once, with no 120 ms wait.
    state(3, "level: 1, selected: true"); expect("72 ms at 255, running");
    state(4, "level: 1, selected: true, escaped: true"); state(5, "level: 1, selected: true, escaped: true, finish: true"); waitFor(40); expect("30 ms at 255, running");
  }
  @Test public void pauseStopsAndStalesUpdatesResumeAllowsSelectionDestroyStops() throws Exception {
    // sentBeforePause is the millisecond clock times 1000 plus 999, read before the pause; after
    // resume, an update with that sequence starts nothing.
    long sentBeforePause = System.currentTimeMillis() * 1000 + 999; state(1, "selected: true"); controller.pause(); expect("18 ms at 65, ended");
    controller.resume(); state(sentBeforePause, "level: 1, selected: true"); expect("18 ms at 65, ended");
    // Updates sent while paused are dropped, even with a far larger sequence.
    controller.pause(); state(sentBeforePause + 1_000_000_000, "level: 1, selected: true"); expect("18 ms at 65, ended");
    controller.resume(); state(sentBeforePause + 1_000_000_001, "level: 1, selected: true"); waitFor(120); expect("72 ms at 255, running");
    controller.pause().stop().destroy(); expect("72 ms at 255, ended");
  }
  @Test public void levelIsClampedAndNonFiniteIsZero() throws Exception {
    // Level 7 clamps to 1, while -2 and the quoted 'Infinity' and 'NaN', which getDouble reads as
    // doubles, all give the level-0 pulse.
    String[] levels = { "7", "-2", "'Infinity'", "'NaN'" }, pulses = { "72 ms at 255", "8 ms at 18", "8 ms at 18", "8 ms at 18" };
    for (int index = 0; index < 4; index += 1) { state(2 * index + 1, "level: " + levels[index] + ", selected: true"); waitFor(120); expect(pulses[index] + ", running"); state(2 * index + 2, "selected: false"); }
  }
  @Test public void staleUpdatesAreIgnoredAndTheMotorStopsAbout450MsAfterUpdatesStop() throws Exception {
    // The repeated 5 and the older 4 are both dropped, so the selection stays on: the pulse is
    // running at 410 ms and has ended by 830.
    state(5, "level: 0.5, selected: true"); state(5, "selected: false"); state(4, "selected: false"); waitFor(410); expect("49 ms at 175, running"); waitFor(420); expect("49 ms at 175, ended");
  }
  @Test public void nothingVibratesWithHapticFeedbackOffOrNoVibrator() throws Exception {
    Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0); state(1, "level: 1, selected: true"); waitFor(120); expect("none");
    Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1); shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false); state(2, "selected: false"); state(3, "level: 1, selected: true"); waitFor(120); expect("none");
  }
}
