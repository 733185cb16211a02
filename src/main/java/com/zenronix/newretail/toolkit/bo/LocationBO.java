/*
 * Result of resolving an address: coordinates as latitude and longitude, the administrative
 * division code, and the address split from province down to door number.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;

/**
 * 地址解析结果
 */
public class LocationBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 纬度 */
	private Double lat;
	/** 经度 */
	private Double lng;
	/** 行政区划编码 */
	private String adcode;
	/** 省 */
	private String province;
	/** 市 */
	private String city;
	/** 区 */
	private String district;
	/** 街道 */
	private String street;
	/** 门牌号 */
	private String streetNumber;

	/**
	 * Latitude and longitude are boxed Doubles, so an unresolved location leaves them null rather
	 * than 0.0, which is itself a real coordinate.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	/**
	 * The division code is held as a string rather than a number, so it is carried exactly as it
	 * was given.
	 */
	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	/**
	 * Prints every field, with nulls shown as "null", so a whole result fits into one log line.
	 */
	@Override
	public String toString() {
		return "LocationBO{lat=" + lat + ", lng=" + lng + ", adcode=" + adcode + ", province=" + province + ", city=" + city + ", district=" + district + ", street=" + street + ", streetNumber=" + streetNumber + "}";
	}
}
