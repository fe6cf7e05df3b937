package com.jalronex.geometry.assertion;

/**
 * An exception thrown when an assertion fails.
 */
public class AssertionFailure extends RuntimeException
{
  /**
   * Unchecked, so methods that throw it need not declare it.
   */
  public AssertionFailure() {
    super();
  }
  public AssertionFailure(String msg) {
    super(msg);
  }
}
