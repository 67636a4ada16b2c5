/*
 * Builds an Intent aimed at the class a subclass returns from getTargetClazz; the constructor
 * creates it once, and getIntent returns that same instance.
 */
package com.dravevo.base;

import android.content.Context;
import android.content.Intent;

public abstract class BaseIntentBuilder {

    private Intent intent;

    public BaseIntentBuilder(Context context) {
        intent = new Intent(context, getTargetClazz());
    }

    protected abstract Class<?> getTargetClazz();

    public Intent getIntent() {
        return intent;
    }

}
