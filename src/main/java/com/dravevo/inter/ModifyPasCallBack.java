/*
 * Callback signalled once the old-password check has finished.
 */
package com.dravevo.inter;

public interface ModifyPasCallBack {
    void oldPasCheckFinished();
}
