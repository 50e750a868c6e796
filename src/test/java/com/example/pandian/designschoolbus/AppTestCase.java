package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pandian.designschoolbus.util.URLS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, with URLS.Baseurl pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected SchoolServer server;

    @Before
    public void startBackend() throws IOException {
        server = SchoolServer.start(0, Paths.get("stubs/server/school-data.txt"));
        URLS.Baseurl = "http://127.0.0.1:" + server.port() + "/web_url/";
    }

    /**
     * Lets the screens' queued background tasks finish first: a request still open when the server
     * stops can be left unanswered, and the app's clients, which have no timeout, would hold
     * AsyncTask's serial queue, shared by the later tests, for good.
     */
    @After
    public void stopBackend() throws Exception {
        try {
            finishBackgroundTasks();
        } finally {
            server.stop();
        }
    }

    /** Waits until the AsyncTasks queued so far have done their background work; the main looper doesn't run. */
    protected void finishBackgroundTasks() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(15, TimeUnit.SECONDS);
    }

    /** Points the app at a port of this machine where nothing listens, as when the backend can't be reached. */
    protected void offline() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            URLS.Baseurl = "http://127.0.0.1:" + socket.getLocalPort() + "/web_url/";
        }
    }

    /** The session that LoginActivity saves after a good sign-in. */
    protected void saveSession(String id) {
        session().edit().putString("fid", id).putString("bid", server.student(id).get("Bus Attendent ID"))
                .putString("pwd", LoginActivity.hash(id, server.student(id).get("password"))).putString("status", "1")
                .commit();
    }

    protected SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("school1", Context.MODE_PRIVATE);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected String nextScreen(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    /** Lets the main looper and the background tasks run until done holds. */
    protected void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks button (0: none, the screen just opened) and returns the rows the list shows once it reloads. */
    protected List<String> load(Activity screen, int list, int button) {
        ListView view = screen.findViewById(list);
        ListAdapter before = button == 0 ? null : view.getAdapter();
        if (button != 0) {
            click(screen, button);
        }
        await("the list", () -> view.getAdapter() != null && view.getAdapter() != before);
        return rows(view);
    }

    /**
     * Clicks button and returns the rows the list shows once the reload's background work is done
     * but its result isn't yet handed to the screen: still the rows it showed before.
     */
    protected List<String> rowsWhileLoading(Activity screen, int list, int button) throws Exception {
        click(screen, button);
        finishBackgroundTasks();
        return rows(screen.findViewById(list));
    }

    /** The texts that each row of the list shows, one string a row. */
    protected List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(shownText(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The texts (or, for empty fields, the hints) that a view and its children show. */
    protected String shownText(View view) {
        StringBuilder into = new StringBuilder();
        collect(view, into);
        return into.toString().trim();
    }

    private void collect(View view, StringBuilder into) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            into.append(text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint())
                    .append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
