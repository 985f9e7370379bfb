package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.calvevik.prilo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilo.standin.PriloStandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PriloStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void seededUserLogsInAndDetailsAreStored() throws Exception {
        TestSupport.logIn();
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(app.getSharedPreferences("login_pref", 0).getString("token", "").isEmpty());
        assertEquals("Ravi", app.getSharedPreferences("user_pref", 0).getString("user_first_name", ""));
    }
}
