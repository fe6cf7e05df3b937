/*
 * Fetches a URL on an AsyncTask background thread and parses the whole response body as one JSON
 * object. loadFromURL builds a FetchJSONTask, stores it in a static field so cancelFetchJSONTask
 * can reach it, and starts it. doInBackground reads and parses the body, stores any exception in
 * the task and returns null in that case. onPostExecute then runs on the UI thread and calls
 * either onSuccess with the parsed object or onFail.
 */
package com.garretix.waicproject.occlient.net;

import android.os.AsyncTask;

import com.garretix.waicproject.tools.LogUtile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonLoader {
    /**
     * Connect and read timeouts are in milliseconds, 10 seconds each, and apply to every
     * connection this class opens.
     */
    private static int sConnectTimeout = 10000;
    private static int sReadTimeout = 10000;

    public static void loadFromURL(String url, AsyncCallback<JSONObject> cb) {
        LogUtile.d("garretix_debug","loadFromURL -----------"+url);
        FetchJSONTask task = new FetchJSONTask(url, cb);
        // Only the most recently started task is kept, so a cancel call reaches that one; earlier
        // tasks that are still running are not tracked.
        mFetchJSONTask=task;
        task.execute();
    }
    //下载取消处理
    private static FetchJSONTask mFetchJSONTask;

    public static void cancelFetchJSONTask() {
        if (mFetchJSONTask != null) {
            // Passing true lets AsyncTask interrupt the worker thread, and a cancelled task gets
            // onCancelled instead of onPostExecute, so the callback hears neither success nor
            // failure.
            mFetchJSONTask.cancel(true);
            LogUtile.d("garretix_debug","取消的下载-----");
        }
    }
    private static class FetchJSONTask extends AsyncTask<Void, Double, JSONObject> {
        private String mURL;
        private AsyncCallback<JSONObject> mCb;
        private Throwable mThrowable;
        private final String TAG="garretix_debug";

        public FetchJSONTask(String url, AsyncCallback<JSONObject> cb) {
            mURL = url;
            mCb = cb;
            mThrowable = null;
            LogUtile.d(TAG,"FetchJSONTask: " + mURL);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                StringBuilder buffer = new StringBuilder();
                LogUtile.d(TAG,"doInBackground url: " + mURL);

                URL url = new URL(mURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(sConnectTimeout);
                urlConnection.setReadTimeout(sReadTimeout);
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine strips line terminators, so lines are joined with nothing between them,
                // which leaves a valid JSON document parseable.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                return new JSONObject(buffer.toString());
            } catch (Exception e) {
                // Malformed URLs, I/O errors, timeouts and JSON parse errors all land here, and
                // the null return marks the failure for onPostExecute.
                mThrowable = e;
                LogUtile.d(TAG,"timeout"+mURL);
                return null;
            } finally {
                // Runs after the return value has been computed, on both the success and the
                // failure path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (mThrowable != null) {
                mCb.onFail(mThrowable);
            } else if (json == null) {
                mCb.onFail(mThrowable);
            } else {
                mCb.onSuccess(json);
            }
        }
    }
}
