package rentebex.config;

// SKELETON (issue 5): signatures only, to be written.
public class PlansConfig {
	public PointConfig getPointConfig(String key) {
		return null;
	}

	public PublicizesPlatformConfig getPubliceizesPlatformConfig(String name) {
		return null;
	}
}
