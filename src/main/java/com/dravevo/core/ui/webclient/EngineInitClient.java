/*
 * Resource client for the engine start-up page: a request whose URL ends in _init.js is answered
 * with the bundled empty asset instead of loading normally. Each navigation is reported to the
 * callback before default handling.
 */
package com.dravevo.core.ui.webclient;

import com.dravevo.core.utils.MimeTypeUtils;

import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public final class EngineInitClient extends BaseWebClient {
    public EngineInitClient(XWalkView view, WebClientCallback listener) {
        super(view, listener);
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        String url = request.getUrl().toString();

        // This is a plain suffix test, so ysp_init.js matches as well; if the asset cannot be
        // opened, the request falls back to default loading.
        if (url.endsWith("_init.js")) {
            String mimeType = MimeTypeUtils.getMimeType(url);
            try {
                return super.createXWalkWebResourceResponse(mimeType, charset, view.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }
        }

        return super.shouldInterceptLoadRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView xWalkView, String url) {

        if (callback != null)
            callback.onUrlVisited(url);

        return super.shouldOverrideUrlLoading(xWalkView, url);
    }

}
