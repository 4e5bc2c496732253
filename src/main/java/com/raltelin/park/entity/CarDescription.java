/*
 * One car from the cached car list, with a static helper that picks the car to use from that list
 * given as a fastjson JSONArray.
 */
package com.raltelin.park.entity;

import com.alibaba.fastjson.JSONArray;

/**
 * 缓存车牌列表 (pref "carList") 中的一辆车
 */
public class CarDescription {

	private String carNo;
	/** 1 为默认车牌 */
	private int defaultCar;

	/**
	 * 取车牌列表中的默认车 (defaultCar 为 1); 没有标记默认的就用第一辆。列表不能为空。
	 */
	public static CarDescription getDefaultUseCar(JSONArray carList) {
		// Entries are converted in order, so when several are flagged as default, the first
		// flagged one is returned.
		for (int i = 0; i < carList.size(); i++) {
			CarDescription car = carList.getJSONObject(i).toJavaObject(CarDescription.class);
			if (car.getDefaultCar() == 1) {
				return car;
			}
		}
		return carList.getJSONObject(0).toJavaObject(CarDescription.class);
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public int getDefaultCar() {
		return defaultCar;
	}

	public void setDefaultCar(int defaultCar) {
		this.defaultCar = defaultCar;
	}
}
