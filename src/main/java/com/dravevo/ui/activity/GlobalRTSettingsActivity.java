/*
 * Lets the user pin a global runtime version, download it if it is not already installed, and
 * remember it in the shared YspPreferences under "global_runtime_version". onCreate restores the
 * last version, reads the UserInfo passed through GlobalRTSettingsActivityIntentBuilder, and picks
 * the hub base URL. confirmRTVersion validates the entered version and runs an AsyncTask that
 * first checks the local engine directory; if the version is missing, it posts a download request,
 * saves the zip and unpacks it. The result decides what is stored and whether the screen closes,
 * and onDestroy cancels a running download.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.RuntimeInfo;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class GlobalRTSettingsActivity extends BaseActivity {

    private SharedPreferences mPreferences;
    private String mVersion;
    private String mRTDownloadUrl = "";
    /**
     * Intent extra key shared by the intent builder and onCreate.
     */
    private final static String EXTRA_USER_INFO = "EXTRA.USER.INFO";

    private UserInfo mUserInfo;
    @Bind(R.id.et_rt_version)
    protected TextInputEditText etRuntimeVersion;
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_rtsettings);
        ButterKnife.bind(this);

        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        String lastVersion = mPreferences.getString("global_runtime_version", "");
        etRuntimeVersion.setText(lastVersion);

        // Expected to be set through setUserInfo; confirmRTVersion reads its company id.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);

        String companyName = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE).getString("sp_company_host", "");
        boolean useManagerRunTimes = YspPreferences.getInstance().getSharedPreferences().getBoolean("use_manager_runtimes", false);
        mRTDownloadUrl = useManagerRunTimes ? HttpMethods.getInstance().getManagerServer() : TextUtils.isEmpty(companyName) ? "https://hub.vendor.example" : (companyName.startsWith("ysptest-") || companyName.startsWith("www.ysptest-")) ? "https://hubtest.vendor.example" : "https://hub.vendor.example";
    }

    @OnClick(R.id.btn_confirm_rt_version)
    void confirmRTVersion() {
        mVersion = etRuntimeVersion.getText().toString().trim();
        // An empty entry clears the setting and closes the screen without any download.
        if (TextUtils.isEmpty(mVersion)) {
            mPreferences.edit().putString("global_runtime_version", "").apply();
            ToastUtils.showToast("不使用全局运行时");
            finish();
        } else {
            // Only the part before the first '-' must be three dot-separated numbers, so
            // "1.2.3-beta" passes as "1.2.3", while "1.2" and "v1.2.3" are rejected.
            String temp = mVersion;
            int index = temp.indexOf("-");
            if (index != -1) {
                temp = temp.substring(0, index);
            }
            Pattern pattern = Pattern.compile("[\\d]+\\.[\\d]+\\.[\\d]+");
            Matcher available = pattern.matcher(temp);
            if (!available.matches()) {
                ToastUtils.showToast("运行时格式不支持");
                return;
            }

            final String companyId = mUserInfo.getCompanyId();
            // For "1.2.3-beta" the primary version is "1", giving the wildcard "1.+" stored in
            // RuntimeInfo.
            String primaryVersion = mVersion.split("\\.")[0];
            final RuntimeInfo runtimeInfo = new RuntimeInfo(mVersion, primaryVersion + ".+", "", true);
            // Runtimes live under "engine" in the app's files directory, one entry per full
            // version string.
            RTRequestParam rtRequestParam = new RTRequestParam(companyId, mRTDownloadUrl, getFilesDir().getPath() + File.separator + "engine", runtimeInfo);
            final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(GlobalRTSettingsActivity.this, "正在下载运行时:" + mVersion);
            mTask = new AsyncTask<RTRequestParam, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    waitDialog.show();
                }

                @Override
                protected Boolean doInBackground(RTRequestParam[] objects) {
                    boolean configSuccess = false;
                    RTRequestParam requestParam = objects[0];
                    String runtimeVersion = requestParam.runtimeInfo.getRuntimeVersion();
                    String path = requestParam.filePath;
                    // An existing entry for this version counts as success without contacting the
                    // server.
                    File file = new File(path + File.separator + runtimeVersion);
                    if (file.exists()) {
                        configSuccess = true;
                    } else {
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("companyId", requestParam.companyID);
                        builder.add("source", "mobile");
                        builder.add("primaryVersion", requestParam.runtimeInfo.getPrimaryVersion());
                        builder.add("specificVersion", runtimeVersion);
                        Request request = new Request.Builder()
                                .url(requestParam.downloadUrl + "/api/runtime/download")
                                .post(builder.build())
                                .build();
                        try {
                            Response response = EnterClient.getInstances().getHubClient().newCall(request).execute();
                            int code = response.code();
                            // Any status other than 200 leaves configSuccess false. The zip is
                            // deleted after unzipping, whether or not that succeeds, and also
                            // after a failed write, so only the unpacked result stays on disk.
                            if (code == 200) {
                                boolean saveSuccess = FileUtils.writeToFile(path, runtimeVersion + ".zip", response.body().byteStream());
                                File zipFile = new File(path, runtimeVersion + ".zip");
                                if (saveSuccess) {
                                    boolean unZipSuccess = FileUtils.unZipRes(zipFile);
                                    zipFile.delete();
                                    configSuccess = unZipSuccess;
                                } else {
                                    zipFile.delete();
                                }
                            }
                        } catch (IOException e) {
                            // Network and stream errors are logged and reported as failure.
                            e.printStackTrace();
                        }
                    }
                    return configSuccess;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    waitDialog.dismiss();
                    // Success stores the version and failure clears it. The screen only closes on
                    // success, so the user can edit the version and retry.
                    mPreferences.edit().putString("global_runtime_version", aBoolean ? mVersion : "").apply();
                    ToastUtils.showToast(aBoolean ? "运行时配置成功" : "运行时配置失败");
                    if (aBoolean) {
                        finish();
                    }
                }
            }.execute(rtRequestParam);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background thread, and onPostExecute is then not invoked, so
        // no preference is written.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }

    /**
     * Carries everything doInBackground needs as the task's single parameter, so the background
     * code reads no activity fields.
     */
    private static class RTRequestParam {
        String companyID = "";
        String downloadUrl = "";
        String filePath = "";
        RuntimeInfo runtimeInfo;

        private RTRequestParam(String companyID, String downloadUrl, String filePath, RuntimeInfo runtimeInfo) {
            this.companyID = companyID;
            this.downloadUrl = downloadUrl;
            this.filePath = filePath;
            this.runtimeInfo = runtimeInfo;
        }
    }

    /**
     * Builds the launch intent for this activity; setUserInfo attaches the UserInfo that
     * confirmRTVersion relies on.
     */
    public static class GlobalRTSettingsActivityIntentBuilder extends BaseIntentBuilder {

        public GlobalRTSettingsActivityIntentBuilder(Context context) {
            super(context);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return GlobalRTSettingsActivity.class;
        }

        public GlobalRTSettingsActivityIntentBuilder setUserInfo(UserInfo userInfo) {
            getIntent().putExtra(EXTRA_USER_INFO, userInfo);
            return this;
        }
    }
}
