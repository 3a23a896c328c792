// Stand-in for Google Play services' analytics Tracker, which can't be had here: it keeps every hit it is sent in
// a list a test can read instead of sending it to Google. Called members only.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		synchronized (sentHits) {
			sentHits.add(new HashMap<String, String>(params));
		}
	}

	/** The hits sent so far, oldest first (stand-in only). */
	public List<Map<String, String>> getSentHits() {
		synchronized (sentHits) {
			return new ArrayList<Map<String, String>>(sentHits);
		}
	}
}
