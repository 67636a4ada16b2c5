/*
 * Checks the new password, then posts it with the uuid to "/v2/changepwd" through the base class's
 * network helper. The base class supplies the next button, the dialog, the toasts and the network
 * call. This class adds the layout, the validation and the two network callbacks. The response's
 * status field decides the outcome: 1 finishes with result 1, and anything else shows the server's
 * message.
 */
package com.dravevo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dravevo.enterplorer.R;
import com.dravevo.utils.BaseUtil;

import io.rong.app.utils.StringUtilSub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of password recovery: the user sets a new password for the uuid found in the first
 * step. Result code 1 tells the earlier steps that the flow is finished.
 */
public class SetNewPasswardActivity extends FindPaasswardBaseActivity {
    private View view = null;
    private EditText newPassword, confirmPassword;
    private String uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.set_new_password, null);
        newPassword = (EditText) view.findViewById(R.id.et_new_password);
        confirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        // The button starts disabled at 60% opacity; only the new-password field gets an
        // EditTextWatcher.
        next.setBtnText("完成");
        next.setAlpha(0.6f);
        next.setEnabled(false);
        newPassword.addTextChangedListener(new EditTextWatcher(newPassword));
        super.addContentView(view);
        super.setFindPassStatusColor(3);
        // The uuid comes from the previous step's intent; if the extra is missing it is null and
        // is sent as such.
        uuid = getIntent().getStringExtra("uuid");
    }

    @Override
    public void nextClickListener() {
        // Both values pass through BaseUtil.replaceBlank before the checks, and the checked value
        // is the one sent.
        String password = BaseUtil.replaceBlank(newPassword.getText().toString());
        String confirm = BaseUtil.replaceBlank(confirmPassword.getText().toString());
        // Checks run in order: empty, then format, then match. The first failure shows its toast,
        // and nothing is sent.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            super.showToast("密码不能为空");
        } else if (!StringUtilSub.isPassword(password)) {
            super.showToast("密码必须是6-16位字母数字组合");
        } else if (!password.equals(confirm)) {
            super.showToast("两次密码不一致");
        } else {
            super.showDialog("正在提交，请稍等。。。");
            Map<String, String> map = new HashMap<>();
            map.put("uuid", uuid);
            map.put("password", password);
            super.network("/v2/changepwd", map);
        }
    }

    @Override
    public void onNetworkSuccess(JSONObject jsonObject, String msg) {
        super.hideDialog();
        // A missing status counts as 0, which is failure; the server's "message" is shown then, or
        // a fixed text when it has none.
        if (jsonObject.optInt("status", 0) == 1) {
            super.showToast("密码设置成功，请重新登录");
            setResult(1);
            finish();
        } else {
            super.showToast(jsonObject.optString("message", "密码设置失败"));
        }
    }

    @Override
    public void onNetworkFailure(String errorMsg) {
        super.hideDialog();
        super.showToast(errorMsg);
    }
}
