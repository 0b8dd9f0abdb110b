/*
 * Sets up a shared JUnit fixture for the Robolectric tests. Before each test it starts a
 * StandInServer on a free port and sends the JVM's HTTP and HTTPS proxy traffic to it. It also
 * points the JVM trust store at the server's store, and after each test it stops the server. The
 * static helpers drive screens on the main looper: start fully sets up an activity and intent
 * packs extras. waitFor keeps idling the looper until a condition holds, so replies that
 * background work posts to the main thread get handled; nextStarted and dialogMessage rely on it
 * to wait for results that arrive later.
 */
package com.lorrirex.i3drc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Base of the tests: a fresh stand-in server per test, reached as the HTTP and HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port, so port() has to be read after construction
        // for the proxy properties below.
        server = new StandInServer(0);
        // Both schemes point at the same local server, so plain and TLS requests from the app and
        // from the tests reach it alike.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        // TLS connections made through the proxy check certificates against the store
        // StandInServer provides, using its password on the next line.
        System.setProperty("javax.net.ssl.trustStore", StandInServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.TRUST_STORE_PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // This is the preferences file the tests share with the app; several tests write "user_id"
        // here before starting a screen that loads data per user.
        return context().getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, as background work and replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // There is a 15-second deadline per wait; polling runs on the test thread, not the looper.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check so callbacks already posted by background work
            // run first; without this the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short pause gives background threads time to post their results. An
                // interrupt becomes an unchecked exception because neither the lambda nor the
                // callers declare checked ones.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reaching the deadline fails the test instead of returning quietly.
        fail("timed out");
    }

    /** Runs the main looper for a while, for work that shows nothing when it goes right. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // This reuses waitFor with a time-only condition. For example, idleFor(500) drains the
        // looper for about half a second. Because waitFor gives up after 15000 ms, a longer wait
        // fails.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() drives the activity through create, start and resume until it is visible, so its
        // views and first requests exist when this returns.
        return controller.setup().get();
    }

    protected static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(context(), type);
        // Extras are read as key/value pairs, e.g. ("keycode", k, "server", s) yields two extras;
        // an odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    protected static Intent nextStarted(Activity activity) {
        // peek waits without consuming the intent, then get removes it, so a second call returns
        // the next activity started, which is how two taps are checked one after the other.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String dialogMessage() {
        // The latest alert dialog is recorded globally, so this returns the most recent dialog
        // from any screen, not only the given one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
