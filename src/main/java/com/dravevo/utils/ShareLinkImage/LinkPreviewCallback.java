/*
 * Listener with a no-argument hook and a hook taking a SourceContent result plus an isNull flag.
 */
package com.dravevo.utils.ShareLinkImage;

public interface LinkPreviewCallback {

    void onPre();
    void onPos(final SourceContent result, final boolean isNull);

}
