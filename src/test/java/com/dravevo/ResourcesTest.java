/*
 * Inflates every layout listed in the generated R.layout class inside one AppCompat activity. It
 * records each failure as the layout name plus its root cause, so one run reports all broken
 * layouts at once.
 */
package com.dravevo;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravevo.enterplorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every layout of the one aapt run inflates with the project's own view classes under AppTheme
     * in an activity (group_main_page's static fragments included); R.id.pager keeps the value
     * that ContactsFragment's "android:switcher:2131755051:N" tags use.
     */
    @Test
    public void everyLayoutInflatesAndPagerKeepsItsId() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create, because AppCompat views need an AppCompat theme when the
        // activity is built.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        for (Field layout : R.layout.class.getFields()) {
            try {
                // Attaching into a new FrameLayout gives each layout a parent, so the root's
                // layout params are resolved.
                inflater.inflate(layout.getInt(null), new FrameLayout(activity), true);
            } catch (Exception e) {
                Throwable cause = e;
                // The deepest cause is kept because inflation errors wrap the real one, for
                // example an InflateException around a ClassNotFoundException.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(layout.getName() + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
        assertEquals(2131755051, R.id.pager);
    }
}
