/*
 * Holds one circular area's settings and turns them, on each toGeofence call, into a Play services
 * Geofence through its builder.
 */
package com.raltaren.core.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular area (an issue's territory) to watch: id, centre, radius in metres, expiry and transition types.
 */
public class SimpleGeofence {

	private final String id;
	private final double latitude;
	private final double longitude;
	private final float radius;
	/**
	 * Milliseconds from registration, passed to setExpirationDuration; Geofence.NEVER_EXPIRE means
	 * the area never expires.
	 */
	private final long expirationDuration;
	private final int transitionType;

	public SimpleGeofence(String id, double latitude, double longitude, float radius, long expirationDuration,
			int transitionType) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionType = transitionType;
	}

	public Geofence toGeofence() {
		// The builder checks its inputs in build(), so a missing id or transition type fails here
		// rather than in the constructor.
		return new Geofence.Builder().setRequestId(id).setTransitionTypes(transitionType)
				.setCircularRegion(latitude, longitude, radius).setExpirationDuration(expirationDuration).build();
	}
}
