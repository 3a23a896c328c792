// Stand-in for Google Play services' Geofence (com.google.android.gms.location), which can't be had here: a
// circular area as the Play services API describes it (request id, centre, radius, expiry, transition types);
// GeofenceRequester registers it with Android's LocationManager. Called members only.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	double getLatitude();

	double getLongitude();

	float getRadius();

	/** Elapsed-realtime millis when the area expires, or NEVER_EXPIRE. */
	long getExpirationTime();

	int getTransitionTypes();

	final class Builder {
		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private long expiration = NEVER_EXPIRE;
		private int transitionTypes;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expiration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Geofence build() {
			if (requestId == null) {
				throw new IllegalArgumentException("Request ID not set.");
			}
			final String id = requestId;
			final double lat = latitude;
			final double lng = longitude;
			final float r = radius;
			final long exp = expiration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + expiration;
			final int types = transitionTypes;
			return new Geofence() {
				public String getRequestId() { return id; }
				public double getLatitude() { return lat; }
				public double getLongitude() { return lng; }
				public float getRadius() { return r; }
				public long getExpirationTime() { return exp; }
				public int getTransitionTypes() { return types; }
			};
		}
	}
}
