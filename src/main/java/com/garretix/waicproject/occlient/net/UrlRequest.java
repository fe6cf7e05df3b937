/*
 * Performs a plain HTTP GET on an AsyncTask and delivers the body as a UTF-8 string. loadFromURL
 * starts a new RequestTask on each call and keeps no handle, so these requests cannot be cancelled
 * here. doInBackground connects, rejects any status other than 200, reads the body into mResponse
 * and records any exception in mThrowable. onPostExecute then reports onFail if a throwable was
 * recorded, otherwise onSuccess with the body.
 */
package com.garretix.waicproject.occlient.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlRequest {
    /**
     * Timeouts are in milliseconds: 10 seconds to connect and 10 seconds of waiting between reads.
     */
    private static int sConnectTimeout = 10000;
    private static int sReadTimeout = 10000;
    private static int sBufferSize = 65536;

    public static void loadFromURL(int requestId, String httpUrl, AsyncCallback<String> cb) {
        new RequestTask(requestId, httpUrl, cb).execute();
    }

    private static class RequestTask extends AsyncTask<Void, Double, Void> {
        private String id;
        private int mRequestId;
        private String mURL;
        private AsyncCallback<String> mCb;
        private Throwable mThrowable;
        private String mResponse;

        public RequestTask(int requestId, String url, AsyncCallback<String> cb) {
            this.mRequestId = requestId;
            this.mURL = url;
            this.mCb = cb;
            this.mThrowable = null;
            // Starting from an empty string means onSuccess receives "" rather than null when the
            // body is empty.
            this.mResponse = "";
        }

        /**
         * Reads in 4096-char chunks until end of stream. An IOException part way through is logged
         * and rethrown wrapped in a RuntimeException, so it is reported as a failure.
         */
        public static String getStringFromInputStream(InputStream is, String charset) {
            String str = "";
            try {
                char[] buffer = new char[4 * 1024];
                InputStreamReader reader = new InputStreamReader(is, charset);
                StringWriter writer = new StringWriter();
                int len = 0;
                while (-1 != (len = reader.read(buffer))) {
                    writer.write(buffer, 0, len);
                }
                str = writer.toString();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            return str;
        }

        @Override
        protected Void doInBackground(Void... params) {
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(mURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(sConnectTimeout);
                urlConnection.setReadTimeout(sReadTimeout);
                // Redirects are followed by the connection itself, so the status check below sees
                // the final response.
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();

                // Only 200 counts as success: 201, 204 or 404 all throw, for example with the
                // message "404: Not Found".
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception(String.format("%d: %s",
                            urlConnection.getResponseCode(),
                            urlConnection.getResponseMessage()));
                }

                is = urlConnection.getInputStream();
                // A RuntimeException from the reader is caught by the handler below, the same way
                // as any other failure.
                mResponse = getStringFromInputStream(is, "UTF-8");
            } catch (Exception e) {
                mThrowable = e;
            } finally {
                // A failure while closing overwrites mThrowable, so a body that was read
                // completely is still reported through onFail in that case.
                try {
                    if (is != null)
                        is.close();

                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    mThrowable = e;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... progress) {

        }

        @Override
        protected void onPostExecute(Void data) {
            if (mThrowable != null) {
                mCb.onFail(mThrowable);
            } else {
                // Reached only when the body was read through to the end of the stream.
                mCb.onSuccess(mResponse);
            }
        }
    }
}
