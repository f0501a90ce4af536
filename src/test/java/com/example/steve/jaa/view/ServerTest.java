package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.closeAll;
import static com.example.steve.jaa.view.TestSupport.freePort;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests against the stand-in server, started for each test class with the accounts they use. */
public abstract class ServerTest {
    protected static int port;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        server = TestSupport.startServer(port, "ann@example.com", "bob@example.com", "dan@example.com", "eve@example.com");
    }

    @After
    public void leave() {
        closeAll();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }
}
