package com.tm.sdk.config;

import com.mato.android.matoid.service.mtunnel.compression.CompressionType;
import com.tm.sdk.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The optimization settings for one network type.
 */
public final class OptimizationPolicy
{
    private static final int protocolDisabled = 0;
    private static final int protocolHttp = 1;
    private static final int protocolTcpWsp = 2;
    private static final int protocolUdpWsp = 3;
    private static int modeNone;
    private static int modeSingle = 1;
    private static int modeDual = 2;
    private static int modeMulti = 3;

    /**
     * Defaults to modeDual (2).
     */
    private int compressionPolicy = modeDual;
    /**
     * Defaults to 0, so isEnabled is false and getMappedMode returns 0 until the config sets
     * protocol 1, 2 or 3.
     */
    private int protocol = protocolDisabled;
    private CompressionType compressionType = CompressionType.DEFAULT;
    private String cachePeerHost = AppConstants.DEFAULT_HOST;
    private final int serviceId;
    private int cachePeerPort = 39900;
    private List<String> cachePeerHosts = new ArrayList<String>();
    /**
     * Index of the next entry in cachePeerHosts that rotateCachePeerHost will hand out. It may
     * equal the list size and is wrapped on the next call.
     */
    private int peerIndex = 0;
    private List<String> cacheUdpPeerHosts = new ArrayList<String>();
    private int udpPeerIndex = 0;
    private String cacheUdpPeerHost = AppConstants.DEFAULT_HOST;
    private int cacheUdpPeerPort = 39900;
    private boolean forceGzip = false;
    private boolean forceWsgDecode = false;
    private boolean useHostSuffix = false;
    private boolean alwaysBackSource = false;
    private boolean useWmp = false;
    private int wspInitWindow = 16;
    /**
     * 2 turns webp on even where the channel doesn't report it supported. No config key sets it.
     */
    private int webpMode = 0;

    public OptimizationPolicy(int serviceId)
    {
        this.serviceId = serviceId;
    }

    /**
     * UDP cache service address
     */
    private void setCacheUdpPeerHost(String cacheUdpPeerHost)
    {
        this.cacheUdpPeerHost = cacheUdpPeerHost;
    }

    /**
     * set proxy protocol type
     */
    public final void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }

    /**
     * set the compression type
     */
    public final void setCompressionType(CompressionType compressionType)
    {
        this.compressionType = compressionType;
    }

    /**
     * set the cache peer host
     */
    public final void setCachePeerHost(String cachePeerHost)
    {
        this.cachePeerHost = cachePeerHost;
    }

    /**
     * set the list of cache peer hosts
     */
    public final void setCachePeerHosts(List<String> list)
    {
        // The list is stored without copying. Resetting the index and rotating at once makes
        // getCachePeerHost return the list's first entry right after the call.
        this.cachePeerHosts = list;
        peerIndex = 0; // reset list iterator
        rotateCachePeerHost();
    }

    public final void setAlwaysBackSource(boolean alwaysBackSource)
    {
        this.alwaysBackSource = alwaysBackSource;
    }

    public final boolean isAlwaysBackSource()
    {
        return this.alwaysBackSource;
    }

    /**
     * set compression type by its numeric value
     */
    public final void setCompressionTypeById(int ct)
    {
        compressionType = CompressionType.fromValue(ct);
    }

    /**
     * Set the list of cache addresses for UDP proxies
     */
    public final void setCacheUdpPeerHosts(List<String> list)
    {
        // The UDP list follows the same rule: stored without copying, index reset, first entry
        // selected at once.
        this.cacheUdpPeerHosts = list;
        udpPeerIndex = 0;
        rotateCacheUdpPeerHost();
    }

    public final void setForceWsgDecode(boolean forceWsgDecode)
    {
        this.forceWsgDecode = forceWsgDecode;
    }

    public final boolean isForceWsgDecode()
    {
        return forceWsgDecode;
    }

    /**
     * get current protocol type
     */
    public final int getProtocol()
    {
        return protocol;
    }

    /**
     * set cache peer port
     */
    public final void setCachePeerPort(int cachePeerPort)
    {
        this.cachePeerPort = cachePeerPort;
    }

    public final void setForceGzip(boolean forceGzip)
    {
        this.forceGzip = forceGzip;
    }

    /**
     * Mapping internal protocol type to external type
     *
     * @return the external type of current protocol type
     */
    public final int getMappedMode()
    {
        // Example: protocol 1 maps to 1, 2 to 3, and 3 to 5. Any other value, including the
        // default 0, maps to 0.
        int mode = 0;
        switch (protocol)
        {
        case protocolHttp:
            mode = 1;
            break;
        case protocolTcpWsp:
            mode = 3;
            break;
        case protocolUdpWsp:
            mode = 5;
            break;
        default:
            mode = 0;
        }
        return mode;
    }

    /**
     * set udp proxy port
     */
    public final void setCacheUdpPeerPort(int cacheUdpPeerPort)
    {
        this.cacheUdpPeerPort = cacheUdpPeerPort;
    }

    /**
     * Whether the host suffix is used.
     *
     * @return true/false
     */
    public final boolean isUseHostSuffix()
    {
        return useHostSuffix;
    }

    public final void setUseHostSuffix(boolean useHostSuffix)
    {
        this.useHostSuffix = useHostSuffix;
    }

    /**
     * set the type of compression policy
     */
    public final void setCompressionPolicy(int compressionPolicy)
    {
        this.compressionPolicy = compressionPolicy;
    }

    public final void setUseWmp(boolean useWmp)
    {
        this.useWmp = useWmp;
    }

    /**
     * Whether the protocol enables optimization.
     */
    public final boolean isEnabled()
    {
        // True for exactly the protocols that getMappedMode maps to a non-zero mode.
        return protocol == protocolHttp || protocol == protocolTcpWsp
                || protocol == protocolUdpWsp;
    }

    /**
     * get the current type of compression
     */
    public final CompressionType getCompressionType()
    {
        return compressionType;
    }

    /**
     * set the initial wsp window size.
     */
    public final void setWspInitWindow(int wspInitWindow)
    {
        this.wspInitWindow = wspInitWindow;
    }

    /**
     * Returns the current cache peer host
     *
     * @return the current cache peer host
     */
    public final String getCachePeerHost()
    {
        return cachePeerHost;
    }

    /**
     * Moves to the next host of the list, wrapping around. Falls back to the
     * default host when the list is empty.
     */
    public final void rotateCachePeerHost()
    {
        // A null or empty list falls back to the default host and leaves peerIndex as it was.
        if (cachePeerHosts == null || cachePeerHosts.size() <= 0)
        {
            cachePeerHost = AppConstants.DEFAULT_HOST;
            return;
        }
        int len = cachePeerHosts.size();
        // Wraps an index left past the end by the previous call, or by a list that shrank.
        // Example: with hosts [a, b], set selects a, then rotations give b, a, b.
        if (peerIndex >= len || peerIndex < 0)
        {
            peerIndex = 0;
        }
        cachePeerHost = cachePeerHosts.get(peerIndex);
        peerIndex++;
    }

    /**
     * Returns the cache peer port
     *
     * @return the cache peer port
     */
    public final int getCachePeerPort()
    {
        return cachePeerPort;
    }

    /**
     * Returns cache host, served by UDP proxy
     *
     * @return cache host, served by udp proxy
     */
    public final String getCacheUdpPeerHost()
    {
        return cacheUdpPeerHost;
    }

    /**
     * This is the same policy as rotateCachePeerHost
     */
    public final void rotateCacheUdpPeerHost()
    {
        // A null or empty list falls back to the default host and leaves udpPeerIndex unchanged.
        if (cacheUdpPeerHosts == null || cacheUdpPeerHosts.size() <= 0)
        {
            cacheUdpPeerHost = AppConstants.DEFAULT_HOST;
            return;
        }
        int len = cacheUdpPeerHosts.size();
        // Wraps the index the same way as rotateCachePeerHost.
        if (udpPeerIndex >= len || udpPeerIndex < 0)
        {
            udpPeerIndex = 0;
        }
        cacheUdpPeerHost = cacheUdpPeerHosts.get(udpPeerIndex);
        udpPeerIndex++;
    }

    /**
     * Returns the port of the server served by the UDP proxy
     *
     * @return the port of the server served by the udp proxy
     */
    public final int getCacheUdpPeerPort()
    {
        return cacheUdpPeerPort;
    }

    public final boolean isForceGzip()
    {
        return forceGzip;
    }

    /**
     * Get current compression policy type.
     *
     * @return current compression policy type.
     */
    public final int getCompressionPolicy()
    {
        return compressionPolicy;
    }

    /**
     * Whether to use wmp. Values: true/false.
     *
     * @return true/false
     */
    public final boolean isUseWmp()
    {
        return useWmp;
    }

    /**
     * Initial wsp window size.
     */
    public final int getWspInitWindow()
    {
        return wspInitWindow;
    }

    public final int getWebpMode()
    {
        return webpMode;
    }

    /**
     * get current service id
     */
    public final int getServiceId()
    {
        return serviceId;
    }
}
