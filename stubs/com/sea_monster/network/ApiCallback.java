// Stand-in for the sea_monster network library used by the RongCloud demo code: the result
// callback of a request.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback {

    void onComplete(AbstractHttpRequest request, Object obj);

    void onFailure(AbstractHttpRequest request, BaseException e);
}
