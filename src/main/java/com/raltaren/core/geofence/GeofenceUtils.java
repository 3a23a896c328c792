package com.raltaren.core.geofence;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The geofence actions and extras (sent through LocalBroadcastManager to the covers screen), and the location
 * checks of the territories.
 */
public final class GeofenceUtils {

	public static final String ACTION_GEOFENCES_ADDED = "com.example.android.geofence.ACTION_GEOFENCES_ADDED";
	public static final String ACTION_GEOFENCES_DELETED = "com.example.android.geofence.ACTION_GEOFENCES_DELETED";
	public static final String ACTION_GEOFENCE_TRANSITION_ENTER = "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ENTER";
	public static final String ACTION_GEOFENCE_TRANSITION_EXIT = "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_EXIT";
	public static final String ACTION_GEOFENCE_TRANSITION_ERROR = "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ERROR";
	/** The ids of the areas a transition concerns, joined by GEOFENCE_ID_DELIMITER. */
	public static final String EXTRA_GEOFENCE_LIST_TRANSITION = "com.example.android.geofence.EXTRA_GEOFENCE_LIST_TRANSITION";
	public static final CharSequence GEOFENCE_ID_DELIMITER = ",";

	/** Mean Earth radius in metres, the unit of the territories' radius. */
	private static final double EARTH_RADIUS_M = 6371000d;

	private GeofenceUtils() {
	}

	/** Great-circle distance in metres between two points given in degrees. */
	public static double computeDistanceUseHaversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static boolean isGooglePlayServicesConnected(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/** Whether the GPS or the network location provider is on. */
	public static boolean isLocationProvidersEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
