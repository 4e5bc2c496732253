/*
 * Receives a request's outcome: either the list of NearByParking entries or the VolleyError.
 */
package com.raltelin.park.network.callback;

import com.raltelin.park.entity.NearByParking;
import com.android.volley.VolleyError;

import java.util.List;

public interface NearbyParkingsCallback {
    void onHandlerCallback(List<NearByParking> nearByParkings);

    void onErrorResponse(VolleyError error);
}
