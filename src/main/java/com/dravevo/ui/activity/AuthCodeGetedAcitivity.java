/*
 * Second step of password recovery: it shows the phone number received from the previous step and
 * verifies a code sent to it. Tapping the get-code button starts a background thread that sends
 * one countdown message per second to mHandler, and at the same time requests a code from the
 * server with the uuid. A successful reply stores the code and the time it arrived in shared
 * preferences. The next button compares the typed code against that stored value and its age
 * before opening SetNewPasswardActivity. A result of 1 from that screen is passed back to this
 * screen's caller.
 */
package com.dravevo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.Globals;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.utils.ScreenShotUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.DrawableUtils;

import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AuthCodeGetedAcitivity extends FindPaasswardBaseActivity implements View.OnClickListener {

    private View view = null;
    private EditText phoneEdit, authCode;
    private TextView getAuth;
    private Drawable drawable;
    /**
     * Countdown start in seconds; the first tick shows 79.
     */
    private static int sTime = 79;
    private Timer timer;
    /**
     * Shared with the worker thread, which decrements it each second; resumeStatus replaces it,
     * and the loop reads the field anew on every tick.
     */
    private AtomicInteger startTime = new AtomicInteger(sTime);
    private boolean authcodeStatus = true;
    private Dialog mDialog = null;
    private String code = "";
    private String uuid = "";
    private Thread myThread = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.auth_code_get, null);
        super.addContentView(view);
        super.setFindPassStatusColor(2);
        sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        editor = sharedPreferences.edit();
        timer = new Timer();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String phone = intent.getBundleExtra("data").getString("phone");
        // Both the phone and uuid come from the bundle extra "data". The uuid is later sent with
        // the code request and forwarded to the next screen.
        uuid = intent.getBundleExtra("data").getString("uuid");
        phoneEdit = (EditText) view.findViewById(R.id.input_phone_nember);
        phoneEdit.setFocusableInTouchMode(false);
        authCode = (EditText) view.findViewById(R.id.auth_code);
        // next comes from the base activity and starts dimmed and disabled.
        next.setAlpha(0.6f);
        next.setEnabled(false);
        authCode.addTextChangedListener(new EditTextWatcher(authCode));
        int color = EnterConfig.getInstance().getGlobalColor();
        // Rounded background with a 3 dp radius in the app's global color, reused by resumeStatus.
        drawable = DrawableUtils.newRadioDrawable(0, BaseUtil.dip2px(this, 3), color, color);
        getAuth = (TextView) view.findViewById(R.id.get_auth_code);
        getAuth.setBackgroundDrawable(drawable);
        getAuth.setOnClickListener(this);
        phoneEdit.setText(phone);
    }

    @Override
    public void onClick(View v) {
        String phoneOrmail = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneOrmail)) {
            getAuth.setAlpha(0.6f);
            getAuth.setClickable(false);
            // The label is reset before the countdown begins overwriting it with seconds.
            getAuth.setText("获取验证码");
            startTiming();
            // The countdown is already running when the request goes out, so a failure must stop
            // both the thread and its queued ticks.
            HttpMethods.getInstance().fetchReCaptcha(uuid, phoneOrmail, new EnterBaseSubscriber() {
                @Override
                public void onSuccess(JSONObject data) {
                    // The code and the current time in milliseconds are saved as strings. commit()
                    // writes synchronously, so nextClickListener sees them at once.
                    code = data.optString("code");
                    Date codeTime = new Date();
                    editor.putString(Globals.AUTHCODETIME,String.valueOf(codeTime.getTime()));
                    editor.putString(Globals.AUTHCODE,code);
                    editor.commit();
                }

                @Override
                public void onFailure(String errorMsg) {
                    AuthCodeGetedAcitivity.super.showToast("获取失败,请重新获取");
                    if (myThread != null) {
                        myThread.interrupt();
                    }
                    // Clearing queued messages stops stale ticks from overwriting the restored
                    // button text.
                    mHandler.removeCallbacksAndMessages(null);
                    resumeStatus();
                }
            });
        } else {
            super.showToast("手机或邮箱不能为空");
        }
    }

    public class myRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Every 1000 ms it sends the current value and then decrements it, giving 79, 78
                // and so on down to 0 and below. It ends only when interrupted.
                while (true) {
                    Thread.sleep(1000);
                    mHandler.sendEmptyMessage(startTime.getAndDecrement());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在点击获取验证码的时候启动倒计时
     */
    public void startTiming() {
        // A new thread starts on each tap, but the button stays unclickable until resumeStatus, so
        // only one countdown runs at a time.
        myThread = new Thread(new myRunnable());
        myThread.start();
    }

    /**
     * 恢复初始状态
     */
    public void resumeStatus() {
        getAuth.setText("获取验证码");
        getAuth.setClickable(true);
        getAuth.setBackgroundDrawable(drawable);
        getAuth.setAlpha(1.0f);
        startTime = new AtomicInteger(sTime);
        code = null;
        // Clears the in-memory code; nextClickListener reads the code from preferences, not from
        // this field.
        authcodeStatus = false;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mas) {
            // msg.what carries the seconds left. At 0, which arrives about 80 seconds after the
            // tap, the thread is interrupted and the button restored.
            int timeStr = mas.what;
            if (timeStr > 0) {
                getAuth.setText(timeStr + "s后重新获取");
            } else if (timeStr <= 0) {
                myThread.interrupt();
                resumeStatus();
            }
        }
    };


    @Override
    public void nextClickListener() {
        code = sharedPreferences.getString(Globals.AUTHCODE,"");
        // When no time has been stored, it defaults to 0. If no code is stored either, the
        // empty-code check below rejects the input.
        long codeTime = Long.parseLong(sharedPreferences.getString(Globals.AUTHCODETIME,"0"));
        long nowTime = new Date().getTime();
        String inputCode = authCode.getText().toString();
        // The typed text must equal the stored code after ScreenShotUtils.makeAuthString, not the
        // raw server code.
        if (!TextUtils.isEmpty(inputCode) && !TextUtils.isEmpty(code) && inputCode.equals(ScreenShotUtils.makeAuthString(code))) {
            // A code is valid for 300000 ms (5 minutes). The absolute value also bounds the age if
            // the clock has moved backwards.
            if (Math.abs(nowTime - codeTime) <= 300000L) {
                Intent intent = new Intent();
                intent.putExtra("uuid",uuid);
                intent.setClass(this, SetNewPasswardActivity.class);
                // Request code 2 is matched in onActivityResult, where result 1 is passed back and
                // this step closes.
                startActivityForResult(intent, 2);
            }else {
                super.showToast(getResources().getString(R.string.auth_code_overtime_message));
            }
        } else {
            if (TextUtils.isEmpty(inputCode)){
                super.showToast(getResources().getString(R.string.auth_code_status_error));
            }else{
                super.showToast(getResources().getString(R.string.auth_code_status_other));
            }
        }
    }

    @Override
    public void onNetworkSuccess(JSONObject jsonObject, String msg) {

    }

    @Override
    public void onNetworkFailure(String errorMsg) {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running when the screen closes.
        if (myThread != null && !myThread.isInterrupted()) {
            myThread.interrupt();
        }
    }
}
