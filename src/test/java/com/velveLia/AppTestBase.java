package com.velveLia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Utils.Pref;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend in tests: a MockWebServer behind RetrofitClient's base.url setting. Each POST is
 * answered with the JSON put in {@link #answers} under its action and recorded in {@link #sent};
 * a GET (a sound file) gets a few bytes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    protected final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();
    protected MockWebServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("GET")) {
                    return new MockResponse().setBody(new Buffer().writeUtf8("RIFF sound bytes"));
                }
                Map<String, String> fields = new HashMap<>();
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
                sent.add(fields);
                String body = answers.get(fields.get("action"));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("base.url", server.url("/").toString());
    }

    @After
    public void stopBackend() throws Exception {
        server.shutdown();
        System.clearProperty("base.url");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A stored session, as LoginActivity leaves it; the first-run popup already seen. */
    protected void signIn() {
        Pref.setStringValue(app, "userId", "7");
        Pref.setStringValue(app, "deviceToken", "dev-1");
        Pref.setStringValue(app, "authToken", "tok-1");
        Pref.setBooleanValue(app, "firstTime", false);
    }

    /** The fields of the first request sent with this action, waiting for it. */
    protected Map<String, String> sent(String action) {
        waitFor(() -> sent.stream().anyMatch(f -> action.equals(f.get("action"))));
        Map<String, String> fields = sent.stream().filter(f -> action.equals(f.get("action"))).findFirst().orElse(null);
        assertNotNull("no request " + action, fields);
        return fields;
    }

    /**
     * Waits, without running the main looper, until n requests with this action have reached the
     * backend: their answers stay queued on the main thread until the test runs it.
     */
    protected void awaitSent(String action, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && sent.stream().filter(f -> action.equals(f.get("action"))).count() < n; ) {
            Thread.sleep(10);
        }
    }

    /** Detaches and attaches the fragment that home shows, so that it builds its view again. */
    protected static Fragment recreateShownView(HomeActivity home) {
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.fragment);
        fm.beginTransaction().detach(shown).commitNow();
        fm.beginTransaction().attach(shown).commitNow();
        return shown;
    }

    /** Runs the main looper until the condition holds (or 5 s pass) while the network works. */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
