// Stand-in for the sea_monster network library used by the RongCloud demo code: the failure
// handed to ApiCallback.onFailure.
package com.sea_monster.exception;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
