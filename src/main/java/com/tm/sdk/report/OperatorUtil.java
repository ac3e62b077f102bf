package com.tm.sdk.report;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.utils.HashUtils;

/**
 * The mobile operator, from the SIM's IMSI.
 */
public final class OperatorUtil {

	private static final OperatorUtil INSTANCE = new OperatorUtil();

	private OperatorUtil() {
	}

	public static OperatorUtil getInstance() {
		return INSTANCE;
	}

	/** The operator of the device's SIM. */
	public String getOperator() {
		return fromImsi(ProxyService.getDeviceInfo().getImsi());
	}

	public static String fromImsi(String imsi) {
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "CMCC";
		} else if (imsi.startsWith("46001")) {
			return "CUCC";
		} else if (imsi.startsWith("46003")) {
			return "CTCC";
		}
		return "Unknown";
	}

	/** The IMSI's hash, so that it isn't sent as is. */
	public static String encode(String imsi) {
		return HashUtils.hash(imsi.getBytes());
	}
}
