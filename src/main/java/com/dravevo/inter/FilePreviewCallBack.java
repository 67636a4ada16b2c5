/*
 * Callback giving the path of a successfully converted preview file, or asking for the VPN to be
 * reopened.
 */
package com.dravevo.inter;

public interface FilePreviewCallBack {
    void convertSuccess(String filePath);
    void reOpenVPN();
}
