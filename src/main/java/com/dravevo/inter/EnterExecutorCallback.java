/*
 * Listener for a batch of TaskModel jobs, told when it starts and given the tasks on success or
 * failure.
 */
package com.dravevo.inter;

import com.dravevo.model.TaskModel;

import java.util.List;

public interface EnterExecutorCallback {
    public void onStart();
    public void onSuccess(List<TaskModel> list);
    public void onFail(List<TaskModel> list);
}
