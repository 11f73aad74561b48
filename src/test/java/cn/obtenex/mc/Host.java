package cn.obtenex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cn.obtenex.mc.server.McServer;

/** What the tests and the start share: the stand-in server, and waiting for its replies on the main looper. */
public final class Host {
	/**
	 * One server for the whole test run, shared by every test.
	 */
	private static McServer server;

	/** Starts the stand-in server once and points Config's server address at it. */
	public static synchronized McServer server() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = McServer.start(0);
		}
		// Set on every call because answer() may have pointed the address elsewhere.
		Config.BASE_URL = server.baseUrl();
		return server;
	}

	/** Points Config's server address at a server of this machine that answers every call with the body; with none
	 *  (null) at a closed port. server() points it back. */
	public static void answer(String body) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, which differs from the character count for
			// non-ASCII bodies.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		Config.BASE_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		// With no body the server stops right away, so connections to the port fail and the
		// handler never runs.
		if (body == null) {
			s.stop(0);
		}
	}

	/** Runs the main looper until the condition holds; replies arrive from worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The main looper is run before each check so that replies posted from worker threads
			// take effect.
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
