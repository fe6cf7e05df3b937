/*
 * Resolves a URL to its redirect target without following it, on an AsyncTask. The background step
 * makes one request and keeps the Location header of a 302 reply. onPostExecute then reports on
 * the main thread, calling onFail if an exception was stored and otherwise onSuccess with the
 * location, which is null for any other status.
 */
package cn.garretix.navi.occlient.map;

import android.os.AsyncTask;
import android.util.Log;

import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.occlient.net.JsonFetcher;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public final class RedirectResolver extends JsonFetcher {
    final static class RedirectTask extends AsyncTask {
        private final String logTag = "GarreTix";
        private String url;
        private AsyncCallback<String> callback;
        /**
         * Written on the background thread and read in onPostExecute; non-null means the request
         * threw.
         */
        private Throwable error;

        public RedirectTask(String url, AsyncCallback<String> callback) {
            this.url = url;
            this.callback = callback;
            this.error = null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.resolveLocation();
        }

        @Override
        protected final void onPostExecute(Object result) {
            String location = (String)result;
            if (this.error != null) {
                this.callback.onFail(this.error);
            } else {
                this.callback.onSuccess(location);
            }

        }

        // Returns the Location header of a 302 response, or null otherwise
        private String resolveLocation() {
            try {
                Log.d("GarreTix", "url: " + url);
                URL u = new URL(this.url);
                HttpURLConnection conn = null;

                String redirectLocation;
                try {
                    conn = (HttpURLConnection)u.openConnection(Proxy.NO_PROXY);
                    // Without this the connection would follow the redirect and report the final
                    // status instead of 302.
                    conn.setInstanceFollowRedirects(false);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
                        return null;
                    }

                    redirectLocation = conn.getHeaderField("Location");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                }

                return redirectLocation;
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }
    }
}
