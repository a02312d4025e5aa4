package com.example.iland;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.data.ConnectRequestMaker;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend replacement (stubs/server) for tests: start() runs it once on a free loopback port and
 * points the app's hosts at it; call it before ConnectHelper.init. Its state lives as long as the test JVM.
 */
public final class TestServer {
    private static String sHost;

    private TestServer() {
    }

    /** Starts the server if needed; returns its address, "http://127.0.0.1:<port>". */
    public static synchronized String start() {
        if (sHost == null) {
            try {
                BackendServer server = new BackendServer(0,
                        new InputStreamReader(new FileInputStream("stubs/server/seed.json"), "UTF-8"));
                server.start();
                sHost = "http://127.0.0.1:" + server.getPort();
                // A ConnectRequestMaker built before now keeps the default lookup host: drop it.
                Field maker = ConnectRequestMaker.class.getDeclaredField("mConnectRequestMaker");
                maker.setAccessible(true);
                maker.set(null, null);
            } catch (Exception e) {
                throw new AssertionError("backend replacement did not start", e);
            }
            System.setProperty("iland.host.app", sHost);
            System.setProperty("iland.host.lookup", sHost);
            System.setProperty("iland.host.upload", sHost);
        }
        return sHost;
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Both Volley listeners of one request; await() returns the reply text once delivered. */
    public static class Reply implements Response.Listener<String>, Response.ErrorListener {
        private volatile String mBody;
        private volatile VolleyError mError;

        @Override
        public void onResponse(String response) {
            mBody = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mError = error;
        }

        public String await() {
            waitFor(() -> mBody != null || mError != null);
            if (mError != null) {
                throw new AssertionError("request failed", mError);
            }
            return mBody;
        }
    }
}
