package com.tm.sdk.lock;

/**
 * The agent's lock object.
 */
public final class ProxyLock {
}
