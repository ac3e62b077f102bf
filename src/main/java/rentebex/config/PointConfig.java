package rentebex.config;

// SKELETON (issue 5): signatures only, to be written.
public class PointConfig {
	public PlanConfig plan;

	public String getType() {
		return null;
	}

	public void clearCount() {
	}
}
