/*
 * Wraps another AsyncCallback for one target URL and forwards success, failure and progress to it
 * unchanged, adding only an assertion that the URL on success matches the URL it was built with.
 */
package cn.garretix.navi.occlient;

import cn.garretix.navi.occlient.net.AsyncCallback;

final class OCARTargetCallback implements AsyncCallback {
	final OCARTarget2 target;
	final String url;
	final AsyncCallback callback;

	OCARTargetCallback(OCARTarget2 t, String u, AsyncCallback c) {
		target = t;
		url = u;
		callback = c;
	}

	@Override
	public final void onSuccess(Object urlObj) {
		// A success value that is not a String throws ClassCastException here, before the wrapped
		// callback is reached.
		String url2 = (String)urlObj;
		assert url.equals(url2);
		callback.onSuccess(url2);
	}

	@Override
	public final void onFail(Throwable e) {
		callback.onFail(e);
	}

	@Override
	public final void onProgress(String url, float pro) {
		callback.onProgress(url, pro);
	}
}
