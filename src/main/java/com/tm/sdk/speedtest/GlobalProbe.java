package com.tm.sdk.speedtest;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the nodes at the ports that the proxy engine sends the probe URLs through.
 */
public final class GlobalProbe extends SpeedTester {

	/** Gives the URL that the proxy engine sends a URL through. */
	public interface HostResolver {
		String resolveHost(String url);
	}

	private final List<String> urls;
	private final HostResolver resolver;

	public GlobalProbe(List<String> hosts, List<String> urls, HostResolver resolver) {
		super(hosts);
		this.urls = urls;
		this.resolver = resolver;
	}

	@Override
	protected List<String> getPorts() {
		List<String> ports = new ArrayList<String>();
		for (String url : urls) {
			int port = Uri.parse(resolver.resolveHost(url)).getPort();
			ports.add(String.valueOf(port < 0 ? 80 : port));
		}
		return ports;
	}

	/** There are URLs to probe with. */
	@Override
	protected boolean isConditionMet() {
		return urls != null && !urls.isEmpty();
	}
}
