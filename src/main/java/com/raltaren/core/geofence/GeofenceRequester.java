/*
 * Turns Geofence objects into LocationManager proximity alerts and records, in a static map shared
 * with GeofenceRemover, which alert intents belong to which request intent. addGeofences first
 * makes sure the single process-wide transition receiver exists, then adds the alerts one by one
 * and removes those already added if any call throws. On success the new list replaces the earlier
 * one for the same request intent, and old alerts not re-added are removed.
 */
package com.raltaren.core.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.raltaren.core.util.APGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers areas with Android's LocationManager as proximity alerts. Each area's alert is a broadcast carrying its
 * id; a receiver turns it into the local ACTION_GEOFENCE_TRANSITION_ENTER/EXIT broadcast with the id in
 * EXTRA_GEOFENCE_LIST_TRANSITION. ACTION_GEOFENCES_ADDED follows a registration, ACTION_GEOFENCE_TRANSITION_ERROR
 * a failed one (no location permission or provider). GeofenceRemover removes them by getRequestPendingIntent().
 */
public class GeofenceRequester {

	/**
	 * Shared by the request intent and every area intent; areas differ only by their data URI,
	 * which is what makes their PendingIntents distinct.
	 */
	static final String ACTION_RECEIVE_GEOFENCE = "com.raltaren.core.geofence.ACTION_RECEIVE_GEOFENCE";

	/** The areas' alert intents by the request intent they were registered under. */
	static final Map<PendingIntent, List<PendingIntent>> AREA_INTENTS = new HashMap<PendingIntent, List<PendingIntent>>();

	/**
	 * Registered at most once per process, on the application context, and never unregistered
	 * here, so it outlives any activity.
	 */
	private static BroadcastReceiver sTransitionReceiver;

	private final Activity activity;
	private final Context appContext;
	private PendingIntent requestPendingIntent;

	public GeofenceRequester(Activity activity) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
	}

	public PendingIntent getRequestPendingIntent() {
		// Created lazily and cached; request code 0 with the bare action gives every instance an
		// equal PendingIntent, so all instances share one entry in AREA_INTENTS.
		if (requestPendingIntent == null) {
			requestPendingIntent = PendingIntent.getBroadcast(appContext, 0,
					new Intent(ACTION_RECEIVE_GEOFENCE).setPackage(appContext.getPackageName()),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		return requestPendingIntent;
	}

	public void addGeofences(List<Geofence> geofences) throws UnsupportedOperationException {
		registerTransitionReceiver(appContext);
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
		List<PendingIntent> areas = new ArrayList<PendingIntent>();
		try {
			for (Geofence geofence : geofences) {
				// The request id becomes the URI's scheme-specific part, e.g. id issue42 gives
				// geofence:issue42, which the receiver reads back.
				Intent intent = new Intent(ACTION_RECEIVE_GEOFENCE)
						.setData(Uri.fromParts("geofence", geofence.getRequestId(), null))
						.setPackage(appContext.getPackageName());
				// Mutable so LocationManager can add the entering extra when the alert fires.
				PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				// The expiry is treated as an elapsed-realtime instant while addProximityAlert
				// wants a duration, with -1 for none; e.g. expiry 500000 and now 200000 gives
				// 300000, and a past expiry gives 0.
				long expiration = geofence.getExpirationTime() == Geofence.NEVER_EXPIRE ? -1
						: Math.max(0, geofence.getExpirationTime() - SystemClock.elapsedRealtime());
				lm.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(),
						expiration, pi);
				areas.add(pi);
			}
		} catch (RuntimeException e) {
			// For example, a SecurityException when location permission is missing; alerts added
			// earlier in this call are removed, so none of this batch stays registered.
			APGLog.d("addGeofences failed: " + e);
			for (PendingIntent pi : areas) {
				lm.removeProximityAlert(pi);
			}
			broadcaster.sendBroadcast(new Intent(GeofenceUtils.ACTION_GEOFENCE_TRANSITION_ERROR));
			return;
		}
		synchronized (AREA_INTENTS) {
			// An old alert whose PendingIntent equals a new one (same id) was just registered
			// again and must stay; only the others are removed.
			List<PendingIntent> old = AREA_INTENTS.put(getRequestPendingIntent(), areas);
			if (old != null) {
				for (PendingIntent pi : old) {
					if (!areas.contains(pi)) {
						lm.removeProximityAlert(pi);
					}
				}
			}
		}
		broadcaster.sendBroadcast(new Intent(GeofenceUtils.ACTION_GEOFENCES_ADDED));
	}

	/**
	 * Synchronized on the class so two threads cannot both see null and register two receivers.
	 */
	private static synchronized void registerTransitionReceiver(Context appContext) {
		if (sTransitionReceiver != null) {
			return;
		}
		sTransitionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only area alerts carry both a data URI and the entering flag; anything else is
				// ignored.
				if (intent.getData() == null || !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
					return;
				}
				boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
				Intent transition = new Intent(entering ? GeofenceUtils.ACTION_GEOFENCE_TRANSITION_ENTER
						: GeofenceUtils.ACTION_GEOFENCE_TRANSITION_EXIT);
				transition.putExtra(GeofenceUtils.EXTRA_GEOFENCE_LIST_TRANSITION,
						intent.getData().getSchemeSpecificPart());
				LocalBroadcastManager.getInstance(context).sendBroadcast(transition);
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_RECEIVE_GEOFENCE);
		filter.addDataScheme("geofence");
		// From Android 13 a receiver registered at run time must state whether it is exported;
		// proximity alerts arrive through the app's own PendingIntents, so a non-exported receiver
		// still gets them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(sTransitionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(sTransitionReceiver, filter);
		}
	}
}
