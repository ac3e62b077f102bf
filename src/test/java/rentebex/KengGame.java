package rentebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import rentebex.core.KengSDK;
import rentebex.handler.PayApiHandler;
import stubserver.StubServer;

/** Plays the game's part in tests: starts KengSDK as a game does, and waits on the main looper. */
public final class KengGame {

	/** The server stand-in on the port of the KENG_API setting. */
	public static StubServer startServer() throws Exception {
		return StubServer.start(URI.create(PayApiHandler.API).getPort());
	}

	/** Application start, Activity start and core start, as a game calls them. */
	public static Activity start() {
		KengSDK.initAppliction();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KengSDK.init(activity);
		KengSDK.getInstance().initCore();
		return activity;
	}

	/** Runs the main looper (its clock too) until cond holds, for at most 5 s. */
	public static void until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
