/*
 * Builds three wheels for a reminder date, starting from the reminder given by AlarmSetActivity or
 * from today. Year items are offsets from norYear, and month and day items are zero-based. When
 * the year or month wheel stops, initDay rebuilds the day wheel; handlerSendMessage then reports
 * the date as strings. The host activity must be an AlarmSetActivity, because the cast happens
 * while the view is created.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.activity.AlarmSetActivity;
import com.dravevo.ui.view.wheelview.OnWheelScrollListener;
import com.dravevo.ui.view.wheelview.WheelView;
import com.dravevo.ui.view.wheelview.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Date picker of the reminder: year, month and day wheels. When scrolling stops the date goes to
 * AlarmSetActivity's handler as DATETIME, which posts it to the reminder detail page.
 */
public class TimeFragment extends BaseFragment {

    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * First year on the year wheel; the wheel covers this year and the next five.
     */
    private int norYear;
    /**
     * Pads month and day to two digits; 3 becomes "03".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getDataPick(inflater, container);
    }

    /**
     * 控件：日期选择器
     */
    private View getDataPick(LayoutInflater inflater, ViewGroup container) {
        Calendar c = Calendar.getInstance();
        // Taken before the reminder's date is applied, so the year wheel always begins at the
        // current year, even when editing a reminder.
        norYear = c.get(Calendar.YEAR);
        // Starts on the reminder's own date when the detail page passed one, else on today.
        NotifyInfo notifyInfo = ((AlarmSetActivity) getActivity()).getNotifiInfo();
        if (notifyInfo != null) {
            c.setTime(notifyInfo.getSpeechRecognition().getDateTime().getInfactDate());
        }

        View view = inflater.inflate(R.layout.fragment_date_time, container, false);

        year = (WheelView) view.findViewById(R.id.wv_year);
        // Six items, from norYear up to norYear + 5.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getActivity(), norYear, norYear + 5, "%d");
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);
        // Not cyclic, so the year wheel stops at both ends instead of wrapping from the last year
        // back to the first.
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.wv_month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getActivity(), 1, 12, "%02d");
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.wv_day);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // A reminder year before norYear would give a negative index; max clamps it to item 0.
        year.setCurrentItem(Math.max(0, c.get(Calendar.YEAR) - norYear));
        // Calendar.MONTH is zero-based, which matches item 0 showing "01".
        month.setCurrentItem(c.get(Calendar.MONTH));
        // Must come after year and month are positioned, because initDay reads them to size the
        // day wheel, and before the day item is set.
        initDay();
        // DAY_OF_MONTH starts at 1, so the item is one less: the 15th is item 14.
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        return view;
    }

    /**
     * The day wheel holds as many days as the chosen month has.
     */
    private void initDay() {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 keeps the month from rolling over. Otherwise, on the 31st, choosing a
        // 30-day month would move the calendar into the next month.
        calendar.set(norYear + year.getCurrentItem(), month.getCurrentItem(), 1);
        // For February this gives 28 or 29 depending on the year; other months give 30 or 31.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(getActivity(), 1, maxDay, "%02d");
        dayAdapter.setLabel("日");
        day.setViewAdapter(dayAdapter);
        // Keeps the day in range after a month change. Day 31 (item 30) moves to item 29 when the
        // month switches to one with 30 days.
        if (day.getCurrentItem() >= maxDay) {
            day.setCurrentItem(maxDay - 1);
        }
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            // A finished day scroll cannot change the month length, so the day wheel is rebuilt
            // only after year or month scrolls.
            if (wheel != day) {
                initDay();
            }
            // Sent after every stop, even when the value ended up unchanged.
            handlerSendMessage();
        }
    };

    /**
     * 当滑动出现结果的时候发送到handler
     */
    void handlerSendMessage() {
        Message message = new Message();
        message.what = AlarmSetActivity.DATETIME;
        Bundle bundle = new Bundle();
        // All values are strings: the year is norYear plus the item, and month and day are the
        // item plus one, padded by decimalFormat.
        bundle.putString("year", String.valueOf(norYear + year.getCurrentItem()));
        bundle.putString("month", decimalFormat.format(month.getCurrentItem() + 1));
        bundle.putString("day", decimalFormat.format(day.getCurrentItem() + 1));
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
