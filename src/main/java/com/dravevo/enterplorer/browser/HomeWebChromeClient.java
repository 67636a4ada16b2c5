/*
 * Wraps the XWalk UI client for a view without overriding any callback.
 */
package com.dravevo.enterplorer.browser;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class HomeWebChromeClient extends XWalkUIClient {
    public HomeWebChromeClient(XWalkView view) {
        super(view);
    }
}
