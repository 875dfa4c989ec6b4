/*
 * Captures a Throwable as a crash event whose parameters carry its message, its top stack frame
 * and a trimmed stack trace. Instances can only be built through fromThrowable, which stamps the
 * current time and fixes the type to Crash.
 */
package com.evtato.android.support.metrica.model;

import java.util.Map;

public class CrashEvent extends MEvent {

    private String message;
    private String lineOfTrace;
    private String fullStackTrace;

    private CrashEvent(String message, String lineOfTrace, String fullStackTrace,long date) {
        super(Type.Crash.name(),date);
        this.message = message;
        this.lineOfTrace = lineOfTrace;
        this.fullStackTrace = fullStackTrace;
    }

    public static CrashEvent fromThrowable(Throwable t) {

        // Requires at least one stack frame; an empty trace array makes index 0 throw.
        String lineOfTrace = t.getStackTrace()[0].toString();
        StringBuilder fullTrace = new StringBuilder();
        // Copies frames 0 through 20, so at most 21 lines; a 5-frame trace gives 5 lines and a
        // 40-frame trace gives the first 21, each ending with a newline.
        for (int i = 0; i <= 20; i++) {
            if (i < t.getStackTrace().length) {
                fullTrace.append(t.getStackTrace()[i].toString() + "\n");
            }
        }
        // getMessage may return null, which is then stored as the crash_message value.
        return new CrashEvent(t.getMessage(), lineOfTrace, fullTrace.toString(), System.currentTimeMillis());
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = super.createParams();
        params.put("crash_message", message);
        params.put("line_of_trace", lineOfTrace);
        params.put("full_stack_trace", fullStackTrace);
        return params;
    }

    @Override
    public String getQuery() {
        return "metric=crashes&value=1";
    }
}
