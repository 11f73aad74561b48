package cn.obtenex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import cn.obtenex.mc.server.McServer;

/** What the tests and the start share: the stand-in server, and waiting for its replies on the main looper. */
public final class Host {
	private static McServer server;

	/** Starts the stand-in server once and points Config's server address at it. */
	public static synchronized McServer server() {
		if (server == null) {
			server = McServer.start(0);
		}
		Config.BASE_URL = server.baseUrl();
		return server;
	}

	/** Runs the main looper until the condition holds; replies arrive from worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
