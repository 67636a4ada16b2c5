/*
 * Lets the user set a new password: the confirm button validates both inputs, sends the change to
 * the server and stores the result locally. The click handler checks in order for an empty field,
 * the password format, a match between the two fields and a difference from the stored password,
 * and shows a toast for the first check that fails. Only when all pass does it call modifyPassword
 * with the stored uuid and a ResetSubscriber. That subscriber shows a wait dialog while the
 * request runs, and on status 1 it stores the new password encrypted and closes the screen.
 */
package com.dravevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.app.utils.StringUtilSub;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class ModifyPasswordActivity extends BaseActivity {
    @Bind(R.id.enter_title_bar)
    protected EnterplorerTitleBar mTitleBar;
    @Bind(R.id.reset_pass_ok)
    protected YspButton mConfirmButton;
    @Bind(R.id.et_first_line_new_pas)
    protected EditText mNewPassword;
    @Bind(R.id.et_confirm_line_new_pas)
    protected EditText mNewConfirmPassword;

    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);

        mPreferences = YspPreferences.getInstance().getSharedPreferences();

        mTitleBar.setTitle("修改密码");
        mConfirmButton.setBtnText("确定");
        mConfirmButton.setTopTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields first go through BaseUtil.replaceBlank, and every later check,
                // comparison and the request use those results rather than the raw text.
                final String newPassword = BaseUtil.replaceBlank(mNewPassword.getText().toString());
                final String confirmPassword = BaseUtil.replaceBlank(mNewConfirmPassword.getText().toString());

                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showToast("密码不能为空");
                } else {
                    if (!StringUtilSub.isPassword(newPassword)) {
                        ToastUtils.showToast("密码必须是6-16位字母数字组合");
                    } else {
                        if (!newPassword.equals(confirmPassword)) {
                            ToastUtils.showToast("两次密码不一致");
                        } else {
                            // The stored password is decrypted with the uuid only to reject a new
                            // password that equals the current one.
                            String srcPassword = EncUtils.decrypt(mPreferences.getString("uuid", ""), mPreferences.getString("password", ""));
                            if (newPassword.equals(srcPassword)) {
                                ToastUtils.showToast("新密码与旧密码相同，无需重复修改");
                            } else {
                                String uuid = mPreferences.getString("uuid", "");
                                HttpMethods.getInstance().modifyPassword(uuid, newPassword, new ResetSubscriber(ModifyPasswordActivity.this, newPassword));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the single modifyPassword response. It keeps the activity as a Context so that on
     * success it can hide the keyboard and finish that activity.
     */
    private static class ResetSubscriber extends BaseSubscriberAdapter<JSONObject> {
        private Context context;
        private String password;
        private WaitDialog waitDialog;

        public ResetSubscriber(Context context, String password) {
            this.context = context;
            this.password = password;

            waitDialog = new WaitDialog(context);
            waitDialog.setMessage("请稍后...");
        }

        @Override
        public void onSubscribe(Subscription s) {
            // The wait dialog opens when the subscription starts, and both onNext and onError
            // dismiss it.
            waitDialog.show();
            super.onSubscribe(s);
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            waitDialog.dismiss();
            // A missing status counts as 0, so only an explicit status of 1 is success. For
            // example, {"status":0,"message":"x"} shows an alert reading x and leaves the screen
            // open.
            int status = jsonObject.optInt("status", 0);
            String message = jsonObject.optString("message", "");

            if (1 == status) {
                SharedPreferences mPreferences = YspPreferences.getInstance().getSharedPreferences();
                // Clears the reset flag and replaces the stored password with the new one,
                // encrypted under the same uuid. A later click's decrypt step then compares
                // against this new value.
                YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("passwordresetstate", false).putString("password", EncUtils.encrypt(mPreferences.getString("uuid", ""), password.getBytes())).apply();

                if (TextUtils.isEmpty(message)) message = "密码修改成功";
                ToastUtils.showToast(message);

                BaseUtil.hideKeyBoard(context);
                ((Activity) context).finish();
            } else {
                DialogHelper.getAlertDialogCancelable(context, message, null).show();
            }
        }

        /**
         * On failure the screen stays open so the user can try again; only the toast and keyboard
         * hiding happen.
         */
        @Override
        public void onError(String errorMessage) {
            waitDialog.dismiss();
            ToastUtils.showToast(errorMessage);
            BaseUtil.hideKeyBoard(context);
        }
    }
}
