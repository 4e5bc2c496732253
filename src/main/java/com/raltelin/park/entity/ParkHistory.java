/*
 * Holds one entry of a parking history list: park name, amount, car number, entry and exit times,
 * owed money, status and record id. It is a plain bean with no logic; unset numbers read as 0 and
 * unset Strings as null.
 */
package com.raltelin.park.entity;

public class ParkHistory {

	private String parkName;
	private double billValue;
	private String carNo;
	/**
	 * Entry and exit times are long values here, unlike the String times kept by ParkCharge and
	 * ParkHistoryDetail.
	 */
	private long checkInTime;
	private long checkOutTime;
	private double oweMoney;
	private String status;

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public double getBillValue() {
		return billValue;
	}

	public void setBillValue(double billValue) {
		this.billValue = billValue;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public long getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}

	public long getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(long checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public double getOweMoney() {
		return oweMoney;
	}

	public void setOweMoney(double oweMoney) {
		this.oweMoney = oweMoney;
	}



	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String parkRecordId;

	public String getParkRecordId() {
		return parkRecordId;
	}

	public void setParkRecordId(String parkRecordId) {
		this.parkRecordId = parkRecordId;
	}
}
