/*
 * Runs one HTTP request, described by a DownloadDataBuilder, on a new background thread and hands
 * the outcome to a DownloadListener on the main thread. A caller builds it with a context and
 * builder, may call setOnDownloadListener, then calls execute. The thread opens the connection,
 * sends headers and an optional UTF-8 JSON body, and reads the status and body. It then posts the
 * result to the main looper. A 2xx status goes to onDownloadSuccess; any other status, or an
 * IOException before a status is read (code 0), goes to onDownloadFailed.
 */
package lk.bhasha.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import lk.bhasha.sdk.model.DownloadDataBuilder;

/**
 * Sends a {@link DownloadDataBuilder} request off the main thread and hands the answer
 * to the {@link DownloadListener} on the main thread.
 */
public class DownloadData {
    private static final String TAG = DownloadData.class.getSimpleName();

    private Context context;
    private DownloadDataBuilder builder;
    private String tag;
    private DownloadListener listener;

    public interface DownloadListener {

        /**
         * @param result response body
         * @param what   request code given to {@link DownloadDataBuilder#init(String, int, String)}
         * @param code   HTTP status code (2xx)
         */
        void onDownloadSuccess(String result, int what, int code);

        /**
         * @param error response body, or the error when no answer came
         * @param what  request code given to {@link DownloadDataBuilder#init(String, int, String)}
         * @param code  HTTP status code, 0 when no answer came
         */
        void onDownloadFailed(String error, int what, int code);
    }

    public DownloadData(Context context, DownloadDataBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * Returns this so it can be chained before execute. The tag is only used in the error log
     * line.
     */
    public DownloadData setOnDownloadListener(String tag, DownloadListener listener) {
        this.tag = tag;
        this.listener = listener;
        return this;
    }

    public void execute() {
        // A handler on the context's main looper, so the listener callbacks run on the UI thread
        // and not on the worker thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the request fails before a status is read, which sends the outcome
                // to onDownloadFailed.
                int code = 0;
                String body;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(builder.getUrl()).openConnection();
                    connection.setRequestMethod(builder.getMethod());
                    // The JSON content type is set only when there is a body. Builder headers are
                    // applied after it, so a Content-Type among them replaces this one.
                    if (builder.getRawData() != null) {
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    }
                    if (builder.getHeaders() != null) {
                        for (Map.Entry<String, String> header : builder.getHeaders().entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // setDoOutput must be called before getOutputStream. The body goes out as
                    // UTF-8 bytes.
                    if (builder.getRawData() != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(builder.getRawData().getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // Integer division picks the 2xx range: 204 / 100 = 2 reads the input stream,
                    // while 404 / 100 = 4 reads the error stream. That stream can be null, which
                    // gives an empty body.
                    InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : IOUtils.toString(in, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, tag + ": " + builder.getUrl() + " " + e);
                    // The exception text becomes the body handed to onDownloadFailed, with code 0,
                    // or with the status if it was read before reading the body failed.
                    body = e.toString();
                } finally {
                    // Disconnects on every path, whether the request succeeded or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Final copies, so the posted runnable can read the outcome.
                final int responseCode = code;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, the outcome is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (responseCode / 100 == 2) {
                            listener.onDownloadSuccess(result, builder.getWhat(), responseCode);
                        } else {
                            listener.onDownloadFailed(result, builder.getWhat(), responseCode);
                        }
                    }
                });
            }
        }).start();
    }
}
