/*
 * Builds JavaScript source strings for the web views to evaluate against the page's window.yspUser
 * object; nothing here runs a script. ask wraps a call whose answer comes back as a boolean, tell
 * wraps a call whose result is dropped, and loadModel builds its argument as JSON and hands it to
 * tell.
 */
package com.dravevo.core.ui.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scripts the web views run to talk to the adapter runtime page. The page answers through
 * handlers it sets on its "yspUser" object, as it does with onMessage; a handler the page has not
 * set is skipped, and a question it cannot answer counts as not handled.
 */
final class RuntimeScripts {

    private RuntimeScripts() {
    }

    /**
     * Evaluates to true only when the page's handler answers true (or "true").
     */
    static String ask(String handler) {
        // String(...) turns both true and "true" into "true"; a missing object or handler, or any
        // other answer, gives false. The handler name is inserted as is.
        return "(function(){var u=window.yspUser;return !!u&&typeof u." + handler + "==='function'&&String(u."
                + handler + "())==='true';})()";
    }

    static String tell(String handler, String arguments) {
        // arguments is pasted between the parentheses as JavaScript source, so it must already be
        // a valid expression; "" makes a call without arguments.
        return "(function(){var u=window.yspUser;if(u&&typeof u." + handler + "==='function'){u." + handler
                + "(" + arguments + ");}})()";
    }

    /**
     * Hands the page the same model the app page gets in its query string and from getModel().
     */
    static String loadModel(String modelUrl, String targetUrl, boolean hasAutoLogin) {
        JSONObject model = new JSONObject();
        try {
            model.put("modelURL", "xcloud2json/" + modelUrl.replace("adapter://", ""));
            model.put("targetURL", targetUrl);
            model.put("hasAutoLogin", hasAutoLogin);
        } catch (JSONException e) {
            // string and boolean values are always accepted
        }
        // JSONObject.toString yields an object literal that is also valid JavaScript.
        return tell("loadModel", model.toString());
    }
}
