/*
 * Developer screen with a switch for the web view mode preference and buttons that upload local
 * log files or open the global RT settings. onCreate binds the views through ButterKnife and reads
 * the UserInfo extra and the preferences, and both button clicks land in OnSubmit. sendMyLog
 * uploads each existing log file as its own request and merges the requests. It closes the wait
 * dialog and shows the result once every request has answered, and onDestroy disposes any upload
 * still running. DeveloperIntentBuilder creates the launching intent carrying the UserInfo that
 * the log names and the settings screen need.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DeveloperActivity extends BaseActivity {

    /**
     * Extra key shared by DeveloperIntentBuilder and onCreate.
     */
    private static final String EXTRA_USER_INFO = "ysp_extra_user_info";

    @Bind(R.id.cb_close_2_web_view)
    protected CheckBox cbClose2WebView;

    private UserInfo mUserInfo;
    private String mCompanyName = "";
    private SharedPreferences mPreferences;
    /**
     * Holds the upload subscription so onDestroy can dispose it and results arriving later are not
     * delivered.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        ButterKnife.bind(this);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
        mCompanyName = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).getString("sp_company_host", "");
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        // Below Lollipop the switch is hidden and the stored mode is never changed from this
        // screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cbClose2WebView.setVisibility(View.GONE);
        } else {
            // The preference is stored inverted: checked means "web_view_mode" is false, and with
            // nothing stored the default true shows the box unchecked.
            boolean isClose = mPreferences.getBoolean("web_view_mode", true);
            cbClose2WebView.setChecked(!isClose);
            cbClose2WebView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPreferences.edit().putBoolean("web_view_mode", !isChecked).apply();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    @OnClick({R.id.btn_send_log, R.id.btn_global_rt_settings})
    protected void OnSubmit(View view) {
        switch (view.getId()) {
            case R.id.btn_send_log:
                sendMyLog();
                break;
            case R.id.btn_global_rt_settings:
                startActivity(new GlobalRTSettingsActivity.GlobalRTSettingsActivityIntentBuilder(this).setUserInfo(mUserInfo).getIntent());
                break;
        }
    }

    private void sendMyLog() {
        // Both logs are looked for under dravevo/log on external storage.
        File p2File = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "dravevo"
                + File.separator + "log"
                + File.separator + "p2.log");
        File p3File = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "dravevo"
                + File.separator + "log"
                + File.separator + "p3.log");
        // Nothing is uploaded unless at least one file exists, and the wait dialog is only shown
        // after this check.
        if (!p2File.exists() && !p3File.exists()) {
            ToastUtils.showToast("没有可用日志...");
            return;
        }
        final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(
                DeveloperActivity.this,
                "正在上传日志...");
        waitDialog.show();
        SimpleDateFormat formatter = new SimpleDateFormat("[yyyy-MM-dd HH-mm-ss] ", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        // Names look like companyHost+tel+[yyyy-MM-dd HH-mm-ss] with the formatter's trailing
        // space, followed by "+p2.log" or "+p3.log"; the differing suffix keeps the two map keys
        // distinct. mUserInfo must be set, or getTel() throws.
        String rootName = mCompanyName + "+" + mUserInfo.getTel() + "+" + time;
        // The part key carries the upload file name for the multipart request
        Map<String, RequestBody> map = new HashMap<>();
        if (p2File.exists()) {
            String fileName = rootName + "+p2.log";
            RequestBody fileBody = RequestBody.create(MediaType.parse("*/*"), p2File);
            map.put("file\"; filename=\"" + fileName + "\"", fileBody);
        }
        if (p3File.exists()) {
            String fileName = rootName + "+p3.log";
            RequestBody p3FileBody = RequestBody.create(MediaType.parse("*/*"), p3File);
            map.put("file\"; filename=\"" + fileName + "\"", p3FileBody);
        }

        // Each file gets a single-entry map and thus its own request, so one or two Flowables are
        // built.
        final List<Flowable<JSONObject>> observables = new ArrayList<>(map.size());
        for (Map.Entry<String, RequestBody> requestBodyEntry : map.entrySet()) {
            Map<String, RequestBody> cMap = new HashMap<>();
            cMap.put(requestBodyEntry.getKey(), requestBodyEntry.getValue());
            Flowable<JSONObject> objectFlowable = HttpMethods.getInstance().getSendLogFlowable(cMap);
            observables.add(objectFlowable);
        }
        // mergeDelayError reads its own copy on the io thread; the success consumer counts down observables.
        mDisposables.add(Flowable.mergeDelayError(new ArrayList<>(observables))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // One entry is removed per response. With two files the first response
                        // only shrinks the list to one; the second empties it, dismisses the
                        // dialog and toasts the status of that last response.
                        if (observables.size() > 0) {
                            observables.remove(0);
                        }
                        if (observables.size() == 0) {
                            waitDialog.dismiss();
                            // A status of 1 means success; otherwise the server's message is
                            // shown, or a fixed fallback text.
                            String msg = jsonObject.optInt("status") == 1 ? "日志上传成功" : jsonObject.optString("message", "上传失败...");
                            ToastUtils.showToast(msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // mergeDelayError holds back an error until the other upload has ended, so
                        // this runs once, after all requests are done.
                        waitDialog.dismiss();
                        ToastUtils.showToast("上传失败:" + throwable.toString());
                    }
                }));
    }

    /**
     * Builds the launch intent; setUserInfo must be called, because sendMyLog and the settings
     * button both read that user.
     */
    public static class DeveloperIntentBuilder extends BaseIntentBuilder {

        public DeveloperIntentBuilder(Context context) {
            super(context);
        }

        public DeveloperIntentBuilder setUserInfo(UserInfo userInfo) {
            getIntent().putExtra(EXTRA_USER_INFO, userInfo);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return DeveloperActivity.class;
        }
    }
}
