/*
 * Runs the library end to end inside a Robolectric test: it fakes the battery broadcast, builds
 * one event of each kind, and prints each event's query, parameter map and log text through the
 * shared MEvent view. It then prints device and app facts from PlatformUtils and sends one line
 * through Logger. Nothing is asserted; the output is read by eye.
 */
package com.evtato.android.support.metrica;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.evtato.android.support.metrica.model.AdClickTimeEvent;
import com.evtato.android.support.metrica.model.AdEvent;
import com.evtato.android.support.metrica.model.CrashEvent;
import com.evtato.android.support.metrica.model.JoinerEvent;
import com.evtato.android.support.metrica.model.MEvent;
import com.evtato.android.support.metrica.utils.Logger;
import com.evtato.android.support.metrica.utils.PlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as an app uses it; Robolectric stands in for that app and its device.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The device's part: a real one always holds the sticky battery broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // The seven-argument constructor takes no message and no in-app flag, so the parameters
        // will carry "Undefined" and "false" for them.
        AdEvent ad = new AdEvent(AdEvent.AD_SOURCE.ADMOB, AdEvent.AD_TYPE.BANNER, AdEvent.AD_EVENT.LOADED,
                "placement-1", "Home banner", "MainScreen", System.currentTimeMillis());
        ad.addParam("level", "3");
        // 3200 ms falls in the "2 - 5s" return group.
        AdClickTimeEvent clickTime = new AdClickTimeEvent("native-1", 3200L, System.currentTimeMillis());
        CrashEvent crash;
        try {
            Integer.parseInt("not a number");
            // The parse always throws, so this line is not reached; it lets the compiler treat
            // crash as assigned after the try.
            return;
        } catch (NumberFormatException e) {
            // A real exception gives the crash event a genuine top frame and stack trace.
            crash = CrashEvent.fromThrowable(e);
        }
        JoinerEvent joiner = new JoinerEvent(true, "google");
        for (MEvent event : new MEvent[] {ad, clickTime, crash, joiner}) {
            System.out.println("query:  " + event.getQuery());
            System.out.println("params: " + event.createParams());
            System.out.println("log:    " + event.getLogString());
        }

        System.out.println("app name:      " + PlatformUtils.getOwnAppName(context));
        System.out.println("installed on:  " + PlatformUtils.getInstallDateFormatted(context));
        // With the broadcast above, level 80 over scale 100 prints 80.
        System.out.println("battery:       " + PlatformUtils.getBatteryLevel(context) + "%");
        System.out.println("connection:    " + PlatformUtils.getConnectionType(context));
        System.out.println("display:       " + PlatformUtils.getDisplayWidth(context) + "x" + PlatformUtils.getDisplayHeight(context));
        System.out.println("screen:        " + PlatformUtils.getScreenState(context));
        System.out.println("device id:     " + PlatformUtils.generateDeviceId(context));

        // Sends the android.util.Log output that Robolectric captures to the console; it must be
        // set before the logger writes.
        ShadowLog.stream = System.out;
        Logger logger = new Logger(context);
        // Logging is off until enabled, so without this the line below prints nothing.
        logger.setLogEnabled(true);
        logger.e("Example finished");
    }
}
