/*
 * Hosts one reminder-settings fragment, chosen by the intent's data URI, inside R.id.de_content.
 * The URI's scheme and first path segment pick the fragment and the title, and the "target" query
 * parameter becomes the fragment tag for date and forward settings. The NotifyInfo from the
 * "notifi" extra is held for fragments through the getter and setter. The title bar's extra button
 * calls whichever save listener a fragment registered. Fragments return values by sending messages
 * to the public handler, which turns them into model objects posted on the EventBus.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.model.DateString;
import com.dravevo.model.ForwardTimeModel;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.fragment.DelayFragment;
import com.dravevo.ui.fragment.DestoryNotifiListFragment;
import com.dravevo.ui.fragment.ForwardFragment;
import com.dravevo.ui.fragment.NotifiContextEditFragment;
import com.dravevo.ui.fragment.RepetitionFragment;
import com.dravevo.ui.fragment.TimeFragment;

import io.rong.eventbus.EventBus;

public class AlarmSetActivity extends BaseActivity implements View.OnClickListener {
    private EnterplorerTitleBar mTitleBar;
    private Intent intent = null;
    private Uri uri = null;
    private Fragment fragment;
    /**
     * The save listener must be registered by the hosted fragment before the title bar's extra
     * button is tapped, because the click calls it without a null check.
     */
    private OnInfomationSaveListener onInfomationSaveListener = null;
    private NotifyInfo notifiInfo = null;
    /**
     * Fragment tag, taken from the "target" query parameter only for DateTime and ForwardTime; it
     * stays empty for the other screens.
     */
    private String tag = "";
    /**
     * These are message codes for handler; only FORWARDTIME and DATETIME are acted on, and
     * REPETITIONTIME falls to the default branch.
     */
    public final static int FORWARDTIME = 1;
    public final static int DATETIME = 2;
    public final static int REPETITIONTIME = 3;


    public interface OnInfomationSaveListener {
        /**
         * 主要处理点击保存时候需要处理的事件
         */
        public void onInfomationSave();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        initView();
    }

    public void initView() {
        initTitleBar();
        // fragment is reset so that only setTitle decides it. An unrecognised or absent URI leaves
        // it null, and nothing is added.
        fragment = null;
        intent = getIntent();
        uri = intent.getData();
        notifiInfo = (NotifyInfo) intent.getSerializableExtra("notifi");
        setTitle(uri);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.de_content, fragment, tag);
            // Adding the first fragment to the back stack makes the stack count 1, which
            // onBackPressed uses to detect the last screen.
            transaction.addToBackStack(null).commitAllowingStateLoss();
        }
    }

    private void initTitleBar() {
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfomationSaveListener.onInfomationSave();
            }
        });

    }

    private void setTitle(Uri uri) {
        if (uri != null) {
            if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("DateTime")) {
                mTitleBar.setTitle("日期设置");
                tag = uri.getQueryParameter("target");
                fragment = new TimeFragment();
            } else if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("ForwardTime")) {
                mTitleBar.setTitle("提前提醒设置");
                tag = uri.getQueryParameter("target");
                fragment = new ForwardFragment();
            } else if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("RepetitionTime")) {
                mTitleBar.setTitle("提醒重复设置");
                fragment = new RepetitionFragment();
            } else if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("DelaySet")) {
                mTitleBar.setTitle("提醒延迟设置");
                fragment = new DelayFragment();
            } else if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("Destory")) {
                mTitleBar.setTitle("历史记录");
                fragment = new DestoryNotifiListFragment();
            } else if (uri.getScheme().equals("Enterplorer") && uri.getPathSegments().get(0).equals("Context")) {
                mTitleBar.setTitle("提醒内容设置");
                fragment = new NotifiContextEditFragment();
            }
        }
    }

    private void initData() {
    }


    @Override
    public void onBackPressed() {
        // With only the initial fragment left, super pops it, and finish() then closes the
        // otherwise empty activity instead of leaving a blank screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            super.onBackPressed();
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnInfomationSaveListener(OnInfomationSaveListener onInfomationSaveListener) {
        this.onInfomationSaveListener = onInfomationSaveListener;
    }

    public NotifyInfo getNotifiInfo() {
        return notifiInfo;
    }

    public void setNotifiInfo(NotifyInfo notifiInfo) {
        this.notifiInfo = notifiInfo;
    }

    /**
     * 主要处理Fragment数据返回
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created the activity, so fragments may send from anywhere
            // and subscribers receive posts from here.
            switch (msg.what) {
                case FORWARDTIME:
                    Bundle bundle = msg.getData();
                    Log.e("FORWARTIME", bundle.getString("time") + "    ******  " + bundle.getString("timeType"));
                    // "time" must be numeric, or parseInt throws. For example, time "15" with its
                    // timeType posts ForwardTimeModel(15, timeType).
                    ForwardTimeModel forwardTimeModel = new ForwardTimeModel(Integer.parseInt(bundle.getString("time")), bundle.getString("timeType"));
                    EventBus.getDefault().post(forwardTimeModel);
                    break;
                case DATETIME:
                    // The parts are joined as given, with no padding, so month "3" and day "7" end
                    // in "-3-7".
                    String dateStr = msg.getData().getString("year") + "-" + msg.getData().getString("month") + "-" + msg.getData().getString("day");
                    Log.e("DATETIME", dateStr);
                    DateString ds = new DateString();
                    ds.setDateString(dateStr);
                    EventBus.getDefault().post(ds);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
