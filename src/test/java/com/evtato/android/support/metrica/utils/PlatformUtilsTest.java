/*
 * Checks PlatformUtils against a Robolectric device whose state each test edits first: the app's
 * own package record, a second installed package, the battery broadcast, network info, display,
 * keyguard, power and activity managers, secure settings and the default time zone. Each read path
 * is matched to an expected value. The fallback tests show what each getter returns when a
 * package, signer, battery scale, network or device id is missing. The last test draws a laid-out
 * view into a bitmap.
 */
package com.evtato.android.support.metrica.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.View;

import java.security.MessageDigest;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * The shadow lets tests install packages and reach the package records the package manager hands
   * out.
   */
  private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

  private PackageInfo ownPackage() {
    // Returns the package manager's own mutable record for this app, so fields changed on it are
    // what PlatformUtils reads on its next call.
    return packages.getInternalMutablePackageInfo(context.getPackageName());
  }

  @Test
  public void readsAppFacts() throws Exception {
    PackageInfo own = ownPackage();
    own.applicationInfo.nonLocalizedLabel = "Metrica";
    own.firstInstallTime = 1700000000000L; // 2023-11-14 22:13:20 UTC
    own.lastUpdateTime = own.firstInstallTime;
    own.versionCode = 42;
    own.versionName = "4.2";
    // Only the first signature's bytes feed the hash, so the second signature below must not
    // change the result.
    byte[] cert = {1, 2, 3, 4};
    own.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
    shadowOf(own.signingInfo).setSignatures(new Signature[] {new Signature(cert), new Signature(new byte[] {9})});
    context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
    PackageInfo other = new PackageInfo();
    other.packageName = "com.other.app";
    other.applicationInfo = new ApplicationInfo();
    other.applicationInfo.packageName = other.packageName;
    other.applicationInfo.nonLocalizedLabel = "Other";
    // One day of milliseconds after the epoch, formatted below as 1970-01-02.
    other.firstInstallTime = 86400000L;
    packages.installPackage(other);

    assertEquals("com.android.vending", PlatformUtils.getInstaller(context));
    assertEquals("Metrica", PlatformUtils.getOwnAppName(context));
    assertEquals("Other", PlatformUtils.getAppName(context, "com.other.app"));
    assertEquals(1700000000000L, PlatformUtils.getInstallTime(context, context.getPackageName()));
    assertEquals("22:13:20", PlatformUtils.getInstallTimeFormatted(context));
    assertEquals("2023-11-14", PlatformUtils.getInstallDateFormatted(context));
    assertEquals("1970-01-02", PlatformUtils.getInstallDateFormatted(context, "com.other.app"));
    assertTrue(PlatformUtils.isUpdateTimeEqualToInstall(context));
    assertEquals(42L, PlatformUtils.getVersionCode(context));
    assertEquals("4.2", PlatformUtils.getVersionName(context));
    assertTrue(PlatformUtils.isPackageInstalled(context, "com.other.app"));
    // Lookups are case-sensitive: a package name that differs only in case counts as not
    // installed.
    assertFalse(PlatformUtils.isPackageInstalled(context, "com.Other.app"));
    byte[] md5 = MessageDigest.getInstance("MD5").digest(cert);
    // The hash is the Base64 text, with default flags, of the MD5 digest of the first certificate.
    assertEquals(Base64.encodeToString(md5, Base64.DEFAULT), PlatformUtils.getHash(context));

    // A difference of one millisecond is enough to break the equality.
    own.lastUpdateTime = own.firstInstallTime + 1;
    assertFalse(PlatformUtils.isUpdateTimeEqualToInstall(context));
    own.firstInstallTime = System.currentTimeMillis() - 3 * PlatformUtils.DAY_MILLIS - PlatformUtils.HOUR_MILLIS;
    // Three days and one hour ago gives 3, so partial days are dropped.
    assertEquals(3L, PlatformUtils.timePassedFromInstall(context));
    assertEquals("3", PlatformUtils.getDaysPassedFromInstall(context));
    own.firstInstallTime = System.currentTimeMillis() + 2 * PlatformUtils.DAY_MILLIS;
    // An install time in the future is reported as "-1" instead of the computed negative count.
    assertEquals("-1", PlatformUtils.getDaysPassedFromInstall(context));
  }

  @Test
  public void appFactsFallBackWhenPackageOrSignerIsMissing() {
    // With no signing info the hash falls back to the string "null".
    ownPackage().signingInfo = null;
    assertEquals("", PlatformUtils.getAppName(context, "no.such.app"));
    assertEquals(0L, PlatformUtils.getInstallTime(context, "no.such.app"));
    // A missing package gives install time 0, which formats as the epoch date.
    assertEquals("1970-01-01", PlatformUtils.getInstallDateFormatted(context, "no.such.app"));
    assertFalse(PlatformUtils.isPackageInstalled(context, "no.such.app"));
    assertFalse(PlatformUtils.isPackageInstalled(context, null));
    assertEquals("null", PlatformUtils.getHash(context));
  }

  @Test
  public void readsDeviceFacts() {
    Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
    battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
    // 37 over a scale of 200 is 18.5 percent, which the check below expects as 19.
    battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
    context.sendStickyBroadcast(battery);
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // The VPN entry is set apart from the active network, so WIFI can be the connection type while
    // a VPN is still reported.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_DOZE);
    shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    PowerManager power = context.getSystemService(PowerManager.class);
    shadowOf(power).setIsDeviceIdleMode(true);
    shadowOf(power).setIsPowerSaveMode(true);
    shadowOf(context.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    TimeZone zone = TimeZone.getDefault();
    // The zone is pinned to UTC for the zone-string check; the finally block restores the previous
    // default so other tests keep their zone.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    // Read in seconds to bracket the Unix timestamp, which is also in seconds.
    long before = System.currentTimeMillis() / 1000L;

    try {
      assertEquals(19, PlatformUtils.getBatteryLevel(context));
      assertEquals("WIFI", PlatformUtils.getConnectionType(context));
      assertTrue(PlatformUtils.isVPNConnected(context));
      // The expected sizes are those of Robolectric's default emulated display.
      assertEquals(320, PlatformUtils.getDisplayWidth(context));
      assertEquals(470, PlatformUtils.getDisplayHeight(context));
      assertEquals("STATE_DOZE", PlatformUtils.getScreenState(context));
      assertEquals("LOCKED", PlatformUtils.getKeyguardStatus(context));
      assertTrue(PlatformUtils.isDeviceIdleMode(context));
      assertTrue(PlatformUtils.isPowerSaveMode(context));
      assertEquals("TRUE", PlatformUtils.isBackgoundRestrictedByUser(context));
      assertEquals("a1b2c3", PlatformUtils.generateDeviceId(context));
      assertEquals("UTC", PlatformUtils.getGmtTimeZoneString());
      long stamp = PlatformUtils.getStandartUnixTimestamp(context);
      assertTrue(stamp >= before && stamp <= System.currentTimeMillis() / 1000L);
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void deviceFactsFallBackWhenStateIsMissing() {
    // No scale extra is sent, and the test expects a battery level of 0 in that case.
    context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals("MOBILE_NETWORK", PlatformUtils.getConnectionType(context));
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    // Connection types other than WIFI and mobile map to "UNDEFINED", while no active network at
    // all gives an empty string.
    assertEquals("UNDEFINED", PlatformUtils.getConnectionType(context));
    shadowOf(connectivity).setActiveNetworkInfo(null);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
    // An empty Android id makes generateDeviceId fall back to "unknown".
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");

    assertEquals(0, PlatformUtils.getBatteryLevel(context));
    assertEquals("", PlatformUtils.getConnectionType(context));
    assertFalse(PlatformUtils.isVPNConnected(context));
    assertEquals("unknown", PlatformUtils.generateDeviceId(context));
  }

  @Test
  public void drawsLaidOutViewIntoBitmap() {
    View view = new View(context);
    view.setBackgroundColor(Color.RED);
    // Laying the view out gives it the 30 by 20 size the bitmap must match; the centre pixel shows
    // that the red background was drawn.
    view.layout(0, 0, 30, 20);

    Bitmap bitmap = PlatformUtils.toBitmap(view);

    assertEquals(30, bitmap.getWidth());
    assertEquals(20, bitmap.getHeight());
    assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    assertEquals(Color.RED, bitmap.getPixel(15, 10));
  }
}
