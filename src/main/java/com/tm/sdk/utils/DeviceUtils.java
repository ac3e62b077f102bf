/*
 * Reads the app and device details that the SDK reports (system services, ABIs, CPU, memory,
 * package info and ids) and resolves host names. Each call asks the platform afresh, and nothing
 * is cached.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** A mobile network reached through a WAP gateway (its APN, e.g. cmwap or 3gwap). */
	public static boolean isWapNetwork(Context context) {
		// getActiveNetworkInfo is null when there is no network, which gives false.
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// Only mobile networks count, and the extra info is lower-cased first, so an upper-case
		// APN name matches too.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
	}

	/** The ABIs that this device runs. */
	public static List<String> getSupportedAbis(Context context) {
		// Wraps the platform array without copying it; the list has a fixed size.
		return Arrays.asList(Build.SUPPORTED_ABIS);
	}

	@SuppressWarnings("deprecation")
	public static String getCpuArch() {
		// Only the primary ABI, from a deprecated field.
		return Build.CPU_ABI;
	}

	public static int getCpuCount() {
		// The processors available to the VM at this moment, which can be fewer than the device
		// has.
		return Runtime.getRuntime().availableProcessors();
	}

	public static long getTotalMemory() {
		// The most heap this VM will try to use, in bytes, not the device's RAM.
		return Runtime.getRuntime().maxMemory();
	}

	public static String getStoragePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getAppName(Context context) {
		// The label the platform shows for the app, resolved from its application info.
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The app's id with the SDK's server: its package name. */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		// Throws IllegalStateException through packageInfo if the package isn't found.
		return packageInfo(context).versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The SIM's IMSI, or "" when there is none. */
	public static String getImsi(Context context) {
		// Needs the phone-state permission; without it the platform throws a SecurityException,
		// which this method doesn't catch.
		String imsi = getTelephonyManager(context).getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	/** The IMEI, or "" when there is none. */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String imei = getTelephonyManager(context).getDeviceId();
		return imei == null ? "" : imei;
	}

	public static String getTimestamp() {
		// Milliseconds since the epoch, as decimal text.
		return String.valueOf(System.currentTimeMillis());
	}

	/** The host's address, or null when it doesn't resolve. */
	public static String resolveDnsIp(String host) {
		try {
			// Blocks on a DNS lookup and returns only the first address, which may be IPv4 or
			// IPv6.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 ask for no extra sections; only versionName and versionCode are read from
			// the result.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is looked up, so a miss is turned into an unchecked exception
			// rather than handled.
			throw new IllegalStateException(e);
		}
	}
}
