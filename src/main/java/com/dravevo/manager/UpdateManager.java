/*
 * Checks the server for a newer app version and drives the update dialogs. checkUpdate optionally
 * shows a wait dialog, fetches update JSON through HttpMethods and parses it into mUpdate;
 * onFinishCheck then compares versions and shows the update prompt, a latest-version notice, or on
 * failure an error message. isShow controls the wait, latest and failure dialogs, while
 * isHomeCheck lets a version the user chose to ignore be skipped. Choosing update starts
 * DownloadAppService with the version name and download URL as extras.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.model.Update;
import com.dravevo.parser.UpdateParser;
import com.dravevo.service.DownloadAppService;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 更新操作类
 */
public class UpdateManager {

    /**
     * Intent extra keys used when starting DownloadAppService.
     */
    public static final String EXTRA_DOWNLOAD_URL = "APK_DOWNLOAD_URL";
    public static final String EXTRA_DOWNLOAD_APP_VERSION_NAME = "VERSION_NAME";

    /**
     * Preference key holding the version the user ticked to ignore; an empty string means none.
     */
    private static final String PARAM_IGNORE_UPDATE = "ignore_update_version_name";

    private Context mContext;
    private Update mUpdate;
    /**
     * When false, the wait, latest-version and failure dialogs are not shown; the update prompt
     * still is.
     */
    private boolean isShow = false;
    /**
     * When true, a version matching the stored ignore value produces no prompt.
     */
    private boolean isHomeCheck = false;
    private WaitDialog waitDialog;

    public UpdateManager(Context context, boolean isShow) {
        mContext = context;
        this.isShow = isShow;
    }

    /**
     * Each response replaces mUpdate, which haveNew and the dialogs read afterwards.
     */
    private void parseUpdate(JSONObject response) {
        UpdateParser updateParser = new UpdateParser();
        updateParser.parseContent(response);
        mUpdate = updateParser.getUpdate();
    }

    public UpdateManager(Context context, boolean isShow, boolean isHomeCheck) {
        this(context, isShow);
        this.isHomeCheck = isHomeCheck;

    }

    /**
     * Compares dot-separated numeric parts left to right and decides at the first difference; e.g.
     * installed 2.3.1 vs server 2.4.0 differs at index 1 (3 vs 4), giving true. Equal versions,
     * different part counts (2.3 vs 2.3.1), an empty version, or a null or disabled update give
     * false; a non-numeric part throws NumberFormatException.
     */
    public boolean haveNew() {
        if (mUpdate != null && mUpdate.isEnableUpdate()) {
            String versionName = BaseUtil.getVersionName().trim();
            String updateVersion = mUpdate.getVersionName().trim();
            if (!TextUtils.isEmpty(updateVersion) && !TextUtils.isEmpty(versionName)) {
                String[] split = versionName.split("\\.");
                String[] update = updateVersion.split("\\.");
                if (split.length == update.length) {
                    for (int i = 0; i < split.length; i++) {
                        int s = Integer.parseInt(split[i]);
                        int u = Integer.parseInt(update[i]);
                        if (s != u) {
                            // Same as u > s: true only when the server's part is higher.
                            return !(u <= s);
                        }
                    }
                }
            }
        }
        return false;
    }

    public void checkUpdate(String companyID) {
        if (isShow) {
            showCheckDialog();
        }
        // Both callbacks hide the wait dialog; hideCheckDialog does nothing if it was never
        // created.
        HttpMethods.getInstance().checkUpdate(companyID, new EnterBaseSubscriber() {
            @Override
            public void onSuccess(JSONObject response) {
                hideCheckDialog();
                parseUpdate(response);
                onFinishCheck();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideCheckDialog();
                if (isShow) {
                    showFailureDialog(errorMsg);
                }
            }
        });
    }

    private void onFinishCheck() {
        if (haveNew()) {
            String ignoreVersion = YspPreferences.getInstance().getSharedPreferences().getString(PARAM_IGNORE_UPDATE, "");
            // The ignore setting is honoured only for home checks; a manual check always shows the
            // prompt.
            if (isHomeCheck && !TextUtils.isEmpty(ignoreVersion) && ignoreVersion.equals(mUpdate.getVersionName())) {
                return;
            }
            showUpdateInfo();
        } else {
            if (isShow) {
                showLatestDialog();
            }
        }
    }

    private void showCheckDialog() {
        // Created once and reused on later checks by this instance.
        if (waitDialog == null) {
            waitDialog = DialogHelper.getWaitDialog(mContext, "正在获取新版本信息...");
        }
        waitDialog.show();
    }

    private void hideCheckDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void showUpdateInfo() {
        if (mUpdate != null) {
            final SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();
            final CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);
            dialog.setTitle("发现新版本");
            String content = "是否更新到Enterplorer_" + mUpdate.getVersionName();
            View contentView = View.inflate(mContext, R.layout.dialog_update_content, null);
            TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
            tv_content.setText(Html.fromHtml(content));

            final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cb_ignore);
            String ignoreVersion = sp.getString(PARAM_IGNORE_UPDATE, "");
            // Pre-checked when this exact version is already ignored.
            checkBox.setChecked(!TextUtils.isEmpty(ignoreVersion) && ignoreVersion.equals(mUpdate.getVersionName()));

            View btnCancel = contentView.findViewById(R.id.btn_cancel);
            View btnUpdate = contentView.findViewById(R.id.btn_update);
            btnUpdate.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
            dialog.setContent(contentView);
            dialog.hideAllButton();
            // Every dismissal rewrites the ignore key: the version when ticked, otherwise an empty
            // string, so unticking clears an earlier ignore.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String value = "";
                    if (checkBox.isChecked()) {
                        value = mUpdate.getVersionName();
                    }
                    sp.edit().putString(PARAM_IGNORE_UPDATE, value).apply();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloading starts only when external storage is mounted and both the
                    // version name and the URL are present.
                    if (Environment
                            .getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        if (!TextUtils.isEmpty(mUpdate.getVersionName()) && !TextUtils.isEmpty(mUpdate.getDownloadUrl())) {
                            Intent updateIntent = new Intent(mContext, DownloadAppService.class);
                            updateIntent.putExtra(EXTRA_DOWNLOAD_APP_VERSION_NAME, mUpdate.getVersionName());
                            updateIntent.putExtra(EXTRA_DOWNLOAD_URL, mUpdate.getDownloadUrl());
                            mContext.startService(updateIntent);
                        } else {
                            ToastUtils.showToast("无下载链接或对比版本号，联系管理员");
                        }
                    } else {
                        ToastUtils.showToast("SD卡无效，无法下载更新");
                    }
                    // Dismissing in every branch also runs the listener that saves the ignore
                    // choice.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void showLatestDialog() {
        CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);
        dialog.setTitle("");
        dialog.setMessage("当前已经是最新版本了");
        dialog.hideAllButton();
        dialog.show();
    }

    private void showFailureDialog(String errorMsg) {
        CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);
        dialog.setTitle("");
        // Falls back to a network-error text when the message is empty.
        dialog.setMessage(TextUtils.isEmpty(errorMsg) ? "网络异常，无法获取新版本信息" : errorMsg);
        dialog.hideAllButton();
        dialog.show();
    }
}
