/*
 * Throws AssertionFailure. fail and failWithMessage always throw, prefixing any message with
 * "Should never reach here". check and checkWithMessage throw only when the condition is false,
 * and pass the message through unchanged.
 */
package com.jalronex.geometry.assertion;

public class Assertions {
  public static void fail()
  {
    failWithMessage(null);
  }
  public static void failWithMessage(String msg)
  {
    throw new AssertionFailure("Should never reach here" + ((msg != null) ? ": " + msg : ""));
  }

  public static void check(boolean cond)
  {
    checkWithMessage(cond, null);
  }

  public static void checkWithMessage(boolean cond, String msg)
  {
    if (! cond) {
      if (msg == null)
        throw new AssertionFailure();
      else
        throw new AssertionFailure(msg);
    }
  }
}
