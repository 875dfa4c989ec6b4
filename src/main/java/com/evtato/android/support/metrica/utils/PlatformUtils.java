/*
 * Stateless static helpers that read device, display, power, network and package facts from
 * Android system services. They return these facts as strings or numbers for event parameters.
 * Many of them catch failures and return a fixed fallback such as "", "null", "UNDEFINED",
 * "unknown", 0 or false instead of throwing, so callers must treat those values as not known. The
 * install-date and day-count helpers all read firstInstallTime through getInstallTime, which
 * yields 0 when the package is not found.
 */
package com.evtato.android.support.metrica.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

@SuppressWarnings("UnusedDeclaration")
public class PlatformUtils {

  /**
   * 86,400,000 ms; the product is computed in int, where it fits, and is then widened to long.
   */
  public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
  /**
   * 3,600,000 ms.
   */
  public static final long HOUR_MILLIS = 1000 * 60 * 60;

  /**
   * Returns the string "null" only when the lookup throws; otherwise it returns whatever the
   * package manager reports as this app's installer.
   */
  public static String getInstaller(Context context) {
    String result = "null";
    try {
      PackageManager packageManager = context.getPackageManager();
      result = packageManager.getInstallerPackageName(context.getPackageName());
    } catch (Exception ignored) {
    }
    return result;
  }

  public static Date convertToUTC(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    calendar.setTime(date);
    return calendar.getTime();
  }

  /**
   * Uses the app label as shown to users, or "" when the own package cannot be resolved.
   */
  public static String getOwnAppName(Context context) {
    return getAppName(context, context.getPackageName());
  }

  public static String getAppName(Context context, String packageName) {
    PackageManager packManager = context.getPackageManager();
    CharSequence applicationLabel;
    try {
      ApplicationInfo ai = packManager.getApplicationInfo(packageName, 0);
      applicationLabel = packManager.getApplicationLabel(ai);
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
    return applicationLabel.toString();
  }

  public static int getBatteryLevel(Context context) {
    float result = 0;

    try {
      // Passing a null receiver returns the last sticky battery broadcast without registering
      // anything; if no intent comes back, the call on it throws, is caught and leaves 0.
      Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // A missing extra on either value leaves the result at 0; e.g. level 45 of scale 50 gives
      // 90.0, which rounds to 90.
      if (level != -1 && scale != -1) {
        result = ((float) level / scale) * 100.0f;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Math.round(result);
  }

  public static String getConnectionType(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      // No active network gives "", a connected type other than Wi-Fi or mobile gives "UNDEFINED",
      // and any failure also gives "".
      if (activeNetwork != null) {
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
          return "WIFI";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
          return "MOBILE_NETWORK";
        } else {
          return "UNDEFINED";
        }
      } else {
        return "";
      }
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Whole days since the first install, truncated; e.g. 36 hours gives 1.
   */
  public static long timePassedFromInstall(Context context) {
    long installDate = getInstallTime(context, context.getPackageName());
    long install = convertToUTC(new Date(installDate)).getTime();
    long now = convertToUTC(new Date(System.currentTimeMillis())).getTime();
    return (now - install) / DAY_MILLIS;
  }

  public static String getDaysPassedFromInstall(Context context) {
    long installDate = getInstallTime(context, context.getPackageName());
    long today = System.currentTimeMillis();
    // A negative span, e.g. a clock set before the install time, is reported as "-1".
    int i = (int) ((today - installDate) / DAY_MILLIS);
    return Integer.toString(i < 0 ? -1 : i);
  }

  public static int getDisplayHeight(Context context) {

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.heightPixels;
  }

  public static int getDisplayWidth(Context context) {

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    return dm.widthPixels;
  }

  /**
   * Returns the abbreviated name of the default time zone
   *
   * @return abbreviated time zone such as UTC
   */
  public static String getGmtTimeZoneString() {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
    Date date = calendar.getTime();
    return new SimpleDateFormat("z").format(date);
  }

  /**
   * Returns Base64 of the MD5 hash of the app signature
   *
   * @param context - current application context
   * @return signature hash string
   */
  public static String getHash(Context context) {
    // API 28 and above ask for signing certificates, and older APIs for the legacy signatures. The
    // branch below must use the same version test so that the matching field is filled.
    int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
    try {

      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
      Signature[] signs;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        signs = info.signingInfo.getApkContentsSigners();
      } else {
        signs = info.signatures;
      }

      // Only the first signer is hashed; no signers, or any caught exception, ends with the string
      // "null".
      if (signs.length > 0) {
        Signature signature = signs[0];
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(signature.toByteArray());
        // Base64.DEFAULT ends the output with a newline.
        byte[] result = Base64.encode(md.digest(), Base64.DEFAULT);
        return new String(result);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("name not found", e.toString());
    } catch (NoSuchAlgorithmException e) {
      Log.e("no such an algorithm", e.toString());
    } catch (Exception e) {
      Log.e("exception", e.toString());
    }

    return "null";
  }

  public static String getInstallTimeFormatted(Context context) {
    long installDate = getInstallTime(context, context.getPackageName());
    try {
      SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The US number format keeps the digits ASCII whatever the default locale is.
      format.setNumberFormat(NumberFormat.getInstance(Locale.US));
      return format.format(convertToUTC(new Date(installDate)));
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Date of the own app's first install as yyyy-MM-dd in UTC, or "" on failure.
   */
  public static String getInstallDateFormatted(Context context) {
    long installDate = getInstallTime(context, context.getPackageName());
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      format.setNumberFormat(NumberFormat.getInstance(Locale.US));
      return format.format(convertToUTC(new Date(installDate)));
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Same pattern for any package. This overload keeps the default locale's number format, and an
   * unknown package falls back to install time 0.
   */
  public static String getInstallDateFormatted(Context context, String packageName) {
    long installDate = getInstallTime(context, packageName);
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      return format.format(convertToUTC(new Date(installDate)));
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Reads ANDROID_ID, returning "unknown" for a null or empty value or a failed read.
   */
  public static String generateDeviceId(Context context) {
    String deviceId = null;
    try {
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      return "unknown";
    }

    if (!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    }
    return "unknown";
  }

  public static long getInstallTime(Context context, String packageName) {
    try {
      // Only firstInstallTime is read from the result; the permissions flag does not affect it.
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      return packageInfo.firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e);
      return 0L;
    }
  }

  public static String getKeyguardStatus(Context context) {
    KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

    if (myKM != null) {
      if (myKM.isKeyguardLocked()) {
        return "LOCKED";
      } else {
        return "UNLOCKED";
      }
    } else {
      return "UNDEFINED";
    }
  }

  /**
   * Returns the state of the first display (or the power manager's screen state on old APIs)
   */
  public static String getScreenState(Context context) {
    String result;

    // Above API 19 the first display's state is mapped to a name; no displays, or a state not
    // listed, gives STATE_UNKNOWN. Older APIs only report on or off through PowerManager.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      Display[] displays = dm.getDisplays();
      result = "STATE_UNKNOWN";
      if (displays.length > 0) {
        Display display = displays[0];
        if (display.getState() == Display.STATE_OFF) {
          result = "STATE_OFF";
        } else if (display.getState() == Display.STATE_ON) {
          result = "STATE_ON";
        } else if (display.getState() == Display.STATE_ON_SUSPEND) {
          result = "STATE_ON_SUSPEND";
        } else if (display.getState() == Display.STATE_DOZE) {
          result = "STATE_DOZE";
        } else if (display.getState() == Display.STATE_DOZE_SUSPEND) {
          result = "STATE_DOZE_SUSPEND";
        } else {
          result = "STATE_UNKNOWN";
        }
      }
    } else {
      result = "STATE_ON";
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if (!powerManager.isScreenOn()) result = "STATE_OFF";
    }

    return result;
  }

  public static boolean isUpdateTimeEqualToInstall(Context context) {
    // Starts as true, so a failed lookup also reports never updated; the result is false only when
    // lastUpdateTime differs from firstInstallTime.
    boolean comparison = true;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      long installTime = packageInfo.firstInstallTime;
      long updateTime = packageInfo.lastUpdateTime;
      if (installTime != updateTime) {
        comparison = false;
      }
    } catch (Exception ignored) {
    }
    return comparison;
  }

  /**
   * Returns current time in Unix format
   *
   * @return unix timestamp
   */
  public static long getStandartUnixTimestamp(Context mContext) {
    // Milliseconds are divided down to whole seconds with truncation, e.g. 5,999 ms gives 5; the
    // UTC zone does not change the epoch value.
    return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
  }

  public static long getVersionCode(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      // The int versionCode widens to long; the result is 0 when the package is not found.
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e);
      return 0L;
    }
  }

  public static String getVersionName(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e);
      return "";
    }
  }

  public static String isBackgoundRestrictedByUser(Context context) {
    // Returns "TRUE" or "FALSE" only on API 28 and above, and "UNDEFINED" below that or when the
    // call throws.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isBackgroundRestricted() ? "TRUE" : "FALSE";
      } catch (Exception e) {
        return "UNDEFINED";
      }
    }
    return "UNDEFINED";
  }

  /**
   * Is the phone in doze?
   */
  public static boolean isDeviceIdleMode(Context context) {
    // Doze is only queried on API 23 and above; older devices and failures report false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isDeviceIdleMode();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }

  /***
   * Checks if needed package is installed on device
   * @return true if package is installed
   */
  public static boolean isPackageInstalled(Context context, String packagename) {
    PackageManager pm = context.getPackageManager();
    // A linear scan of every installed app that stops at the first exact, case-sensitive package
    // name match.
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    boolean isInstalled = false;
    for (ApplicationInfo applicationInfo : packages) {
      if (applicationInfo.packageName.equals(packagename)) {
        isInstalled = true;
        break;
      }
    }
    return isInstalled;
  }

  /**
   * Is the phone in power save mode?
   */
  public static boolean isPowerSaveMode(Context context) {
    // Only queried on API 21 and above; older devices and failures report false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }

  /***
   * @param context
   * Checks if there is any active Vpn connections
   * @return true if there is an active vpn connection
   */
  public static boolean isVPNConnected(Context context) {
    boolean isVpn = false;
    try {
      ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connec != null) {
        // Any exception in this block is swallowed, leaving the result false.
        NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        isVpn = networkInfo.isConnectedOrConnecting();
      }
    } catch (Exception ignored) {
    }
    return isVpn;
  }

  /**
   * Draws the view into a new ARGB_8888 bitmap of the view's size
   */
  public static Bitmap toBitmap(View view) {
    // The view must already be laid out with a non-zero width and height, since createBitmap
    // rejects zero dimensions.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }
}
