/*
 * Checked exception type for user authentication failures in the XCloudException hierarchy; each
 * of the four constructors passes its arguments directly to the matching superclass constructor.
 */
package com.dravevo.common.exception;

import com.dravevo.core.common.XCloudException;

public class UserAuthException extends XCloudException {
    public UserAuthException() {
        super();
    }

    public UserAuthException(String detailMessage) {
        super(detailMessage);
    }

    public UserAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserAuthException(Throwable throwable) {
        super(throwable);
    }
}
