/*
 * Runs one action on a remote Document chosen by the id given at construction: save, toggle
 * revision mode, toggle protection, toggle ink finger, or close. Each RemoteException is printed
 * and swallowed, so callers get no failure signal, and unknown ids do nothing.
 */
package com.dravevo.wps;

import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;

public class FileOperations {

    private Document mDoc;
    private String id;
    public FileOperations(Document doc, String id) {
        this.mDoc = doc;
        this.id = id;
    }

    public void operation() {
        // Switching on a null id throws NullPointerException.
        switch (id) {
            case "menu_id_save":
                try {
                    mDoc.save(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case "menu_id_comment":
                try {
                    // Reads the current revision state first and then switches to the opposite
                    // one.
                    if (mDoc.isInRevisionMode()) {
                        mDoc.exitReviseMode();
                    } else {
                        mDoc.enterReviseMode();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case "menu_id_protect":
                try {
                    if (mDoc.isProtectOn()) {
                        // The same string is passed to protect and unprotect, so each call toggles
                        // protection.
                        mDoc.unprotect("123");
                    } else {
                        mDoc.protect("123", 3, true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case "menu_id_handwrite":
                try {
                    mDoc.toggleInkFinger();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case "menu_id_close":
                try {
                    mDoc.close();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
