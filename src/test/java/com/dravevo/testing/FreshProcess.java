package com.dravevo.testing;

import com.bumptech.glide.request.target.ViewTarget;
import com.dravevo.common.net.HttpMethods;

import io.rong.app.RongCloudEvent;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;

/**
 * Robolectric runs the tests of a class in one class loader, so static state of a test's
 * "process" outlives it. Called after each test that starts the app, this clears what
 * EnterApplication sets up once per process (Glide's view tag id, the IM listeners, the manager
 * server's APIs, the IM connection) and the event bus of the screens the test left open, so the next test starts
 * like a new process.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void end() {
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
