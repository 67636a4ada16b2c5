// Stand-in for the WPS Office document service's cn.wps.moffice.service.doc.Document, a document
// opened in WPS. The service is not here, so this keeps the document's editing state itself:
// revision mode, protection (lifted only with the password it was set with), finger ink, and
// whether it was saved or closed.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public class Document {
    private boolean revisionMode;
    private String protectPassword;
    private boolean inkFinger;
    private boolean saved;
    private boolean closed;

    public void save(boolean saveAs) throws RemoteException {
        saved = true;
    }

    public boolean isInRevisionMode() throws RemoteException {
        return revisionMode;
    }

    public void enterReviseMode() throws RemoteException {
        revisionMode = true;
    }

    public void exitReviseMode() throws RemoteException {
        revisionMode = false;
    }

    public boolean isProtectOn() throws RemoteException {
        return null != protectPassword;
    }

    public void protect(String password, int protectType, boolean enforce) throws RemoteException {
        protectPassword = password;
    }

    public void unprotect(String password) throws RemoteException {
        if (null != protectPassword && protectPassword.equals(password)) {
            protectPassword = null;
        }
    }

    public void toggleInkFinger() throws RemoteException {
        inkFinger = !inkFinger;
    }

    public void close() throws RemoteException {
        closed = true;
    }
}
