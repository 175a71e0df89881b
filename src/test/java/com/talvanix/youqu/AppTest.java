/*
 * Base class for Robolectric app tests. Before each test class it starts a StubServer and
 * publishes its port and URL as the system properties youqu.port and youqu.server, and it stops
 * the server after the class. Static helpers let tests seed a logged-in user in the local store,
 * run the main looper until a condition holds, and collect the visible texts of a view tree.
 */
package com.talvanix.youqu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvanix.models.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test class against a freshly seeded server stand-in, always on the same port (AppConfig reads it once). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // A port saved by an earlier test class is reused; with none saved, 0 is passed to
        // StubServer.start.
        String port = System.getProperty("youqu.port");
        server = StubServer.start(port == null ? 0 : Integer.parseInt(port));
        // The port is everything after the last colon of the URL, e.g. a URL ending ":8123" stores
        // "8123", so later classes start on that same port.
        System.setProperty("youqu.port", server.url().substring(server.url().lastIndexOf(':') + 1));
        System.setProperty("youqu.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where Volley answers) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // After 15 seconds the test fails; the condition is checked before any idling, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Runs every task queued on the main looper, so callbacks posted there fire before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short pause gives work on other threads time to post its results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in as a seeded user, storing it as Login_Activity does. */
    public static void login(String uid, String nickname) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setNickname(nickname);
        MyApplication.getLocalStore().storeUserData(userInfo);
        MyApplication.getLocalStore().setLoginIn(true);
    }

    /** The texts of the shown TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return list;
        }
        // Empty TextViews are skipped; texts come out depth-first, each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
