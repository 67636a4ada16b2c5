package com.dravevo;

import android.content.Intent;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchSmokeTest {
    @Test
    public void launcherOpensLogin() {
        System.out.println("APP=" + RuntimeEnvironment.getApplication().getClass() + " pkg=" + RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT=" + next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
