// Stand-in for afinal's HttpHandler (net.tsz.afinal, not served by any registry here): the handle of one
// transfer started by FinalHttp. stop() ends the transfer; no callback arrives after it.
package net.tsz.afinal.http;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

public class HttpHandler<T> {
	private final Executor executor;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public HttpHandler(Executor executor) {
		this.executor = executor;
	}

	public void stop() {
		stopped = true;
		final HttpURLConnection conn = connection;
		if (conn != null) {
			// closing the socket is network work: not on the caller's (main) thread
			executor.execute(new Runnable() {
				@Override
				public void run() {
					conn.disconnect();
				}
			});
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	/** The worker sets the running connection so that stop() can close it. */
	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (stopped && connection != null) {
			connection.disconnect();
		}
	}
}
