/* Stand-in for the native proxy engine's WSG image decoding support (see HttpHandler). */
package com.mato.android.matoid.service.mtunnel.image;

import com.mato.android.matoid.service.mtunnel.channel.TunnelChannel;

public enum WsgSupport implements TunnelChannel {
	NONE, NO_ALPHA, HAS_ALPHA;

	/** The position in all(). */
	public int getValue() {
		return ordinal();
	}

	public static WsgSupport[] all() {
		return values();
	}
}
