package rentebex.handler;

import rentebex.config.AdParmasConfig;

// SKELETON (issue 5): signatures only, to be written.
public class OnlineHandler {
	public String getOnlieValue(String name) {
		return null;
	}

	public AdParmasConfig getAdParmasConfig(String name) {
		return null;
	}

	public Boolean getSwitchOnlineValue(String key) {
		return false;
	}

	public String getSystemOnlineValue(String key) {
		return null;
	}
}
