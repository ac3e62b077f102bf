/*
 * Connects to each host in turn at one port and times it, giving one NodeInfo per host, with -1
 * when the connect failed or timed out.
 */
package com.tm.sdk.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Times a TCP connect to each host at one port.
 */
final class NodeProber {

	private static final int TIMEOUT_MS = 3000;

	private final List<String> hosts;
	private final int port;

	NodeProber(List<String> hosts, String port) {
		this.hosts = hosts;
		// A port that isn't a number throws NumberFormatException here.
		this.port = Integer.parseInt(port);
	}

	List<NodeInfo> probe() throws IOException {
		List<NodeInfo> nodes = new ArrayList<NodeInfo>();
		for (String host : hosts) {
			long start = System.currentTimeMillis();
			try (Socket socket = new Socket()) {
				// Each connect waits up to 3 s, so n unreachable hosts take about 3n s in all.
				socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
				nodes.add(new NodeInfo(host, port, System.currentTimeMillis() - start));
			} catch (IOException e) {
				// A failure is recorded rather than thrown, so the list always has one entry per
				// host.
				nodes.add(new NodeInfo(host, port, -1));
			}
		}
		return nodes;
	}
}
