package com.example.steve.jaa.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.steve.roulette.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and follows the app from screen to screen. */
final class TestSupport {
    static final String PASSWORD = "secret";
    private static final List<ActivityController<?>> open = new ArrayList<>();
    private static final List<DataSource> played = new CopyOnWriteArrayList<>();
    private static int heard = 0;

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The stand-in server, with the given accounts and PASSWORD, in a JVM of its own: the TLS
     * provider that Robolectric installs here can't serve. Destroying the process stops it.
     */
    static Process startServer(int port, String... emails) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "stubserver.StubServer", Integer.toString(port),
                new File(System.getProperty("javax.net.ssl.trustStore")).getParent()));
        for (String email : emails)
            command.add(email + ":" + PASSWORD);
        Process server = new ProcessBuilder(command).inheritIO().start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("localhost", port)) {
                return server;
            } catch (IOException e) {
                if (!server.isAlive() || System.currentTimeMillis() > end)
                    throw new IllegalStateException("the stub server did not start", e);
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that the given one starts next, created as Android does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Leaves every screen that the test opened, the newest first. */
    static void closeAll() {
        for (int i = open.size() - 1; i >= 0; --i)
            open.get(i).pause().stop().destroy();
        open.clear();
    }

    /** Leaves the app from the given screen and comes back to it, as the home key and a return do. */
    static void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : open)
            if (controller.get() == activity)
                controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the raw sound plays, after those already waited for. */
    static void waitForSound(int id) {
        DataSource sound = DataSource.toDataSource("android.resource://com.example.steve.roulette/" + id);
        waitFor("sound " + id, () -> played.subList(heard, played.size()).contains(sound));
        heard += played.subList(heard, played.size()).indexOf(sound) + 1;
    }

    /** Runs the main looper for the given time. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the login form and signs in. Robolectric plays no sound: each is taken to last 10 ms.
     */
    static LoginActivity signIn(int port, String email, String password) {
        played.clear();
        heard = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.server, "localhost");
        type(login, R.id.port, Integer.toString(port));
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }
}
