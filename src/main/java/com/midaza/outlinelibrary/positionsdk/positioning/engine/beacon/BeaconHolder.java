/*
 * Wraps an AltBeacon Beacon together with mutable scan bookkeeping (distance, last-seen time,
 * RSSI, tx power, index, count, valid flag), all set through plain setters. Equality, hashing and
 * toString all go to the wrapped beacon, so two holders for the same beacon are equal and collide
 * in hash-based collections whatever their scan state.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon;

import org.altbeacon.beacon.Beacon;

import java.util.Date;

/**
 * 封装一个信标及其扫描状态
 */
public class BeaconHolder {

	/**
	 * The holder's identity: equals, hashCode and toString read only this field and ignore every
	 * other field.
	 */
	private Beacon beacon;

	//distance
	private double distance;

	private Date lastSeen;

	private int rssi;

	private int txPower;

	/**
	 * Defaults to -1 rather than 0, so an index that was never set can be told apart from a real
	 * index 0.
	 */
	private int index = -1;

	private int count;

	private boolean valid;

	public BeaconHolder(Beacon beacon) {
		this.beacon = beacon;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public void setBeacon(Beacon beacon) {
		this.beacon = beacon;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Date getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	public int getTxPower() {
		return txPower;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

    /**
     * 判断两个object是否相等，如果比较的是beacon，判断两个beacon是否相等
     */
	@Override
	public boolean equals(Object o) {
		// Any object that is not a BeaconHolder, including null, is unequal without its beacon
		// being touched.
		if (!(o instanceof BeaconHolder)) {
			return false;
		}
		BeaconHolder deviceCompare = (BeaconHolder)o;
		return this.getBeacon().equals(deviceCompare.getBeacon());
	}

	@Override
	public int hashCode() {
		return this.getBeacon().hashCode();
	}

	@Override
	public String toString() {
		return beacon.toString();
	}

}
