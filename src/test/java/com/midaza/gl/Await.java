/*
 * Lets tests wait for async callbacks that post their results to the main looper. result idles the
 * main looper repeatedly until the reference is set or 15 seconds pass, then returns whatever it
 * holds, which may still be null.
 */
package com.midaza.gl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Runs the main looper until a callback fills the reference (results are posted to main). */
public final class Await {
  private Await() {
  }

  public static <T> T result(AtomicReference<T> ref) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (ref.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      // The short sleep gives background threads time to post before the next idle.
      Thread.sleep(10);
    }
    // One more idle runs anything posted after the last check, including work queued by the
    // callback that set the reference.
    shadowOf(Looper.getMainLooper()).idle();
    return ref.get();
  }
}
