/*
 * Takes the area list stored under the request intent out of GeofenceRequester's shared map,
 * unregisters each area's proximity alert, then announces the removal locally. When nothing was
 * stored under that intent, it returns without a broadcast.
 */
package com.raltaren.core.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

/**
 * Removes the proximity alerts GeofenceRequester registered under a request intent, then sends the local
 * ACTION_GEOFENCES_DELETED broadcast.
 */
public class GeofenceRemover {

	private final Activity activity;

	public GeofenceRemover(Activity activity) {
		this.activity = activity;
	}

	public void removeGeofencesByIntent(PendingIntent requestIntent) {
		LocationManager lm = (LocationManager) activity.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		List<PendingIntent> areas;
		// Locked on the same map as addGeofences, so a removal and a registration cannot
		// interleave on it.
		synchronized (GeofenceRequester.AREA_INTENTS) {
			areas = GeofenceRequester.AREA_INTENTS.remove(requestIntent);
		}
		if (areas == null) {
			return;
		}
		for (PendingIntent pi : areas) {
			lm.removeProximityAlert(pi);
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(GeofenceUtils.ACTION_GEOFENCES_DELETED));
	}
}
