package com.dravevo.utils.ShareLinkImage;

/**
 * The preview found for a shared link, handed to LinkPreviewCallback.onPos.
 */
public class SourceContent {
}
