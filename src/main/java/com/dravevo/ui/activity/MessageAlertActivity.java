/*
 * Shows the message-alert settings screen: it fills rows of a container from an enum and ties a
 * switch to a stored boolean. onCreate inflates the layout, binds the views and labels each row.
 * It then reads the flag message_alert_enable from the shared preferences, defaulting to true, and
 * writes each later toggle back with apply.
 */
package com.dravevo.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.utils.BaseUtil;

public class MessageAlertActivity extends BaseActivity {
    @Bind(R.id.enter_title_bar)
    EnterplorerTitleBar mTitleBar;
    @Bind(R.id.ll_message_alert_container)
    LinearLayout mContainer;
    @Bind(R.id.sb_message_alert)
    SwitchButton mMessageAlertSwitch;

    private SharedPreferences mPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_alert);
        ButterKnife.bind(this);
        mTitleBar.setTitle("消息提醒设置");

        Items[] items = Items.values();

        for (int i = 0; i < items.length; i++) {
            // Child 0 of the container is skipped, so enum entry i labels child i + 1. Each such
            // child must hold both tv_item_content and iv_right_indicator; otherwise findViewById
            // returns null and the next call throws.
            View view = mContainer.getChildAt(i + 1);
            TextView textView = (TextView) view.findViewById(R.id.tv_item_content);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_right_indicator);
            textView.setText(items[i].name);
            imageView.setVisibility(items[i].visibility);
        }

        // 设置消息的状态
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mMessageAlertSwitch.setBackColor(BaseUtil.getCurrentSwitchButtonColor(this));
        // The stored state is set before the listener is attached, so loading it does not trigger
        // a write back to preferences.
        mMessageAlertSwitch.setCheckedImmediately(mPreferences.getBoolean("message_alert_enable", true));
        mMessageAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.edit().putBoolean("message_alert_enable", isChecked).apply();
            }
        });
    }

    /**
     * Each constant gives one row's label and the visibility of that row's right-hand arrow. Its
     * ordinal picks the row, so the order here must match the order of the layout's children.
     */
    private enum Items {
        MESSAGE_ALERT_ENABLE("接受新消息通知", View.GONE);

        Items(String name, int visibility) {
            this.name = name;
            this.visibility = visibility;
        }

        private String name;
        private int visibility;
    }
}
