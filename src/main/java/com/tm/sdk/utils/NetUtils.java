/*
 * Sets the app's proxy and opens sockets tunnelled through the local proxy with a CONNECT
 * handshake. The answer header is read one byte at a time, so no tunnelled data past the header is
 * consumed.
 */
package com.tm.sdk.utils;

import android.content.Context;

import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.proxy.SystemProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class NetUtils {

	private NetUtils() {
	}

	/** Makes the address the app's proxy when apply is set. */
	public static void applyProxy(Context context, Address address, boolean apply) {
		// Does nothing when apply is false or the address is null, and never clears an earlier
		// proxy.
		if (apply && address != null) {
			SystemProxy.set(context, address.getHost(), address.getPort());
		}
	}

	/** A socket tunnelled to host:port through the local proxy (CONNECT). */
	public static Socket createSocket(String host, int port, int timeoutMs) throws IOException {
		Address proxy = ProxyService.currentAddress();
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), timeoutMs);
		// This timeout bounds only the handshake; it is reset to 0 (no timeout) once the tunnel is
		// up.
		socket.setSoTimeout(timeoutMs);
		// The header from Proxy.buildTCPHeader is finished with the version and an empty line,
		// sent as ISO-8859-1.
		socket.getOutputStream().write((Proxy.buildTCPHeader(host, port) + " HTTP/1.1\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		InputStream in = socket.getInputStream();
		StringBuilder answer = new StringBuilder();
		// Reads until the blank line that ends the header, or until the stream ends; each byte
		// becomes one char.
		while (!answer.toString().endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				break;
			}
			answer.append((char) b);
		}
		// Any status but 200, or a stream that ended early, closes the socket and fails with the
		// header received so far.
		if (!answer.toString().startsWith("HTTP/1.1 200")) {
			socket.close();
			throw new IOException("proxy refused " + host + ":" + port + ": " + answer);
		}
		socket.setSoTimeout(0);
		return socket;
	}
}
