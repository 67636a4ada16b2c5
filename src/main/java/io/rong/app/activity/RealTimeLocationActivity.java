/*
 * Turns the intent's int extra into a ConversationType and reads the current real-time location
 * state for that conversation once. It shows that state as one of four fixed texts. The quit
 * button tells the IM client to leave the session and then closes the screen. The state text is
 * not refreshed while the screen is open.
 */
package io.rong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;

/**
 * The real-time location session of one conversation (extras "conversationType", the type's
 * value, and "targetId"): shows its state and lets the user leave it.
 */
public class RealTimeLocationActivity extends BaseActivity {

    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_location);
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("位置共享");

        // A missing extra gives 0, which is passed to setValue unchanged.
        conversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        targetId = getIntent().getStringExtra("targetId");

        TextView statusTv = (TextView) findViewById(R.id.tv_real_time_location_status);
        statusTv.setText(statusText(RongIMClient.getInstance().getRealTimeLocationCurrentState(conversationType, targetId)));
        findViewById(R.id.tv_real_time_location_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen by Back does not call quitRealTimeLocation; only this button
                // does.
                RongIMClient.getInstance().quitRealTimeLocation(conversationType, targetId);
                finish();
            }
        });
    }

    private String statusText(RealTimeLocationConstant.RealTimeLocationStatus status) {
        if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {
            return "正在共享位置";
        } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING) {
            return "等待对方加入位置共享";
        } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
            return "对方邀请你加入位置共享";
        }
        // Every other state, including null, reads as ended.
        return "位置共享已结束";
    }
}
