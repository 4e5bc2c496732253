/*
 * Callback that hands over the CarLicense the user chose to delete.
 */
package com.raltelin.park.network.callback;

import com.raltelin.park.entity.CarLicense;

/**
 * 我的车辆中删除车辆的回掉接口
 */
public interface CarLicenseDeleteCallBack {
    void delete(CarLicense carLicense);
}
