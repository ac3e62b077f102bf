package com.tm.sdk.job.callback;

/**
 * Told the speed test's result: the best node, or why there is none.
 */
public interface SpeedTestCallback {

	void onSuccess(String node);

	void onFailure(String error);
}
