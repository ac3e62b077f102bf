package com.tm.sdk.config;

import java.util.List;

/**
 * The speed test: the nodes to time, how (probeType 0 local, else global) and, for probe type 1,
 * the URLs to probe with.
 */
public final class ProbeConfig
{
	public List<String>	nodeList;

	public int			probeType;

	public List<String>	probeUrlList;
}
