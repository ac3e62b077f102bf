/*
 * Stand-in for the OPPO ad SDK's rewarded video parameters (com.opos.mobad.api), which can't be
 * had here.
 */
package com.opos.mobad.api.params;

public class RewardVideoAdParams {
	public final long fetchTimeout;

	private RewardVideoAdParams(Builder builder) {
		fetchTimeout = builder.fetchTimeout;
	}

	public static class Builder {
		private long fetchTimeout;

		public Builder setFetchTimeout(long fetchTimeout) {
			this.fetchTimeout = fetchTimeout;
			return this;
		}

		public RewardVideoAdParams build() {
			return new RewardVideoAdParams(this);
		}
	}
}
