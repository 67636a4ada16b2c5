/*
 * Hosts a CustomerFragment titled 更多 for a given user inside a settings layout. The nested builder
 * puts the UserInfo into the launch intent under a fixed key. onCreate reads it back with the same
 * key, hides the activity's own title bar and places the fragment in fl_settings.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.fragment.CustomerFragment;

public class NoContactsSettingsActivity extends BaseActivity {

    @Bind(R.id.et_title_bar)
    protected EnterplorerTitleBar mTitleBar;

    public static class NoContactsSettingIntentBuilder extends BaseIntentBuilder {

        public NoContactsSettingIntentBuilder(Context context) {
            super(context);
        }

        public NoContactsSettingIntentBuilder setUserInfo(UserInfo userInfo) {
            // This key must stay equal to the one read in onCreate, where the value is read back
            // as a Serializable.
            getIntent().putExtra("com.dravevo.enterplorer.user.info", userInfo);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return NoContactsSettingsActivity.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        UserInfo userInfo = (UserInfo)getIntent().getSerializableExtra("com.dravevo.enterplorer.user.info");

        // 设置导航栏信息
        mTitleBar.setVisibility(View.GONE);
        // replace swaps out whatever fragment is in fl_settings, and the fragment's class name is
        // used as its tag. If the extra was never set, userInfo is null and is passed on as is.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_settings, CustomerFragment.newInstances("更多",userInfo), CustomerFragment.class.getName()).commit();
    }
}
