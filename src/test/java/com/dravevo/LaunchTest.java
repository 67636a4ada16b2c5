/*
 * Runs one Robolectric test that boots the real application and walks from the splash screen to
 * the main screen. setUp starts a StandInServer through AppDriver and tearDown stops it, so each
 * test gets its own server. The test points the app's manager-server setting at that server,
 * chooses the company and logs in. Each next activity is built from the Intent the previous one
 * started. ScreenPrinter follows the application and prints the screen after each step.
 */
package com.dravevo;

import android.content.Intent;

import com.dravevo.testing.AppDriver;
import com.dravevo.testing.ScreenPrinter;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app as Android does (the Application from the manifest, then the
 * launcher), logs in against the stand-in server through the app's own settings and prints the
 * screen reached at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        System.out.println("== stand-in server: " + server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void freshInstallOpensLoginThenMain() {
        // Robolectric builds the Application named in the manifest, so this fails if that class
        // changes.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EnterApplication);
        ScreenPrinter screens = ScreenPrinter.follow(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no earlier log-in, the splash screen must hand over to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        screens.print("fresh install, launcher (SplashActivity) opens");

        AppDriver.setManagerServer(server.url());
        screens.print("server settings");
        Intent login = AppDriver.chooseCompany(AppDriver.DOMAIN);
        screens.print("company chosen");
        Intent main = AppDriver.logIn(login, AppDriver.ACCOUNT, AppDriver.PASSWORD);
        screens.print("log-in as " + AppDriver.ACCOUNT);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        screens.print("after log-in");
        // The main screen must still be running after setup, meaning it did not close itself on
        // the log-in data.
        assertTrue(!activity.isFinishing());
    }
}
