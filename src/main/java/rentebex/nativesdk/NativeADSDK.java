package rentebex.nativesdk;

// SKELETON (issue 6): signatures only, to be written.
public class NativeADSDK {
	public static void init() {
	}
}
