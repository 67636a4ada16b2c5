/*
 * Resets by reflection the static and singleton state that earlier tests left in the shared class
 * loader, deletes the app's data folder, then hands over to the real startup. Every reset must
 * come before super.onCreate() so the app initialises as if for the first time.
 */
package com.dravevo;

import android.os.Environment;

import com.bumptech.glide.request.target.ViewTarget;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.manager.TabManager;
import com.dravevo.db.EnterplorerManager;
import com.dravevo.manager.EnterDbManager;

import java.io.File;
import java.lang.reflect.Field;

import io.rong.app.RongCloudEvent;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;

/**
 * Robolectric creates the manifest's application from a class named Test + its name when there is
 * one, anew for every test, while the tests share one class loader. What the app keeps once per
 * process is cleared before the app's own onCreate runs, as a new process has it: Glide's view tag
 * id (Glide allows setting it once per process), the event bus with its subscribers, the IM
 * connection and listeners, the manager server's APIs, the open browser tabs, the two database
 * managers, and the files kept under ANDROID_DATA (the IM stores and
 * EnterDbManager's store, under /data/data on a device) outside Robolectric's per-test folders. So
 * every test starts as a fresh install.
 */
public class TestEnterApplication extends EnterApplication {

    @Override
    public void onCreate() {
        // Logging out and destroying the tabs use the live instances before their fields are
        // cleared below.
        RongIMClient.getInstance().logout();
        TabManager.getInstance().destroy();
        // Static fields take a null target; the HttpMethods and EnterDbManager fields are cleared
        // on their singleton instances.
        setField(ViewTarget.class, null, "tagId", null);
        setField(ViewTarget.class, null, "isTagUsedAtLeastOnce", false);
        setField(EventBus.class, null, "defaultInstance", null);
        setField(RongCloudEvent.class, null, "mRongCloudInstance", null);
        setField(HttpMethods.class, HttpMethods.getInstance(), "mJSONConverterApi", null);
        setField(HttpMethods.class, HttpMethods.getInstance(), "mGSONConverterApi", null);
        setField(EnterplorerManager.class, null, "instance", null);
        setField(EnterDbManager.class, EnterDbManager.getInstances(), "init", false);
        deleteAll(new File(Environment.getDataDirectory(), "data/" + getPackageName()));
        super.onCreate();
    }

    private static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops startup with an exception instead of leaving old
            // state behind.
            throw new IllegalStateException(e);
        }
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
