package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Small working replacement for the crash reporter com.nullwire.trace (not served anywhere): an
 * uncaught exception's stack trace is sent to the registered URL by HTTP POST, then the exception
 * goes on to the handler that was there before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private static final long SEND_TIMEOUT_MS = 5000;

    private final String url;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(String url, Thread.UncaughtExceptionHandler previous) {
        this.url = url;
        this.previous = previous;
    }

    public static void register(Context context, String url) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(url, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        final String body = "stacktrace=" + encode(trace.toString());
        // Android forbids network on the main thread, so the report goes from a thread of its own.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                send(body);
            }
        });
        sender.start();
        try {
            sender.join(SEND_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private void send(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) SEND_TIMEOUT_MS);
            connection.setReadTimeout((int) SEND_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            Log.i(TAG, "crash report sent: HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "crash report not sent", e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
