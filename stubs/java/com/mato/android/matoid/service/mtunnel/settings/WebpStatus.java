/*
 * Stand-in for the native proxy engine's webp support status (see HttpHandler). The value is the
 * device's WSG decoding support (image.WsgSupport), which channel.TunnelChannel hands on.
 */
package com.mato.android.matoid.service.mtunnel.settings;

import com.mato.android.matoid.service.mtunnel.image.WsgSupport;

public interface WebpStatus {
	WebpStatus SUPPORTED = WsgSupport.HAS_ALPHA;

	int getValue();
}
