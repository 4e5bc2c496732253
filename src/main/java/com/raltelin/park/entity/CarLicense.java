/*
 * Holds one plate bound to the user: its record id, the plate text and whether it is the default,
 * with plain getters and setters.
 */
package com.raltelin.park.entity;

/**
 * 用户绑定的车牌 (user/car/getCarList.do 的 data 项)
 */
public class CarLicense {

	/** 车牌记录 id */
	private long id;
	/** 车牌号 */
	private String carNo;
	/** 1 为默认车牌 */
	private int defaultCar;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
