package com.tm.sdk.proxy;

/**
 * Told by the SDK of its events; an app sets one with Proxy.setTMEventListener.
 */
public interface TMEventListener {

	/** The client info (phone number) changed; 1 when it was fetched. */
	void onClientInfoChanged(int state);
}
