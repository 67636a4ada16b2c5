package com.dravevo;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Robolectric creates the manifest's application from a class named Test + its name when there is
 * one. Robolectric creates a new EnterApplication for every test in the same class loader, and
 * EnterApplication.onCreate sets Glide's view tag id, which Glide allows once per process; this
 * clears that process-wide state before the app's own onCreate runs again.
 */
public class TestEnterApplication extends EnterApplication {

    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
