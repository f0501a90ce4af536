/*
 * Drives LoginActivity against the server that ServerTest starts. A good sign-in reaches an empty
 * profile list and leaves the form filled on the next start. A bad email, an out-of-range port, a
 * closed port, a stopped server and a wrong password each end in a field error or a toast.
 */
package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import com.example.steve.roulette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    @Test
    public void signInOpensProfilesAndTheFormComesBack() {
        LoginActivity login = signIn(port, "ann@example.com", PASSWORD);
        ProfilesActivity profiles = next(login, ProfilesActivity.class);
        // No test in this class adds a profile for ann, so her list is empty.
        assertEquals(0, ((ListView) profiles.findViewById(R.id.profiles_list_view)).getCount());

        // Every screen is closed and LoginActivity starts with no intent. The fields then show the
        // values of the last sign-in, password included.
        closeAll();
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("localhost", ((EditText) again.findViewById(R.id.server)).getText().toString());
        assertEquals(Integer.toString(port), ((EditText) again.findViewById(R.id.port)).getText().toString());
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void formChecksStopTheSignIn() throws Exception {
        // freePort returns a port nothing listens on, so a sign-in that got past the checks would
        // end in a connect error rather than succeed.
        LoginActivity login = signIn(freePort(), "", PASSWORD);
        assertEquals(login.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.email)).getError());
        login = signIn(freePort(), "ann.example.com", PASSWORD);
        assertEquals(login.getString(R.string.error_invalid_email),
                ((EditText) login.findViewById(R.id.email)).getError());
        // 65536 is one past the largest TCP port, 65535.
        login = signIn(65536, "ann@example.com", PASSWORD);
        assertEquals("Port is invalid", ((EditText) login.findViewById(R.id.port)).getError());
        // After a second of running, the latest toast is still not the connect error. That shows
        // the port check stopped the attempt before any connection was tried.
        run(1000);
        assertNotEquals(login.getString(R.string.message_cant_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedPortShowsConnectError() throws Exception {
        LoginActivity login = signIn(freePort(), "ann@example.com", PASSWORD);
        waitForToast(login.getString(R.string.message_cant_connect));
    }

    @Test
    public void stoppedServerShowsDisconnectedAndReturnsToLogin() throws Exception {
        int ownPort = freePort();
        // This server is the test's own, so destroying it leaves the class-wide server running for
        // the other tests.
        Process own = TestSupport.startServer(ownPort, "ann@example.com");
        ProfilesActivity profiles = next(signIn(ownPort, "ann@example.com", PASSWORD), ProfilesActivity.class);
        // Killing the process drops the connection while ProfilesActivity is showing.
        own.destroy();
        waitForToast(profiles.getString(R.string.message_disconnected));
        next(profiles, LoginActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = signIn(port, "ann@example.com", "wrong");
        waitForToast(login.getString(R.string.message_invalid_login));
        // No started activity means the refused login kept the user on this screen.
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }
}
