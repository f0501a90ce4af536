/*
 * Connects an RpcConnection to the server that ServerTest starts, registers two listeners in order
 * and logs in as an account that server holds. It then checks that the login reply still reaches
 * the second listener after the first removes itself inside onLoggedIn. Two latches turn the
 * callbacks into waits of at most ten seconds on the test thread.
 */
package com.example.steve.jaa.rpc;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import com.example.steve.jaa.gson.RpcMessage;
import com.example.steve.jaa.view.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RpcConnectionTest extends ServerTest {
    /** A listener that leaves in its callback, as a finished request does, takes no reply from the next. */
    @Test
    public void aListenerLeavingInItsCallbackLeavesTheReplyToTheOthers() throws Exception {
        RpcConnection connection = new RpcConnection();
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        connection.addListener(new RpcListener() {
            @Override
            public void onConnectionChanged(boolean status) {
                // Any change of connection state counts here, whatever its status.
                connected.countDown();
            }

            @Override
            public void onLoggedIn(boolean status, RpcMessage.RpcProfile[] profiles) {
                // The removal happens while the login reply is being delivered, which is the case
                // under test.
                connection.removeListener(this);
            }
        });
        connection.addListener(new RpcListener() {
            @Override
            public void onLoggedIn(boolean status, RpcMessage.RpcProfile[] profiles) {
                answered.countDown();
            }
        });
        connection.connect("localhost", port);
        assertTrue("connected", connected.await(10, SECONDS));
        // The login is sent only after the connected latch fires, so it never goes out before the
        // connection is up.
        connection.login("ann@example.com", "secret");
        assertTrue("the second listener has the reply", answered.await(10, SECONDS));
        connection.disconnect();
    }
}
