package rentebex.handler;

import rentebex.config.PlansConfig;

// SKELETON (issue 5): signatures only, to be written.
public class PublicizesHandler {
	private static final PublicizesHandler mHandler = new PublicizesHandler();
	public PlansConfig plans = new PlansConfig();

	public static PublicizesHandler getInstance() {
		return mHandler;
	}

	public void init() {
	}

	public void showAd(String pos) {
	}

	public void showVideoAd(String pos) {
	}

	public Boolean isAvailable(String pos) {
		return false;
	}

	public void showBannerAd(String pos) {
	}

	public void closeBannerAd() {
	}
}
