/*
 * Drives the device vibrator from state updates sent by the web side. setState reads sequence,
 * level, selected, escaped and finish from each call and applies them through a main-looper
 * handler, which also runs the pulse, watchdog and breakPulse runnables. pulse reschedules itself
 * while selected and not escaped, watchdog stops the motor when updates stop arriving, and
 * breakPulse gives one strong hit after an escape. Pausing raises the sequence so late updates are
 * dropped.
 */
package com.ralrevo.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GravityHaptics")
public class GravityHapticsPlugin extends Plugin {
  /**
   * removeCallbacks only works because the same three Runnable instances are always posted to this
   * handler.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Vibrator vibrator;
  /**
   * sequence is the highest accepted update; finishing stays true between a terminal update and
   * its break pulse.
   */
  private boolean selected = false, escaped = false, paused = false, finishing = false; private long sequence = 0, startedAt = 0, updatedAt = 0; private double level = 0;
  @Override public void load() {
    // vibrator can stay null, which vibrate and stopMotor both check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { VibratorManager manager = (VibratorManager) getContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE); if (manager != null) vibrator = manager.getDefaultVibrator(); } else vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
  }
  /**
   * All three runnables are removed before cancel so none can restart the motor afterwards;
   * clearing finishing also mutes a pending break pulse.
   */
  private void stopMotor() { handler.removeCallbacks(pulse); handler.removeCallbacks(watchdog); handler.removeCallbacks(breakPulse); finishing = false; if (vibrator != null) vibrator.cancel(); }
  private void vibrate(int duration, int amplitude) {
    // Returns silently without a vibrator or when the user turned haptic feedback off; a missing
    // setting counts as on.
    if (vibrator == null || !vibrator.hasVibrator() || Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 0) return;
    // Amplitude is clamped to 1..255 as createOneShot requires, e.g. 300 becomes 255 and 0 becomes
    // 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { int value = vibrator.hasAmplitudeControl() ? Math.max(1, Math.min(255, amplitude)) : VibrationEffect.DEFAULT_AMPLITUDE; vibrator.vibrate(VibrationEffect.createOneShot(duration, value)); }
    else vibrator.vibrate(duration);
  }
  @PluginMethod public void setState(PluginCall call) {
    // A call without sequence reads 0, which is never greater than the stored sequence, so it is
    // always ignored.
    long next = call.getLong("sequence", 0L); double raw = call.getDouble("level", 0.0); boolean nextSelected = call.getBoolean("selected", false); boolean nextEscaped = call.getBoolean("escaped", false); boolean terminal = call.getBoolean("finish", false);
    handler.post(() -> {
      // Updates that arrive out of order are ignored
      if (next <= sequence) { call.resolve(); return; } sequence = next;
      // A terminal update keeps breakPulse queued and sets finishing so that pulse can still fire
      // after selected is cleared.
      if (terminal && selected && escaped && !paused) {
        selected = false; finishing = true; handler.removeCallbacks(pulse); handler.removeCallbacks(watchdog); call.resolve(); return;
      }
      // Edges are computed from the old state before it is overwritten, e.g. selected and not
      // escaped moving to selected and escaped gives escapeBreak.
      boolean selectedNow = !selected && nextSelected, escapeRelease = escaped && !nextEscaped, escapeBreak = selected && !escaped && nextSelected && nextEscaped && !paused;
      // Non-finite levels become 0; updatedAt feeds both staleness checks.
      selected = nextSelected && !paused; escaped = nextEscaped; level = Double.isFinite(raw) ? Math.max(0, Math.min(1, raw)) : 0; updatedAt = SystemClock.uptimeMillis();
      if (!selected) stopMotor();
      else if (escaped) { if (escapeBreak) { stopMotor(); handler.postDelayed(breakPulse, 40); } else if (selectedNow) stopMotor(); }
      else {
        // Each update re-arms the 460 ms watchdog, which acts only if 450 ms passed without a
        // newer update.
        handler.removeCallbacks(breakPulse); finishing = false; handler.removeCallbacks(watchdog); handler.postDelayed(watchdog, 460);
        // A new selection resets the breathing phase and plays an 18 ms opener before pulsing;
        // leaving escape resumes at once and keeps the phase.
        if (selectedNow || escapeRelease) { handler.removeCallbacks(pulse); if (selectedNow) { startedAt = updatedAt; vibrate(18, 65); handler.postDelayed(pulse, 120); } else handler.post(pulse); }
      }
      call.resolve();
    });
  }
  // Raising the sequence past any value the web side can still send makes pending updates stale
  @Override protected void handleOnPause() { paused = true; selected = false; sequence = Math.max(sequence, System.currentTimeMillis() * 1000L + 999L); stopMotor(); }
  /**
   * selected stays false until the next accepted update.
   */
  @Override protected void handleOnResume() { paused = false; }
  @Override protected void handleOnDestroy() { paused = true; selected = false; stopMotor(); }
  private final Runnable watchdog = () -> { if (SystemClock.uptimeMillis() - updatedAt >= 450) { selected = false; stopMotor(); } };
  /**
   * finishing is cleared after the check so the break pulse plays at most once.
   */
  private final Runnable breakPulse = () -> { if (!paused && escaped && (selected || finishing)) vibrate(30, 255); finishing = false; };
  // Below the level threshold the pulse breathes on a 2.2 s cycle; above it, stronger levels give longer, harder and denser pulses
  private final Runnable pulse = new Runnable() { public void run() {
    // Returning without reposting ends the pulse loop.
    if (!selected || escaped || paused) return; if (SystemClock.uptimeMillis() - updatedAt >= 450) { selected = false; stopMotor(); return; }
    // Example: level 1 gives 72 ms at 255 every 75 ms, level 0.5 gives 49 ms at 175 plus a 21 ms
    // gap, and below 0.025 it gives 8–14 ms at 18–33 with a 340 ms gap.
    double time = (SystemClock.uptimeMillis() - startedAt) / 2200.0 * Math.PI * 2.0, activation = (1 - Math.cos(time)) / 2; int duration = (int) Math.round(level < 0.025 ? 8 + activation * 6 : 18 + Math.pow(level, .8) * 54), amplitude = (int) Math.round(level < 0.025 ? 18 + activation * 15 : 48 + Math.pow(level, .7) * 207), cadence = level < 0.025 ? 340 : (int) Math.round(3 + Math.pow(1 - level, 3) * 140);
    // The next pulse waits for this one's duration plus the gap, so pulses never overlap.
    vibrate(duration, amplitude); handler.postDelayed(this, duration + cadence);
  } };
}
