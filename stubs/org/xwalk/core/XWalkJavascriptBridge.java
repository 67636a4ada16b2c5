// Part of the Crosswalk stand-in (no Crosswalk counterpart). android.webkit lets page script call
// only methods carrying android.webkit.JavascriptInterface; for an object whose methods are
// marked only with org.xwalk.core.JavascriptInterface, XWalkView adds this bridge and runs the
// script from exposeScript, which puts an object with those methods under the original name.
// Public, as the WebView calls invoke through reflection.
package org.xwalk.core;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XWalkJavascriptBridge {
    private static final String TAG = "XWalkJavascriptBridge";
    private final Object target;

    XWalkJavascriptBridge(Object target) {
        this.target = target;
    }

    static String bridgeName(String name) {
        return "_xwalk_bridge_" + name;
    }

    /**
     * null when every marked method also carries the android.webkit annotation, so the WebView
     * exposes the object by itself.
     */
    static String exposeScript(Object object, String name) {
        Set<String> methods = new LinkedHashSet<>();
        boolean needsBridge = false;
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                methods.add(method.getName());
                if (!method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    needsBridge = true;
                }
            }
        }
        if (!needsBridge) {
            return null;
        }
        return "(function(){var b=window[" + JSONObject.quote(bridgeName(name)) + "];if(!b){return;}var o={};"
                + new JSONArray(methods).toString() + ".forEach(function(m){o[m]=function(){"
                + "return JSON.parse(b.invoke(m,JSON.stringify(Array.prototype.slice.call(arguments))))[0];};});"
                + "window[" + JSONObject.quote(name) + "]=o;})();";
    }

    /**
     * Calls the marked method with that name and argument count; the result comes back as the
     * only element of a JSON array.
     */
    @android.webkit.JavascriptInterface
    public String invoke(String methodName, String argumentsJson) {
        try {
            JSONArray arguments = new JSONArray(argumentsJson);
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(methodName) && types.length == arguments.length()
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    Object result = method.invoke(target, toArguments(types, arguments));
                    return new JSONArray().put(JSONObject.wrap(result)).toString();
                }
            }
            Log.w(TAG, "no method " + methodName + " with " + arguments.length() + " arguments");
        } catch (Exception e) {
            Log.w(TAG, "call of " + methodName + " failed", e);
        }
        return "[null]";
    }

    private static Object[] toArguments(Class<?>[] types, JSONArray arguments) throws JSONException {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == boolean.class || type == Boolean.class) {
                values[i] = arguments.optBoolean(i);
            } else if (type == int.class || type == Integer.class) {
                values[i] = arguments.optInt(i);
            } else if (type == long.class || type == Long.class) {
                values[i] = arguments.optLong(i);
            } else if (type == double.class || type == Double.class) {
                values[i] = arguments.optDouble(i);
            } else if (type == float.class || type == Float.class) {
                values[i] = (float) arguments.optDouble(i);
            } else if (arguments.isNull(i)) {
                values[i] = null;
            } else if (type == String.class) {
                values[i] = String.valueOf(arguments.get(i));
            } else {
                values[i] = arguments.get(i);
            }
        }
        return values;
    }
}
