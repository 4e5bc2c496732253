/*
 * A VolleyError subtype that can carry the NetworkResponse received from the server, or none.
 */
package com.raltelin.park.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ServerError extends VolleyError {
  public ServerError(NetworkResponse response) {super(response);}

  public ServerError() {super();}
}
