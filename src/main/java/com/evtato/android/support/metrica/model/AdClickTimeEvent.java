package com.evtato.android.support.metrica.model;

import java.util.Map;

/**
 * Event for the delay between a native ad click and the server reply. The type is always
 * NativeClickTime and the query is fixed.
 */
public class AdClickTimeEvent extends MEvent {

    /**
     * Время между взаимодействием юзера с нативной рекламой до ответа сервера на вьюшку
     */
    private long time = 0L;
    /**
     * Плейсмент нативной рекламы
     */
    private String placementId = "";

    public AdClickTimeEvent(String placementId, long time, long date) {
        super(MEvent.Type.NativeClickTime.name(), date);
        this.placementId = placementId;
        this.time = time;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = super.createParams();
        params.put("return_timeout", String.valueOf(time));
        // The cohort label is sent alongside the raw milliseconds in "return_timeout".
        params.put("return_group", getReturnTimeCohort(time));
        params.put("placement_id", placementId);
        return params;
    }

    /**
     * Распределяем время между нажатием на нативную рекламу и ответом сервера на вьюшку
     * ReturnTime {0 - 2; 2 - 5; 5 - 10; 10+}
     *
     * @param time время в мс
     * @return когорта внутри которой находится это время
     */
    private String getReturnTimeCohort(long time) {
        String cohort;
        // Upper bounds are inclusive: 2000 ms gives "< 2s", 2001 gives "2 - 5s", 10000 gives "5 -
        // 10s" and 10001 gives "> 10s". Negative times fall into "< 2s".
        if (time <= 2000L) {
            cohort = "< 2s";
        } else if (time > 2000L && time <= 5000L) {
            cohort = "2 - 5s";
        } else if (time > 5000L && time <= 10000L) {
            cohort = "5 - 10s";
        } else {
            cohort = "> 10s";
        }
        return cohort;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getQuery() {
        return "metric=FbNativeAdClickTime&value=1";
    }

    public long getTime() {
        return time;
    }
}
