/*
 * Handles JSON replies whose status field decides the outcome: 1 passes the data object to
 * onSuccess, while any other status or a stream error reaches onFailure.
 */
package com.dravevo.base;

import org.json.JSONObject;

public class EnterBaseSubscriber extends BaseSubscriberAdapter<JSONObject>{

    @Override
    public void onNext(JSONObject jsonObject) {
        // A missing status defaults to 0, so the reply counts as a failure and its message, or a
        // fallback text, is reported.
        int status = jsonObject.optInt("status",0);
        switch (status){
            case 0:
                String message = jsonObject.optString("message","未知服务器错误，请联系管理员");
                onFailure(message);
                break;
            case 1:
                JSONObject data = jsonObject.optJSONObject("data");
                onSuccess(data);
                break;
            default:
                onFailure("接口返回未知错误状态，请联系管理员");
                break;
        }
    }

    @Override
    public void onError(String errorMessage) {
        onFailure(errorMessage);
    }



    public void onSuccess(JSONObject data) {

    }

    public void onFailure(String message) {

    }


}
