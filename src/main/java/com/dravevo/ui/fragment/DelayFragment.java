/*
 * Offers a choice of delay lengths as radio buttons and posts each choice on the event bus as a
 * DelayEventModel. initView tints the buttons with the app color, listens for changes, and
 * preselects the delay carried by the hosting AlarmSetActivity's NotifyInfo.
 */
package com.dravevo.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.model.DelayEventModel;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.activity.AlarmSetActivity;
import com.dravevo.utils.DrawableUtils;

import io.rong.eventbus.EventBus;

public class DelayFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
    private View view;
    private RadioGroup group;
    private NotifyInfo notifiInfo=null;
    private AlarmSetActivity alarmSetActivity=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delay, container, false);
        initView();
        return view;
    }

    public void initView(){
        group=(RadioGroup)view.findViewById(R.id.delay_id);
        // Every child of the group is cast to RadioButton and given a checkbox drawable built from
        // the global color and the on and off images.
        final int count = group.getChildCount();
        for(int i = 0;i<count;i++){
            RadioButton rb = (RadioButton) group.getChildAt(i);
            int color = EnterConfig.getInstance().getGlobalColor();
            Drawable normalDraw = getActivity().getResources().getDrawable(R.drawable.select_off);
            Drawable single = getActivity().getResources().getDrawable(R.drawable.icon_checked_src);
            rb.setButtonDrawable(DrawableUtils.getYspCheckBoxDraw(color,normalDraw, single));
        }
        // Registered before the preselection below, so checking a saved delay also posts its
        // event.
        group.setOnCheckedChangeListener(this);

        /**
         * 获取进入AlarmSetActivity时传入的NotifyInfo参数，如果不为空，则按其中的延时时间选中对应的选项
         */
        alarmSetActivity = (AlarmSetActivity) getActivity();
        notifiInfo = alarmSetActivity.getNotifiInfo();
        if(notifiInfo != null){
            // The delay is stored as text; only 5, 10 and 30 map to a button, so any other value
            // leaves none checked.
            int delayTime = Integer.parseInt(notifiInfo.getDelayTime());
            switch(delayTime){
                case 5:
                    group.check(R.id.five_radio);
                    break;
                case 10:
                    group.check(R.id.ten_radio);
                    break;
                case 30:
                    group.check(R.id.thirty_radio);
                    break;
            }
        }
    }
    @Override
    public void onCheckedChanged (RadioGroup group,int checkedId){
        // Reads the group's current selection and maps each button back to minutes, e.g. ten_radio
        // posts 10.
        switch(group.getCheckedRadioButtonId()){
            case R.id.five_radio:
                sendEventInfo(5);
                break;
            case R.id.ten_radio:
                sendEventInfo(10);
                break;
            case R.id.thirty_radio:
                sendEventInfo(30);
                break;
            default:
                break;
        }
    }
    /**
     * Delivered to whichever subscribers are registered on the default EventBus.
     */
    public void sendEventInfo(int delayTime){
        DelayEventModel delayEventModel = new DelayEventModel();
        delayEventModel.setDelayTime(delayTime);
        EventBus.getDefault().post(delayEventModel);
    }
}
