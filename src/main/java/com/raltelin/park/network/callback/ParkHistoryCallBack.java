/*
 * Asks the listener to show a parking history record by its string id.
 */
package com.raltelin.park.network.callback;

public interface ParkHistoryCallBack {
    void parkHistoryDetail(String id);
}
