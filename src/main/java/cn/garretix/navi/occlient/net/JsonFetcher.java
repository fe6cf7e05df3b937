/*
 * Downloads a URL on an AsyncTask and parses the response body as one JSON object. fetchJson
 * starts the task; download runs in the background, storing any exception in error, and
 * onPostExecute reports on the main thread through onFail or onSuccess.
 */
package cn.garretix.navi.occlient.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

public class JsonFetcher {
    public JsonFetcher() {
    }

    /**
     * Returns at once; the callback fires later on the main thread.
     */
    public static void fetchJson(String url, AsyncCallback<JSONObject> callback) {
        (new JsonFetcher.JsonFetchTask(url, callback)).execute(new Void[0]);
    }

    final static class JsonFetchTask extends AsyncTask {
        private final String logTag = "GarreTix";
        private String url;
        private AsyncCallback<JSONObject> callback;
        private Throwable error;

        public JsonFetchTask(String url, AsyncCallback<JSONObject> callback) {
            this.url = url;
            this.callback = callback;
            this.error = null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.download();
        }

        @Override
        protected final void onPostExecute(Object result) {
            JSONObject json = (JSONObject) result;
            if (this.error != null) {
                this.callback.onFail(this.error);
            } else {
                this.callback.onSuccess(json);
            }

        }

        /**
         * An error status of 400 or above makes getInputStream throw, and an empty or non-JSON
         * body makes the JSONObject constructor throw; both end as onFail with a null result.
         */
        private JSONObject download() {
            try {
                StringBuilder sb = new StringBuilder();
                Log.d("GarreTix", "url: " + url);
                URL u = new URL(this.url);
                HttpURLConnection conn = null;
                BufferedReader br = null;

                JSONObject json;
                try {
                    conn = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    br = new BufferedReader(new InputStreamReader(in));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without their breaks; JSON allows no raw line break
                        // inside a string, so the parsed value is unchanged.
                        sb.append(line);
                    }
                    json = new JSONObject(sb.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                    if (br != null) {
                        br.close();
                    }

                }
                return json;
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }
    }
}
