package com.raltaren.core.eventlogging;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raltaren.core.R;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.business.BuManagement;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Collects document events and sends them to the publisher's event log (POST /logevents). Events wait until
 * client_eventlog_wait_count of them are waiting or the oldest has waited client_eventlog_wait_min minutes (both
 * from the subscriber config; unset, each event is sent at once). With client_eventlog_geo_enabled each event
 * carries the last known location. Events the server does not take ("yes") wait for the next send.
 */
public class EventLogger {

    private static EventLogger instance;

    private Context context;
    private final List<String> waitingEvents = new ArrayList<String>();
    private long oldestWaitingTime;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Gets the event logger, working in the given context's application.
     *
     * @param context the context
     * @return the event logger
     */
    public static synchronized EventLogger init(Context context) {
        if (instance == null) {
            instance = new EventLogger();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Logs an event of the issue.
     *
     * @param type  the event type
     * @param issue the issue
     */
    public void logEventOfType(LogEvent type, EnPublicationIssue issue) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        long now = System.currentTimeMillis();
        // one event: time (ms) TAB type TAB issue id [TAB latitude,longitude]
        StringBuilder event = new StringBuilder();
        event.append(now).append('\t').append(type.name()).append('\t').append(issue.getUniqueID());
        if (preferenceManager.getBoolean("client_eventlog_geo_enabled", false)) {
            Location location = lastKnownLocation();
            if (location != null) {
                event.append('\t').append(location.getLatitude()).append(',').append(location.getLongitude());
            }
        }
        synchronized (waitingEvents) {
            if (waitingEvents.isEmpty()) {
                oldestWaitingTime = now;
            }
            waitingEvents.add(event.toString());
            int waitCount = preferenceManager.getInt("client_eventlog_wait_count", 0);
            int waitMinutes = preferenceManager.getInt("client_eventlog_wait_min", 0);
            if (waitingEvents.size() < waitCount && now - oldestWaitingTime < waitMinutes * 60000L) {
                return;
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                sendWaitingEvents();
            }
        });
    }

    private void sendWaitingEvents() {
        List<String> events;
        synchronized (waitingEvents) {
            if (waitingEvents.isEmpty()) {
                return;
            }
            events = new ArrayList<String>(waitingEvents);
            waitingEvents.clear();
        }
        PreferenceManager preferenceManager = new PreferenceManager(context);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("lang", context.getString(R.string.languageID));
        fields.put("pdid", preferenceManager.getString("udid", ""));
        fields.put("publication", preferenceManager.getString("KEY_PUBLICATION_ID", ""));
        fields.put("platform", Utils.getHardwarePlatform());
        fields.put("cv", Utils.getClientVersion(context));
        fields.put("events", join(events));
        String answer = BuManagement.Instance.getNetService().postToServer(
                BuGlobals.getInstance(context).serverPUTLogEventURL(), fields);
        APGLog.d("EventLogger sent " + events.size() + " events: " + answer);
        if (answer == null || !"yes".equals(answer.trim())) {
            synchronized (waitingEvents) {
                if (waitingEvents.isEmpty()) {
                    oldestWaitingTime = System.currentTimeMillis();
                }
                waitingEvents.addAll(0, events);
            }
        }
    }

    private static String join(List<String> lines) {
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line).append('\n');
        }
        return result.toString();
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
