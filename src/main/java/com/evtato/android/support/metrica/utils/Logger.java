/*
 * Error logging that writes nothing until setLogEnabled(true) is called. e(message) tags the entry
 * with the app label from PlatformUtils, and e(TAG, message) uses the caller's tag.
 */
package com.evtato.android.support.metrica.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
  private boolean isLogEnabled = false;
  private Context mContext;

  public Logger(Context context) {
    mContext = context;
  }

  public void e(String message) {
    if (isLogEnabled) {
      Log.e(PlatformUtils.getOwnAppName(mContext), message);
    }
  }

  public void e(String TAG, String message) {
    if (isLogEnabled) {
      Log.e(TAG, message);
    }
  }

  public void setLogEnabled(boolean logEnabled) {
    isLogEnabled = logEnabled;
  }
}
