package com.raltaren.core.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: sets up the image loader the feed screens use and hands out the analytics trackers.
 */
public class AppPadPublisher extends Application {

	/** The trackers the app sends hits to. */
	public enum TrackerName {
		APP_TRACKER
	}

	/** No analytics property id is configured in the project. */
	private static final String PROPERTY_ID = "";

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
