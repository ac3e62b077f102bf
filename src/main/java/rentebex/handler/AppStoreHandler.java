package rentebex.handler;

// SKELETON (issue 6): signatures only, to be written.
public class AppStoreHandler {
	public AppStoreHandler(String fileName) {
	}
}
