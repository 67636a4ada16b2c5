/*
 * First step of password recovery: the user types a user name, which is posted to "/v2/verify"
 * together with the company id from the launching intent. A status of 1 returns a uuid, which is
 * passed with the name to the auth-code screen. When that screen returns result code 1 this screen
 * closes too. The base class supplies the next button, dialog, toast and network call, and calls
 * back into nextClickListener and the two network handlers.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dravevo.enterplorer.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameInputActivity extends FindPaasswardBaseActivity {
    private View view = null;
    public static final String EXTRA_COMPANY_ID="mCompanyId";
    private EditText inputName = null;

    /**
     * 用户输入的用户名
     */
    private String phone = null;
    private String mCompanyId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 初始化页面
         */
        view = LayoutInflater.from(this).inflate(R.layout.input_user_name, null);

        inputName = (EditText) view.findViewById(R.id.input_username);
        // 下一步按钮初始为半透明
        next.setAlpha(0.6f);
        // 为编辑框添加内容改变监听器
        inputName.addTextChangedListener(new FindPaasswardBaseActivity.EditTextWatcher(inputName));
        super.addContentView(view);
        // 设置状态栏颜色
        super.setFindPassStatusColor(1);
        if (getIntent() != null) {
            // Null when the extra is absent, and then the request carries a null companyId.
            mCompanyId = getIntent().getStringExtra(EXTRA_COMPANY_ID);
        }
    }


    @Override
    public void nextClickListener() {
        // The dialog is shown before the input is checked, so the empty-name branch must hide it
        // again.
        super.showDialog("验证中，请稍等。。。");
        phone = inputName.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            Map<String, String> map = new HashMap<>();
            map.put("byWhich", phone);
            map.put("companyId", mCompanyId);
            super.network("/v2/verify", map);
        } else {
            super.hideDialog();
            super.showToast("用户名不能为空");
        }
    }

    @Override
    public void onNetworkSuccess(JSONObject jsonObject, String msg) {
        super.hideDialog();
        try {
            // Only status 1 goes ahead; any other status shows the server message if there is one
            // and otherwise does nothing. A missing status or data field throws and shows the
            // generic error toast.
            if(1==jsonObject.getInt("status")){
                String uuid = jsonObject.getJSONObject("data").getString("uuid");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                // The uuid is a String stored with putSerializable, and the bundle is nested under
                // the "data" extra.
                bundle.putSerializable("uuid", uuid);
                intent.putExtra("data", bundle);
                intent.setClass(UserNameInputActivity.this, AuthCodeGetedAcitivity.class);
                startActivityForResult(intent, 1);
            }else{
                String message = jsonObject.optString("message");
                if(!TextUtils.isEmpty(message)){
                    super.showToast(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            super.showToast("请求出错");
        }
    }

    @Override
    public void onNetworkFailure(String errorMsg) {
        super.hideDialog();
        Log.e("onFailure", errorMsg.toString());
        super.showToast(errorMsg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when the request is this screen's code 1 and the auth-code screen also
        // returned 1.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }
}
