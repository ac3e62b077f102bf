package com.tm.sdk.speedtest;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.report.NetworkType;

import java.util.Collections;
import java.util.List;

/**
 * Times the nodes from the device, at the current policy's cache peer port.
 */
public final class LocalProbe extends SpeedTester {

	public LocalProbe(List<String> hosts) {
		super(hosts);
	}

	@Override
	protected List<String> getPorts() {
		int port = ProxyService.getConfigData().getCurrentPolicy().getCachePeerPort();
		return Collections.singletonList(String.valueOf(port));
	}

	/** The network is connected. */
	@Override
	protected boolean isConditionMet() {
		return ProxyService.getTrafficStats().getTypeCode() != NetworkType.TYPE_UNKNOWN;
	}
}
