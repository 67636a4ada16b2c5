/*
 * A checked exception type with the four usual constructors, each passing its message and cause
 * straight to Exception.
 */
package com.dravevo.core.common;

public class XCloudException extends Exception {

    public XCloudException() {
        super();
    }

    public XCloudException(String detailMessage) {
        super(detailMessage);
    }

    public XCloudException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public XCloudException(Throwable throwable) {
        super(throwable);
    }

}
