/*
 * Shows two cyclic wheels inside the fragment's content layout and reports each settled selection.
 * One wheel picks an amount (1, 5 or 10) and the other a unit (minute, hour or day). onCreateView
 * builds both wheels through getDataPick. Whenever either wheel stops scrolling, the shared
 * listener calls handlerSendMessage, which reads both current indexes and posts their strings to
 * the handler inherited from BaseFragment.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravevo.enterplorer.R;
import com.dravevo.ui.view.wheelview.OnWheelScrollListener;
import com.dravevo.ui.view.wheelview.WheelView;
import com.dravevo.ui.view.wheelview.adapter.ArrayWheelAdapter;

import java.util.Calendar;

public class ForwardFragment extends BaseFragment {

    private LinearLayout content;
    private WheelView time;
    private WheelView timeType;
    /**
     * Wheel positions are indexes into these arrays, and handlerSendMessage looks up the chosen
     * strings by the same index, so the adapters and the sent message agree only while the arrays
     * keep their order.
     */
    String[] timeArray = {"1", "5", "10"};
    String[] timeTypeArray = {"分钟", "小时", "天"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time, container, false);
        content = (LinearLayout) view.findViewById(R.id.content);
        View dataPickView = getDataPick();
        content.addView(dataPickView);
        return view;
    }
    /**
     * 控件：时间选择器
     */
    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        int tempYear = norYear + 5;

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.forward_time_item, null);

        time = (WheelView) view.findViewById(com.dravevo.core.R.id.time);
        ArrayWheelAdapter arrayWheelAdapter1 = new ArrayWheelAdapter(getActivity(), timeArray);
        time.setViewAdapter(arrayWheelAdapter1);
        time.setCyclic(true);
        time.addScrollingListener(scrollListener);

        timeType = (WheelView) view.findViewById(R.id.timeType);
        ArrayWheelAdapter arrayWheelAdapter2 = new ArrayWheelAdapter(getActivity(), timeTypeArray);
        timeType.setViewAdapter(arrayWheelAdapter2);
        timeType.setCyclic(true);
        timeType.addScrollingListener(scrollListener);

        time.setVisibleItems(5); //条个数
        timeType.setVisibleItems(5); //条个数
        // Index 1 preselects "5" and the hour unit, so the picker reads five hours before any
        // scroll.
        time.setCurrentItem(1);
        timeType.setCurrentItem(1);
        return view;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            Log.e("结果时间", "大小:" + time.getCurrentItem() + "   单位:" + timeType.getCurrentItem());
            handlerSendMessage();
        }
    };
    /**
     * 当滑动出现结果的时候发送到handler
     */
    void handlerSendMessage(){
        Message message = new Message();
        // Receivers tell this message apart by what == 1. For example, amount index 2 and unit
        // index 0 put "10" under "time" and the minute unit under "timeType".
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("time", timeArray[time.getCurrentItem()]);
        bundle.putString("timeType", timeTypeArray[timeType.getCurrentItem()]);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
