package com.calmelor.android;

import android.os.Looper;

import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in API server on one loopback port, which the app reads
 * from the calmelor.api.host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final int PORT = port();
    protected ApiServer server;

    private static int port() {
        String host = System.getProperty("calmelor.api.host");
        if (host != null) {
            return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("calmelor.api.host", "http://127.0.0.1:" + socket.getLocalPort());
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(new File("stubs/data/api.json"), PORT);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Activities of earlier tests are never destroyed: drop their EventBus subscriptions.
        reset(EventBus.class, "defaultInstance");
        reset(BaseApi.class, "sQueue");
    }

    /** Clears a static field that outlives a test, such as a singleton holding an old context. */
    protected static void reset(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
