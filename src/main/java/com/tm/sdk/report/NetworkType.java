/*
 * Describes the current connection by a name string taken from the active network: "WIFI", a
 * mobile subtype name such as "EDGE", "3G" or "LTE", or "Unknown". getTypeCode and getDisplayName
 * fold those names into coarse classes, mapping EDGE, GPRS and CDMA to 2G. isSameType compares the
 * raw names, so EDGE and GPRS count as different even though both give TYPE_2G.
 */
package com.tm.sdk.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tm.sdk.utils.DeviceUtils;

public final class NetworkType {

	public static final int TYPE_UNKNOWN = 0x00;
	public static final int TYPE_WIFI = 0x01;
	public static final int TYPE_2G = 0x02;
	public static final int TYPE_3G = 0x03;
	public static final int TYPE_LTE = 0x04;

	private String networkName = "Unknown";

	/**
	 * private constructor.
	 */
	private NetworkType(String name) {
		this.networkName = name;
	}

	/**
	 * detect by system APIs.
	 */
	public static NetworkType detect(Context context) {
		NetworkType networkType = null;
		// Returns "Unknown" when there is no active network or it is not connected.
		NetworkInfo info = DeviceUtils.getConnectivityManager(context).getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			networkType = new NetworkType("Unknown");
		} else {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				networkType = new NetworkType("WIFI");
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephoneManager = DeviceUtils.getTelephonyManager(context);
				int type = telephoneManager.getNetworkType();
				String typeName = "Unknown";
				// Example: NETWORK_TYPE_HSPA gives "3G" (code 3); NETWORK_TYPE_1xRTT gives "CDMA",
				// which getTypeCode turns into 2 and getDisplayName into "2G"; any subtype not
				// listed here gives "Unknown".
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					typeName = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					typeName = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					typeName = "3G";
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					typeName = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					typeName = "CDMA";
					break;
				default:
					typeName = "Unknown";
					break;
				}
				networkType = new NetworkType(typeName);
			} else {
				networkType = new NetworkType("Unknown");
			}
		}
		return networkType;
	}

	/**
	 * Returns "UNKNOWN" in upper case, unlike the "Unknown" names that detect produces.
	 */
	private static String typeName(int type) {
		String networkName;
		switch (type) {
		case TYPE_WIFI:
			networkName = "WIFI";
			break;
		case TYPE_2G:
			networkName = "2G";
			break;
		case TYPE_3G:
			networkName = "3G";
			break;
		case TYPE_LTE:
			networkName = "LTE";
			break;
		case TYPE_UNKNOWN:
		default:
			networkName = "UNKNOWN";
		}
		return networkName;
	}

	/**
	 * True only for the 2G, 3G and LTE codes; WIFI and unknown codes are not mobile.
	 */
	private static boolean isMobileType(int typeCode) {
		boolean mobile = false;
		switch (typeCode) {
		case TYPE_2G:
		case TYPE_3G:
		case TYPE_LTE:
			mobile = true;
			break;
		}
		return mobile;
	}

	public final String getName() {
		return this.networkName;
	}

	public final boolean isSameType(NetworkType networkType) {
		// A null argument throws NullPointerException.
		return this.networkName.equals(networkType.networkName);
	}

	public final int getTypeCode() {
		// "Unknown" and any other unmatched name fall through to TYPE_UNKNOWN.
		return this.networkName.equals("WIFI")
				? TYPE_WIFI
				: (this.networkName.equals("EDGE") || this.networkName
						.equals("GPRS") || this.networkName.equals("CDMA"))
						? TYPE_2G
						: (this.networkName.equals("3G")
								? TYPE_3G
								: (this.networkName.equals("LTE")
										? TYPE_LTE
										: TYPE_UNKNOWN));
	}

	/**
	 * display name.
	 * 
	 * @return String
	 */
	public final String getDisplayName() {
		String result;
		if (this.networkName.equals("EDGE") || this.networkName.equals("GPRS")
				|| this.networkName.equals("CDMA")) {
			result = "2G";
		} else {
			result = this.networkName;
		}
		return result;
	}
}
