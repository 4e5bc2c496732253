/*
 * Callback through which one chosen CarLicense is marked as the default.
 */
package com.raltelin.park.network.callback;

import com.raltelin.park.entity.CarLicense;

/**
 * 我的车辆中设置车辆为默认车辆的回掉接口
 */
public interface CarLicenseDefaultCallBack {
    void setDefault(CarLicense item);
}
