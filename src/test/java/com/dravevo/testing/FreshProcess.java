package com.dravevo.testing;

import com.bumptech.glide.request.target.ViewTarget;
import com.dravevo.common.net.HttpMethods;

import io.rong.app.RongCloudEvent;
import io.rong.imlib.RongIMClient;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric runs all tests in one class loader, so static state of one test's "process"
 * outlives it. Before each test's Application is created (Robolectric finds this plugin through
 * META-INF/services), this clears what EnterApplication sets up once per process (Glide's view
 * tag id, the IM listeners and connection, the manager server's APIs) and the event bus of the
 * screens left open, so every test starts like a new process.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        RongIMClient.getInstance().logout();
        setStatic(ViewTarget.class, "tagId", null);
        setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        setStatic(io.rong.eventbus.EventBus.class, "defaultInstance", null);
        setStatic(RongCloudEvent.class, "mRongCloudInstance", null);
        set(HttpMethods.getInstance(), "mJSONConverterApi", null);
        set(HttpMethods.getInstance(), "mGSONConverterApi", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        setField(type, null, name, value);
    }

    private static void set(Object object, String name, Object value) {
        setField(object.getClass(), object, name, value);
    }

    private static void setField(Class<?> type, Object object, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
