package rentebex.config;

// SKELETON (issue 5): signatures only, to be written.
public class PlanConfig {
	public Boolean isAvailable(String type) {
		return false;
	}
}
