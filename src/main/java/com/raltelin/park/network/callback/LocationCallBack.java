/*
 * Single-method listener that receives a Baidu location fix as a BDLocation.
 */
package com.raltelin.park.network.callback;

import com.baidu.location.BDLocation;

public interface LocationCallBack {
    void locationCallBack(BDLocation location);
}
