/*
 * Adapts the agent to GlobalProbe's host resolver: each resolveHost call goes to the owner's
 * current proxyController.fetchUrl.
 */
package com.tm.sdk.proxy;

import com.tm.sdk.speedtest.GlobalProbe;

final class ProbeHostResolver implements GlobalProbe.HostResolver {

	private ProxyAgentImpl owner;

	ProbeHostResolver(ProxyAgentImpl owner) {
		this.owner = owner;
	}

	@Override
	public String resolveHost(String url) {
		return this.owner.proxyController.fetchUrl(url);
	}
}
