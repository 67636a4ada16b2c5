/*
 * Callback that receives an automatic login result: a MainExtraBean on success, or a code and
 * message on failure.
 */
package com.dravevo.inter;

import com.dravevo.model.MainExtraBean;

public interface LoginHandlerCallBack {
    public abstract void autoLoginSuccess(MainExtraBean bean);
    public abstract void autoLoginFailure(int code, String msg);
}
