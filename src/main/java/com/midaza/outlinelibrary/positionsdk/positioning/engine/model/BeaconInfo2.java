/*
 * Holds one parsed beacon advertisement: identity (proximity UUID, major, minor), name, MAC
 * address, measured power and RSSI, plus derived distance values, a timestamp, an extra string and
 * the coordinates of a matched map point. Only identity drives equals and hashCode. Ordering
 * through compareTo goes by RSSI, strongest first, so sorting a list of these puts the loudest
 * beacon at index 0. The full constructor formats the UUID through BeaconParser2.formatUuid, while
 * setProximityUuid stores the string as given.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.model;

import android.support.annotation.NonNull;

import com.midaza.outlinelibrary.positionsdk.positioning.beacon.parser.BeaconParser2;

/**
 * 封装ProximityUUID，名称，MAC地址，主号，次号，测度值，RSSI信号强度。
 */
public class BeaconInfo2 implements Comparable{

	private double distance=0;
	private double accuracy;
	private double distanceMeters;
	private long timestamp;

	/**
	 * Starts as a non-null string, so getExtra returns null only if setExtra(null) was called.
	 */
	private String extra="";

	/** Position of the map point this beacon is matched to (FingerprintLocator). */
	private double locationX;
	private double locationY;

	//========base details
	/**ProximityUUID**/
	private String proximityUuid;
	/**名称**/
	private String name;
	/**MAC地址**/
	private String macAddress;
	/**主号**/
	private int major;
	/**次号**/
	private int minor;
	/**测度值**/
	private int measuredPower;
	/**RSSI信号强度**/
	private int rssi;

	private int flags;

	public BeaconInfo2() {

	}

	/**
	 *
	 * @param proximityUUID ProximityUUID
	 * @param name 名称
	 * @param macAddress MAC地址
	 * @param major 主号
	 * @param minor 次号
	 * @param measuredPower 测度值
	 * @param rssi RSSI信号强度
	 */
	public BeaconInfo2(String proximityUUID, String name, String macAddress,
					   int major, int minor, int measuredPower, int rssi){
		// Instances built here hold the UUID in formatUuid's form. equals compares UUID strings
		// exactly, so a UUID stored through setProximityUuid without that formatting may not match
		// an otherwise identical beacon.
		this.proximityUuid = BeaconParser2.formatUuid(proximityUUID);
		this.name = name;
		this.macAddress = macAddress;
		this.major = major;
		this.minor = minor;
		this.measuredPower = measuredPower;
		this.rssi = rssi;
	}


	public int compareRssi(@NonNull BeaconInfo2 other) {
		// Descending by RSSI: with this at -70 and other at -60 the result is -60 - (-70) = 10,
		// which is positive, so the -60 beacon sorts first.
		return other.rssi - this.rssi;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setProximityUuid(String proximityUuid) {
		this.proximityUuid = proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getMinor() {
		return minor;
	}

	public void setDistanceMeters(double distanceMeters) {
		this.distanceMeters = distanceMeters;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public int compareTo(@NonNull Object o) {
		// The cast is unchecked, so comparing with anything other than a BeaconInfo2 throws
		// ClassCastException.
		return compareRssi((BeaconInfo2) o);
	}

	public int getMeasuredPower() {
		return measuredPower;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BeaconInfo2 beacon = (BeaconInfo2) o;
		// Name, MAC, RSSI and every measurement field are ignored, so two readings of the same
		// beacon with different RSSI are equal.
		return major == beacon.major &&
				minor == beacon.minor && proximityUuid.equals(beacon.proximityUuid);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getDistance() {
		return distance;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal instances get equal hashes
		// and work as HashMap or HashSet keys.
		int result = proximityUuid.hashCode();
		result = 31 * result + major;
		result = 31 * result + minor;
		return result;
	}

	public double getLocationX() {
		return locationX;
	}

	public void setLocationX(double locationX) {
		this.locationX = locationX;
	}

	public double getLocationY() {
		return locationY;
	}

	public void setLocationY(double locationY) {
		this.locationY = locationY;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public double getDistanceMeters() {
		return distanceMeters;
	}

	@Override
	public String toString() {
		// Distance, accuracy, timestamp, extra and location are left out of the text.
		return "Beacon [proximityUUID=" + proximityUuid + ", name=" + name + ", macAddress=" + macAddress +
				", major=" + major + ", minor=" + minor + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "]";
	}
}
