package com.tm.sdk.report;

import android.content.Context;

import com.tm.sdk.proxy.LocalConfigStore;

/**
 * The agent's network state, which ProxyService.getNetworkState() hands out once the agent has
 * started. It holds nothing that the SDK reads yet.
 */
public final class DnsInfo {

	public DnsInfo(Context context, LocalConfigStore settings) {
	}
}
