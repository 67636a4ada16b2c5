/*
 * A base for fragments whose host must be an AlarmSetActivity; any other host throws
 * ClassCastException at the casts. On attach it registers a save listener on the activity that
 * calls the subclass's handlerSendMessage. On create it copies the activity's handler so
 * subclasses can post to it.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dravevo.ui.activity.AlarmSetActivity;

public abstract class BaseFragment extends Fragment {
    public Handler handler = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((AlarmSetActivity) activity).setOnInfomationSaveListener(new AlarmSetActivity.OnInfomationSaveListener() {
            @Override
            public void onInfomationSave() {
                handlerSendMessage();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after onAttach.
        handler = ((AlarmSetActivity) getActivity()).handler;
    }

    /**
     * 信息保存时，调用这个方法去发送相关消息
     */
    abstract void handlerSendMessage();
}
