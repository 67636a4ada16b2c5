/*
 * Walks the app's entry screens under Robolectric until a signed-in MainActivity exists. Each step
 * builds one activity, fills its fields and clicks its button. Where the next screen starts only
 * after a server answer, waitForStart pumps the main looper until the intent appears. The order is
 * fixed: setManagerServer, then chooseCompany, whose intent feeds logIn; logInFresh and openMain
 * chain all three against a running StandInServer.
 */
package com.dravevo.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravevo.enterplorer.R;
import com.dravevo.ui.activity.CompanyNameLoginActivity;
import com.dravevo.ui.activity.EnterplorerURLActivity;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;

import io.rong.imlib.RongIMClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user does: the stand-in server from stubs/ is typed into the app's
 * own server settings, the company is chosen by its domain and the user logs in.
 */
public final class AppDriver {

    /**
     * These are used by logInFresh, so the data StandInServer loads must accept this domain,
     * account and password, or the log-in never reaches MainActivity.
     */
    public static final String DOMAIN = "demo.example.com";
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "abc123";

    private AppDriver() {
    }

    /** A fresh stand-in server on a free loopback port, with the data file's state. */
    public static StandInServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, so server.url() is how callers learn the
        // address; each call reloads the data file into a new server state.
        return StandInServer.start(0, new File("stubs/standin/server/data.json"));
    }

    /** Runs the main looper until the condition holds; the app's network work runs on Rx threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is twenty seconds. Each pass idles the main looper first, so results posted
        // from background threads run before the condition is checked, then sleeps 20 ms. An
        // exception from the condition or an interrupted sleep becomes an AssertionError carrying
        // the description.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Types the server into EnterplorerURLActivity and leaves it, as the settings screen saves. */
    public static void setManagerServer(String url) {
        EnterplorerURLActivity settings = Robolectric.buildActivity(EnterplorerURLActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.et_enterplorer_url)).setText(url);
        settings.findViewById(R.id.tv_back).performClick();
    }

    /** Chooses the company by its domain; returns the intent that opens LoginActivity. */
    public static Intent chooseCompany(String domain) {
        final CompanyNameLoginActivity company = Robolectric.buildActivity(CompanyNameLoginActivity.class).setup().get();
        ((EditText) company.findViewById(R.id.et_company_name)).setText(domain);
        company.findViewById(R.id.btn_next).performClick();
        // The Next click looks the company up on the server, so the LoginActivity intent arrives
        // later and has to be waited for.
        return waitForStart(company, LoginActivity.class);
    }

    /** Logs in on LoginActivity; returns the intent it starts next (MainActivity on success). */
    public static Intent logIn(Intent loginIntent, String account, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_top_view).performClick();
        // A null target accepts whatever starts first, so a log-in that opens some other screen
        // returns that intent instead of timing out; callers check its class.
        return waitForStart(login, null);
    }

    /** The whole way in: server settings, company, log-in. Returns MainActivity's intent. */
    public static Intent logInFresh(StandInServer server) {
        setManagerServer(server.url());
        Intent main = logIn(chooseCompany(DOMAIN), ACCOUNT, PASSWORD);
        assertNotNull(main);
        return main;
    }

    /** Logs in fresh and starts MainActivity with the intent the log-in gives, as the app does. */
    public static MainActivity openMain(StandInServer server) {
        // Every call performs a complete log-in from the server settings onward, so the server
        // must still be running.
        return Robolectric.buildActivity(MainActivity.class, logInFresh(server)).setup().get();
    }

    /** Waits until the activity starts another one (of the given class, if not null). */
    public static Intent waitForStart(final Activity from, final Class<?> target) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so intents for other
                // classes started while waiting are dropped for good. The match goes into a
                // one-element array because the anonymous class can only write through a final
                // reference.
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next != null && (target == null || target.getName().equals(next.getComponent().getClassName()))) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        // Never null: waitFor throws instead of returning when nothing matched before the
        // deadline.
        return started[0];
    }

    /** A connect callback for IM sign-ins whose outcome the test reads elsewhere. */
    public static class IgnoreConnect extends RongIMClient.ConnectCallback {
        @Override
        public void onTokenIncorrect() {
        }

        @Override
        public void onSuccess(String userId) {
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    }
}
