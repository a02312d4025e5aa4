/*
 * Keeps one BackendServer per JVM, started on demand on a free loopback port, and sets the
 * iland.host.* system properties to its address. The other helpers build on it. login resets the
 * database, initialises ConnectHelper, sends a login request, waits for the Volley reply and loads
 * the user into UserConfig. newUser registers a device, optionally renames it on the server, and
 * logs it in. waitFor and Reply turn Volley's asynchronous callbacks into blocking calls by idling
 * the paused main looper until a reply arrives.
 */
package com.example.iland;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.DBHelper;
import com.example.iland.model.UserModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The backend replacement (stubs/server) for tests: start() runs it once on a free loopback port and
 * points the app's hosts at it; call it before ConnectHelper.init. Its state lives as long as the test JVM.
 * Also the steps the job tests share: a fresh database, logging in, idling the main looper, a view's text.
 */
public final class TestServer {
    /**
     * Null until the first start gets this far; it also serves as the already-started flag.
     */
    private static String sHost;
    private static BackendServer sServer;

    private TestServer() {
    }

    /** Starts the server if needed; returns its address, "http://127.0.0.1:<port>". */
    public static synchronized String start() {
        if (sHost == null) {
            try {
                // Port 0 lets the system pick a free port, which getPort reads back. seed.json
                // supplies the server's initial data.
                BackendServer server = new BackendServer(0,
                        new InputStreamReader(new FileInputStream("stubs/server/seed.json"), "UTF-8"));
                server.start();
                sServer = server;
                sHost = "http://127.0.0.1:" + server.getPort();
                // A ConnectRequestMaker built before now keeps the default lookup host: drop it.
                Field maker = ConnectRequestMaker.class.getDeclaredField("mConnectRequestMaker");
                // setAccessible lets the reflective write reach the field whatever its declared
                // access.
                maker.setAccessible(true);
                // Setting the static field to null means the next use builds a new maker, which
                // reads the new hosts.
                maker.set(null, null);
            } catch (Exception e) {
                throw new AssertionError("backend replacement did not start", e);
            }
            // All three hosts point at the one server; the properties are set only on the first
            // call.
            System.setProperty("iland.host.app", sHost);
            System.setProperty("iland.host.lookup", sHost);
            System.setProperty("iland.host.upload", sHost);
        }
        return sHost;
    }

    /** The code the backend's SMS brought to that number; null if none is pending. */
    public static String sms(String tel) {
        // Needs start() to have run first, since sServer is null before that.
        return sServer.sms(tel);
    }

    /** DBHelper keeps its database in a static field: each test's application gets a new one. */
    public static void freshDb() {
        // The previous connection is closed before the field is cleared, so it is not left open
        // across tests.
        SQLiteDatabase db = ReflectionHelpers.getStaticField(DBHelper.class, "db");
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
    }

    /** Logs in as LoadingActivity does, on a fresh database (user row, wechat id); returns the user. */
    public static UserModel login(String name, String password) {
        // The database is reset first, so the logged-in user's row goes into an empty database.
        freshDb();
        start();
        Application app = RuntimeEnvironment.getApplication();
        // init runs after start, so requests are built against the loopback hosts.
        ConnectHelper.getInstance().init(app);
        // One Reply object is both the success and the error listener of the single request.
        Reply r = new Reply();
        ConnectHelper.getInstance().doUserLogin(name, password, r, r);
        UserModel user = new UserModel();
        // A result of 0 from parserUserLogin counts as success; the parser fills in user, and the
        // list and array are discarded.
        assertEquals(0, new ConnectResponseParser().parserUserLogin(r.await(), user, new ArrayList<>(), new String[1]));
        UserConfig.getInstance().init(app, user);
        UserConfig.getInstance().saveWechatID(app, user.getWechaId());
        return user;
    }

    /** Registers a new device as LoadingActivity does and logs it in: a common user, named on the server first unless name is null. */
    public static UserModel newUser(String name) {
        start();
        ConnectHelper helper = ConnectHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        Reply r = new Reply();
        // nanoTime gives each call its own device id, so every call registers a new user.
        String uuid = "device-" + System.nanoTime();
        helper.doUserRegister(uuid, r, r);
        String[] password = new String[1];
        // On success the parser puts the server-issued password into password[0].
        assertEquals(0, new ConnectResponseParser().parserUserRegister(r.await(), password));
        if (name != null) {
            Reply set = new Reply();
            // This login both opens a session and supplies the id that the update needs; the
            // remaining fields are passed as -1 or null.
            helper.updateUserInfo(login(uuid, password[0]).getWechaId(), name, -1, -1, null, null, null, null, null, set, set);
            set.await();
        }
        // Logging in again, on another fresh database, returns the user as the server holds it
        // after any rename.
        return login(uuid, password[0]);
    }

    public static void idle() {
        // Runs every task that is due at the paused looper's current time without advancing its
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view of that id below root. */
    public static String text(View root, int id) {
        // Throws a NullPointerException if no view has that id, and a ClassCastException if the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time. Each round sleeps 10 ms so network threads can deliver, then
        // idles the main looper, where Volley delivers its callbacks.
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
            idle();
        }
    }

    /** Both Volley listeners of one request; await() returns the reply text once delivered. */
    public static class Reply implements Response.Listener<String>, Response.ErrorListener {
        /**
         * volatile, so a value written on another thread is seen by the waiting loop.
         */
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
            // An error becomes a failing assertion with the VolleyError as its cause.
            waitFor(() -> mBody != null || mError != null);
            if (mError != null) {
                throw new AssertionError("request failed", mError);
            }
            return mBody;
        }
    }
}
