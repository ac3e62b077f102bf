package com.tm.sdk.speedtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One node's probe result: the time to connect to host:port in ms, -1 when it failed.
 */
public final class NodeInfo {

	private final String host;
	private final int port;
	private final long timeMs;
	private boolean preferred;

	NodeInfo(String host, int port, long timeMs) {
		this.host = host;
		this.port = port;
		this.timeMs = timeMs;
	}

	public String getHost() {
		return host;
	}

	/** The node that the DNS gives for the current destination host. */
	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("host", host).put("port", port).put("time", timeMs)
				.put("preferred", preferred);
	}
}
