/*
 * Describes one ad lifecycle event and turns it into the flat string map and the log text that the
 * metrics layer sends. Each constructor fixes the event type to AD_EVENT and fills the source,
 * format, lifecycle step and placement fields. Extra key/value pairs can be attached with addParam
 * before createParams is called. createParams starts from the base map (event_id and query),
 * merges the extras, then writes the fixed keys. getLogString renders the same data as multi-line
 * text.
 */
package com.evtato.android.support.metrica.model;

import java.util.HashMap;
import java.util.Map;

public class AdEvent extends MEvent {

    public static final String PARAM_GAME_SOURCE = "GameSource";
    public static final String SESSION_UUID = "session_uuid";
    private AD_SOURCE adSource;
    private AD_TYPE adType;
    private AD_EVENT adEvent;
    private String placementId;
    private String placementName;
    private String screenName;
    /**
     * Stays "Undefined" when a constructor without an eventMessage argument is used.
     */
    private String eventMessage = "Undefined";
    /**
     * Defaults to false for the constructors that take no in-app flag; sent as the string "true"
     * or "false" under isInappad.
     */
    private boolean inAppAd = false;
    /**
     * Extra pairs collected by addParam; adding a key again keeps only the last value.
     */
    private Map<String, String> params = new HashMap<>();

    public AdEvent(AD_SOURCE adSource, AD_TYPE adType, AD_EVENT adEvent, String eventMessage, String placementId, String placementName, String screenName,boolean inappad,long date) {
        super(Type.AD_EVENT.name(), date);
        this.adSource = adSource;
        this.adType = adType;
        this.adEvent = adEvent;
        this.eventMessage = eventMessage;
        this.placementId = placementId;
        this.placementName = placementName;
        this.screenName = screenName;
        this.inAppAd=inappad;
    }

    public AdEvent(AD_SOURCE adSource, AD_TYPE adType, AD_EVENT adEvent, String eventMessage, String placementId, String placementName, String screenName,long date) {
        super(Type.AD_EVENT.name(), date);
        this.adSource = adSource;
        this.adType = adType;
        this.adEvent = adEvent;
        this.eventMessage = eventMessage;
        this.placementId = placementId;
        this.placementName = placementName;
        this.screenName = screenName;
    }

    public AdEvent(AD_SOURCE adSource, AD_TYPE adType, AD_EVENT adEvent, String placementId, String placementName, String screenName,long date) {
        super(Type.AD_EVENT.name(), date);
        this.adSource = adSource;
        this.adType = adType;
        this.adEvent = adEvent;
        this.placementId = placementId;
        this.placementName = placementName;
        this.screenName = screenName;
    }

    public AdEvent(AD_SOURCE adSource, AD_TYPE adType, AD_EVENT adEvent, String placementId, String placementName, String screenName, boolean isInApp,long date) {
        super(Type.AD_EVENT.name(), date);
        this.adSource = adSource;
        this.adType = adType;
        this.adEvent = adEvent;
        this.placementId = placementId;
        this.placementName = placementName;
        this.screenName = screenName;
        this.inAppAd = isInApp;
    }

    /**
     * Call this before createParams or getLogString for the pair to appear. A key that matches a
     * fixed key such as source or placement_id is overwritten in createParams by the field value.
     */
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = super.createParams();
        // Extras go in first so the fixed keys written below win on a collision; e.g.
        // addParam("source", "x") still ends up with source set to adSource.name().
        params.putAll(this.params);
        // adSource, adType and adEvent must be non-null here, since name() is called on each of
        // them.
        params.put("source", adSource.name());
        params.put("ad_type", adType.name());
        params.put("ad_event", adEvent.name());
        params.put("event_message", eventMessage);
        params.put("placement_id", placementId);
        params.put("placement_name", placementName);
        params.put("screen_name", screenName);
        params.put("isInappad", String.valueOf(inAppAd));
        return params;
    }

    public AD_EVENT getAdEvent() {
        return adEvent;
    }

    public AD_SOURCE getAdSource() {
        return adSource;
    }

    public AD_TYPE getAdType() {
        return adType;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    @Override
    public String getLogString() {
        StringBuilder sb = new StringBuilder();
        // The first line joins source, format and step with underscores; e.g. a banner click gives
        // the source's enum name followed by _BANNER_CLICKED.
        sb.append(adSource.name() + "_" + adType.name() + "_" + adEvent.name() + "\n");
        sb.append("Event Message: " + eventMessage + "\n");
        sb.append("Placement: " + placementId + "\n");
        sb.append("PlacementName: " + placementName + "\n");
        sb.append("INAPP_AD: " + inAppAd + "\n");
        sb.append("ScreenName: " + screenName + "\n");
        // Only the addParam extras are listed here, not the base event_id and query pair, and they
        // come out in HashMap order, which is not insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey() + ": " + entry.getValue() + "\n");
        }
        return sb.toString();
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPlacementName() {
        return placementName;
    }

    @Override
    public String getQuery() {
        // Becomes the query value in the map built by the base createParams.
        return "metric=AdEventsTracking&value=1";
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * The setters change fields after construction; createParams and getLogString read the current
     * values each time they run.
     */
    public void setAdEvent(AD_EVENT adEvent) {
        this.adEvent = adEvent;
    }

    public void setAdSource(AD_SOURCE adSource) {
        this.adSource = adSource;
    }

    public void setAdType(AD_TYPE adType) {
        this.adType = adType;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Lifecycle step of the ad, sent by its enum name under ad_event.
     */
    public enum AD_EVENT {
        LOADED, FAILED, IMPRESSION, CLICKED, COMPLETED, REQUEST, REJECTED, SKIP, NOT_SHOWED, CLOSED,SHOW,FAILEDONWATCH,INSTEAD_REWARDED
    }

    /**
     * Ad network, sent by its enum name under source.
     */
    public enum AD_SOURCE {
        ADMOB, FB, APPODEAL, UNITY, APPLOVIN, VUNGLE,FUT
    }

    /**
     * Ad format, sent by its enum name under ad_type.
     */
    public enum AD_TYPE {
        BANNER, NATIVE, REWARDED, INTER
    }
}
