/*
 * Hosts CustomerFragment for a given UserInfo and adds a version row and a developer row. The
 * UserInfo arrives in the intent through SettingsIntentBuilder and is passed on to the fragment,
 * AboutActivity and DeveloperActivity. The developer row's visibility starts from the "isDebug"
 * preference and is updated from AboutActivity's result, so the request code used in onClick must
 * match the one checked in onActivityResult.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.fragment.CustomerFragment;
import com.dravevo.utils.BaseUtil;

/**
 * Settings of a user with contacts: hosts CustomerFragment, plus the version row that opens
 * AboutActivity and the developer row, shown while developer mode is on.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared by SettingsIntentBuilder and onCreate.
     */
    private static final String EXTRA_USER_INFO = "com.dravevo.enterplorer.user.info";

    private UserInfo mUserInfo;
    private View mDeveloperRow;

    /**
     * Without setUserInfo the activity reads a null UserInfo and passes null on.
     */
    public static class SettingsIntentBuilder extends BaseIntentBuilder {

        public SettingsIntentBuilder(Context context) {
            super(context);
        }

        public SettingsIntentBuilder setUserInfo(UserInfo userInfo) {
            getIntent().putExtra(EXTRA_USER_INFO, userInfo);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return SettingsActivity.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_settings);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);

        // The fragment brings its own title bar.
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.et_title_bar);
        mTitleBar.setVisibility(View.GONE);

        TextView versionTv = (TextView) findViewById(R.id.tv_settings_version);
        // The version text comes from a formatted string resource filled with
        // BaseUtil.getVersionName.
        versionTv.setText(getString(R.string.settings_version, BaseUtil.getVersionName()));
        findViewById(R.id.rl_settings_version).setOnClickListener(this);
        mDeveloperRow = findViewById(R.id.rl_settings_developer);
        mDeveloperRow.setOnClickListener(this);
        // Uses the stored "isDebug" flag, which is false when it was never set.
        showDeveloperRow(YspPreferences.getInstance().getSharedPreferences().getBoolean("isDebug", false));

        // Only on first creation; after a recreation the fragment manager restores the fragment,
        // and it must not be replaced by a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_settings,
                    CustomerFragment.newInstances("设置", mUserInfo), CustomerFragment.class.getName()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_settings_version:
                // Started for a result with CustomerFragment.REQUEST_CODE, the same code
                // onActivityResult checks.
                startActivityForResult(new AboutActivity.AboutActivityIntentBuilder(this)
                        .setUserInfo(mUserInfo).getIntent(), CustomerFragment.REQUEST_CODE);
                break;
            case R.id.rl_settings_developer:
                startActivity(new DeveloperActivity.DeveloperIntentBuilder(this).setUserInfo(mUserInfo).getIntent());
                break;
        }
    }

    private void showDeveloperRow(boolean isDebug) {
        mDeveloperRow.setVisibility(isDebug ? View.VISIBLE : View.GONE);
    }

    /**
     * AboutActivity answers six quick taps on its logo with the new developer-mode state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, AboutActivity.RESULT_CODE and a non-null intent must all match; a missing
        // extra hides the row.
        if (requestCode == CustomerFragment.REQUEST_CODE && resultCode == AboutActivity.RESULT_CODE && data != null) {
            showDeveloperRow(data.getBooleanExtra(AboutActivity.EXTRA_RESULT_DATA, false));
        }
    }
}
