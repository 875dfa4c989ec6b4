/*
 * Base for metric events: holds the database row id, the type name, a timestamp and a unique event
 * id, and builds the parameter map that subclasses extend. Subclasses call super.createParams and
 * add their own keys. They also override getQuery, so the query value in the base map carries
 * their metric. getLogString falls back to the class's simple name.
 */
package com.evtato.android.support.metrica.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MEvent {

    /**
     * database entry id, -1 if it is new event
     */
    private int id = -1;
    private String type = "";
    private long date = 0;
    private String eventID = "";

    /**
     * Map stored through setParams and null until it is set; it is separate from createParams,
     * which builds a new map on each call.
     */
    private Map<String, String> params;

    /**
     * For new events: draws a random UUID as the event id, and id stays -1.
     */
    public MEvent(String type, long date) {
        this.eventID = UUID.randomUUID().toString();
        this.date = date;
        this.type = type;
    }

    /**
     * Rebuilds an event whose id and eventID are already assigned, keeping both instead of drawing
     * a new UUID.
     */
    public MEvent(int id, String eventID, String type, long date) {
        this.eventID = eventID;
        this.id = id;
        this.date = date;
        this.type = type;
    }

    public Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        params.put("event_id", eventID);
        // getQuery is a virtual call, so a subclass's override decides the query value.
        params.put("query", getQuery());
        return params;
    }

    public long getDate() {
        return date;
    }

    public String getEventID() {
        return eventID;
    }

    public int getId() {
        return id;
    }

    public String getLogString() {
        return getClass().getSimpleName();
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getQuery() {
        return "metric=views&value=1";
    }

    public String getType() {
        return type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setType(String type) {
        this.type = type;
    }

    public enum Type {
        AD_EVENT,
        AppRunTime,
        NativeClickTime,
        TrackAccessibilityScreen,
        Crash,
        AccessibilityEvent,
        AD_COUNTER,
        CallEndInternet,
        PermissionsRequest,
        PRO_NAME,
        UnityCrash, GameSession, LevelEvent,CrossPromo,Fps,SessionEvent,
        FirstStart,UserPackage,AppSessionEvent
    }
}
