package com.raltaren.core.eventlogging;

/**
 * The kinds of document event sent to the publisher's event log.
 */
public enum LogEvent {
    EventType_DocumentOpened,
    EventType_DocumentAutoOpened,
    EventType_DocumentDownloaded,
    EventType_DocumentSubscriberDeleted,
    EventType_DocumentExpiredRemoved,
    EventType_DocumentGeofenceRemoved
}
