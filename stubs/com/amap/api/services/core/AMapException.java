// Stand-in for the AMap search SDK's com.amap.api.services.core.AMapException: an error carrying
// the message for an AMap result code.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
