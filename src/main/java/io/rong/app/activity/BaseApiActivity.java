/*
 * Bridges network callbacks to the UI thread. onComplete and onFailure each post a Runnable
 * through runOnUiThread, and that Runnable passes the request and its result or exception to
 * onCallApiSuccess or onCallApiFailure. Subclasses override those two empty hooks and can touch
 * views there directly.
 */
package io.rong.app.activity;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.dravevo.base.BaseActivity;

public class BaseApiActivity extends BaseActivity implements ApiCallback {

    @Override
    public void onComplete(AbstractHttpRequest abstractHttpRequest, final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallApiSuccess(abstractHttpRequest, o);
            }
        });
    }

    @Override
    public void onFailure(AbstractHttpRequest abstractHttpRequest, final BaseException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               onCallApiFailure(abstractHttpRequest, e);
            }
        });
    }

    /**
     * Empty by default; it runs on the main thread, after onComplete has posted it.
     */
    public void onCallApiSuccess(AbstractHttpRequest request, Object obj) {
    }

    public void onCallApiFailure(AbstractHttpRequest request, BaseException e) {
    }

}
