/*
 * Adapts the OkHttp Callback to abstract handlers that also receive a TaskModel fixed at
 * construction, so one handler class can tell which task a request belonged to. OkHttp invokes
 * onFailure or onResponse once per call, and each is forwarded unchanged together with the stored
 * model.
 */
package com.dravevo.inter;

import com.dravevo.model.TaskModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class EnterCallBack implements Callback{
    private TaskModel model;
    public EnterCallBack(TaskModel model){
        this.model = model;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        onFailureHandle(call,e,model);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onResponseHandle(call,response,model);
    }
    public abstract void onFailureHandle(Call call, IOException e, TaskModel model);
    public abstract void onResponseHandle(Call call, Response response, TaskModel model) throws IOException;
}
