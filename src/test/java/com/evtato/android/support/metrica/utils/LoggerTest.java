/*
 * Checks that Logger writes nothing until enabled, logs under the app's label when no tag is given
 * and under the caller's tag otherwise, and stops again once disabled. The checks read
 * Robolectric's captured log per tag.
 */
package com.evtato.android.support.metrica.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

  @Test
  public void logsUnderAppLabelOrGivenTagOnlyWhileOn() {
    Context context = RuntimeEnvironment.getApplication();
    // The app label is the tag expected for untagged messages.
    String label = PlatformUtils.getOwnAppName(context);
    Logger logger = new Logger(context);
    logger.e("silent");
    logger.e("Tag", "silent");
    assertTrue(ShadowLog.getLogsForTag(label).isEmpty());
    assertTrue(ShadowLog.getLogsForTag("Tag").isEmpty());

    logger.setLogEnabled(true);
    logger.e("hello");
    logger.e("Tag", "tagged");
    logger.setLogEnabled(false);
    // After disabling, this message must not appear, which is why "Tag" holds exactly one entry.
    logger.e("Tag", "silent again");

    assertEquals(1, ShadowLog.getLogsForTag(label).size());
    assertEquals("hello", ShadowLog.getLogsForTag(label).get(0).msg);
    assertEquals(1, ShadowLog.getLogsForTag("Tag").size());
    assertEquals("tagged", ShadowLog.getLogsForTag("Tag").get(0).msg);
  }
}
