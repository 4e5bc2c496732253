/*
 * Marks a network error as a NoConnectionError, optionally wrapping the Throwable that caused it.
 */
package com.raltelin.park.volley;

import com.android.volley.NetworkError;

public class NoConnectionError extends NetworkError {
  public NoConnectionError() {}

  public NoConnectionError(Throwable reason) {
    super(reason);
  }
}
