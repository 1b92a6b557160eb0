package com.altania;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altania.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: a fresh backend replacement (stubs/server) on a free port for each test, the app pointed at it through "caruu.server", and waits that run the main looper while the
 * app's requests are answered.
 */
public abstract class ServerTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("caruu.server", server.getBaseUrl());
    }

    /**
     * Also drops the event subscribers the test's screens left, and the FileProvider's roots (each
     * test has its own storage folders), so the next test starts clean.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A user of the server, signed in on this device as after a login (token and ids saved). */
    public static Store.User signIn(String phone) {
        Store.User user = server.store.addUser(phone, "secret1");
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", server.store.signIn(user))
                .putString("username", phone)
                .putString("phone", phone)
                .putString("userId", user.userId)
                .commit();
        return user;
    }

    /** Runs the main looper until the condition holds (the app's answers arrive on it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until every request the app sent has been answered and handled. */
    public static void waitForAnswers() throws Exception {
        java.lang.reflect.Field field = com.altania.net.OKHttpUitls.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
        waitFor("the app's requests", () -> dispatcher.runningCallsCount() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a handler before an API's own one (of an API that needs a user): its reply, or the API's when it answers null. */
    @SuppressWarnings("unchecked")
    public static void intercept(int api, StubServer.Handler first) throws Exception {
        java.lang.reflect.Field field = StubServer.class.getDeclaredField("handlers");
        field.setAccessible(true);
        StubServer.Handler own = ((java.util.Map<String, StubServer.Handler>) field.get(server))
                .get(com.altania.net.NetMarket.NETAPI_URLS[api]);
        server.route(api, true, r -> {
            StubServer.Reply reply = first.handle(r);
            return reply != null ? reply : own.handle(r);
        });
    }

    /** Holds the server (it answers one request at a time) until the latch is down, at most 15 s. */
    public static void hold(java.util.concurrent.CountDownLatch latch) {
        try {
            latch.await(15, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A handler failing its requests (an HTTP error) once the user has left, the latch down. */
    public static StubServer.Handler failAfter(java.util.concurrent.CountDownLatch left) {
        return r -> {
            hold(left);
            throw new IllegalStateException("the server is down");
        };
    }

    /** Starts the screen an intent names and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The screen the app started next, or null; no waiting, whatever its class. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app started a screen of this class (other starts are skipped) and answers its intent. */
    public static Intent started(Class<?> type) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the app started a screen of this class (see started) and brings it up. */
    public static <T extends Activity> T opened(Class<T> type) throws ClassNotFoundException {
        return launch(started(type));
    }

    /** The text of a text view under a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a text view of a screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until a toast with this text was shown (at any time since the last ShadowToast.reset). */
    public static void waitToast(String text) {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Forgets the toasts shown so far, runs the action and waits until the latest toast has this text. */
    public static void toast(String expected, Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the visible text views under a view, in drawing order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add(hint.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
