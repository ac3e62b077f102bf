/* Stand-in for the native proxy engine's channel status (see HttpHandler and settings.WebpStatus). */
package com.mato.android.matoid.service.mtunnel.channel;

import com.mato.android.matoid.service.mtunnel.settings.WebpStatus;

public interface TunnelChannel extends WebpStatus {
}
