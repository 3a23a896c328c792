package com.raltaren.core.entity;

import java.io.Serializable;

/**
 * A geofenced area of an issue, a row of the "territories" table. The radius shares the unit of
 * the distance it is compared with.
 */
public class EnTerritory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String comment;
	private String address;
	private double latitude;
	private double longitude;
	private double radius;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
