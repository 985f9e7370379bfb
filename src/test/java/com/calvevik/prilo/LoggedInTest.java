package com.calvevik.prilo;

import org.junit.After;
import org.junit.Before;

import prilo.standin.PriloStandInServer;

/**
 * Base of the tests of the logged-in user's screens: a stand-in server for each test, and the
 * seeded user logged in through LoginActivity before the test's own @Before methods run.
 */
public abstract class LoggedInTest {
    private PriloStandInServer server;

    @Before
    public void startServerAndLogIn() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
