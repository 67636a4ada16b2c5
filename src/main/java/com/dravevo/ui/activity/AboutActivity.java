/*
 * Shows the About screen: the app version in the logo view and one row per Item under the
 * container. Tapping a row opens a detail page for the text entries or starts an update check.
 * Tapping the logo six times within 1.5 seconds toggles a persisted debug flag, reconfigures
 * logging and finishes with RESULT_CODE and the new flag. The user info for the update check
 * arrives as an intent extra set through AboutActivityIntentBuilder.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.UpdateManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.BaseUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.title_bar)
    protected EnterplorerTitleBar mTitleBar;
    @Bind(R.id.tv_enterplorer_logo)
    protected TextView mLogo;
    @Bind(R.id.ll_about_container)
    protected LinearLayout mParentContainer;

    /**
     * Declaration order is the row order, because onCreate assigns values() to the container's
     * children from index 2 on. UPDATE has no URL because it starts an in-app check instead of
     * opening a detail page.
     */
    private enum Item {
        UPDATE("检查新版本", ""),
        FUNCTION("功能介绍", "https://docs.vendor.example/feature_android.html"),
        SERVICE_PROTOCOL("服务协议", "https://docs.vendor.example/protocal.html"),
        POLICY("隐私政策", "https://docs.vendor.example/privacy.html");
        private String name;
        private String url;

        private Item(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    private UserInfo mUserInfo;

    public final static class AboutActivityIntentBuilder extends BaseIntentBuilder {
        public AboutActivityIntentBuilder(Context context) {
            super(context);
        }

        /**
         * Uses the same extra key that onCreate reads, so the caller's user info reaches the
         * update check.
         */
        public AboutActivityIntentBuilder setUserInfo(UserInfo info) {
            getIntent().putExtra("com.dravevo.enterplorer.user.info", info);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return AboutActivity.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        mTitleBar.setTitle(getString(R.string.about_info));
        String version = BaseUtil.getVersionName();
        mLogo.setText(version);
        setDebugMode();
        Item[] items = Item.values();
        // Skips the first two children. With six children, rows 2 to 5 get items 0 to 3, and each
        // row's tag carries its Item for onClick.
        for (int i = 0; i < mParentContainer.getChildCount() - 2; i++) {
            View container = mParentContainer.getChildAt(i + 2);
            TextView tv = (TextView) container.findViewById(R.id.tv_item_content);
            tv.setText(items[i].name);
            container.setTag(items[i]);
            container.setOnClickListener(this);
        }
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("com.dravevo.enterplorer.user.info");
    }

    private boolean isDebug;

    private void setDebugMode() {
        isDebug = YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false);
        this.mLogo.setOnClickListener(new View.OnClickListener() {
            // Holds the last six tap times, oldest first; a zero marks a slot not yet filled.
            long[] mHints = new long[6];
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onClick(View v) {
                // Shifts the window left and stores the newest tap last, so mHints[0] is the tap
                // five taps earlier. Taps at 1000, 1200, ... 2000 ms leave 1000 there, and 2000 -
                // 1000 = 1000 is within 1500, so the flag toggles.
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                SharedPreferences defaultSharedPreferences = YspPreferences.getInstance().getSharedPreferences();
                if (mHints[0] != 0 && (SystemClock.uptimeMillis() - mHints[0] <= 1500)) {
                    if (isDebug) {
                        isDebug  = false;
                        YspLogUtils.config(false,false);
                        Toast.makeText(AboutActivity.this, "关闭开发者模式", Toast.LENGTH_SHORT).show();
                        // Tells the calling activity the new debug state under EXTRA_RESULT_DATA.
                        setResult(RESULT_CODE, new Intent().putExtra(EXTRA_RESULT_DATA, false));
                        AboutActivity.this.finish();
                    } else {
                        isDebug = true;
                        YspLogUtils.config(true,true);
                        Toast.makeText(AboutActivity.this, "开启开发者模式", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CODE, new Intent().putExtra(EXTRA_RESULT_DATA, true));
                        AboutActivity.this.finish();
                    }
                    // finish() only schedules the close, so this still runs. commit writes the
                    // flag synchronously, and clearing the window means the next toggle needs six
                    // fresh taps.
                    defaultSharedPreferences.edit().putBoolean("isDebug", isDebug).commit();
                    for (int i = 0; i < mHints.length; i++) {
                        mHints[i] = 0;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the rows register this listener, and each row got its Item tag in onCreate.
        Item item = (Item) v.getTag();
        switch (item) {
            case FUNCTION:
            case SERVICE_PROTOCOL:
            case POLICY:
                startActivity(AboutDetailActivity.getHandlerIntent(this, item.name, item.url));
                break;
            case UPDATE:
                //检查更新
                UpdateManager updateManager = new UpdateManager(this,true);
                // Uses the user info passed in the launch intent.
                updateManager.checkUpdate(mUserInfo.getCompanyId());
                break;
        }
    }

    /**
     * The caller reads the developer-mode result from this activity with this result code and
     * extra key.
     */
    public static final int RESULT_CODE            = 0xF31B;
    public static final String EXTRA_RESULT_DATA   = "developer.result.data";
}
