// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served by any registry here): the callbacks FinalHttp
// calls on the main thread. All empty; callers override what they need.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole size in bytes (-1 if not known), current: the bytes held so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
