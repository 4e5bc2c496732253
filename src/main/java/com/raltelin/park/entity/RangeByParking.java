/*
 * Sums up one area for the zoomed-out map: where its marker goes, the area's name and how many
 * lots it holds. A single marker then stands in for many NearByParking entries.
 */
package com.raltelin.park.entity;

/**
 * 区域停车场数量 (user/park/listParkCount.do 的 data 项), 地图缩小时每个区域一个标记
 */
public class RangeByParking {

	/** 经度 */
	private double gpsx;
	/** 纬度 */
	private double gpsy;
	/** 区域名称 */
	private String areaName;
	/** 停车场数量 */
	private int count;

	public double getGpsx() {
		return gpsx;
	}

	public void setGpsx(double gpsx) {
		this.gpsx = gpsx;
	}

	public double getGpsy() {
		return gpsy;
	}

	public void setGpsy(double gpsy) {
		this.gpsy = gpsy;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
