/*
 * Screen for editing the manager server URL and an optional proxy host and port, all kept in the
 * private "enter_no_clear_sp" preferences. onCreate restores the last saved values into three
 * EditTexts, each paired with a clear icon that is shown only while its field has text. Leaving
 * the screen, by the back control or the system back key, always goes through saveManagerConfig,
 * which validates, persists and finishes. If validation fails, a toast is shown and the activity
 * stays open.
 */
package com.dravevo.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;
import com.dravevo.ui.view.TextWatcherAdapter;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

public class EnterplorerURLActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.et_enterplorer_url)
    protected EditText mEnterURLEditText;
    @Bind(R.id.et_enterplorer_proxy_url)
    protected EditText mProxyEditText;
    @Bind(R.id.et_enterplorer_proxy_port)
    protected EditText mProxyPortEditText;
    @Bind(R.id.tv_back)
    protected View mBack;
    @Bind(R.id.iv_clear_url)
    protected View mResetUrl;
    @Bind(R.id.iv_clear_proxy)
    protected View mResetProxy;
    @Bind(R.id.iv_clear_proxy_port)
    protected View mResetProxyPort;
    private SharedPreferences mSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtil.modifyStatusBarColor(this, Color.parseColor("#C93D2A"));
        setContentView(R.layout.activity_enterplorer_url);
        ButterKnife.bind(this);

        mBack.setOnClickListener(this);
        mResetUrl.setOnClickListener(this);
        mResetProxy.setOnClickListener(this);
        mResetProxyPort.setOnClickListener(this);

        // Read once here and reused by saveManagerConfig; the same file holds the URL, proxy host
        // and proxy port keys.
        mSharedPref = getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        String managerServer = mSharedPref.getString("enterplorer_last_url", "");
        // The watcher is attached before setText so the restored text fires afterTextChanged and
        // the clear icon's visibility matches the initial content.
        mEnterURLEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mResetUrl.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mEnterURLEditText.setText(managerServer);
        // Moves the cursor to the end of the restored text.
        mEnterURLEditText.setSelection(mEnterURLEditText.getText().toString().length());

        String proxy = mSharedPref.getString("enterplorer_last_proxy", "");
        mProxyEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mResetProxy.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mProxyEditText.setText(proxy);
        mProxyEditText.setSelection(mProxyEditText.getText().toString().length());

        // A stored port of 0 means no proxy port, so it is shown as an empty field rather than
        // "0".
        int port = mSharedPref.getInt("enterplorer_last_proxy_port", 0);
        mProxyPortEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mResetProxyPort.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mProxyPortEditText.setText(port == 0 ? "" : String.valueOf(port));
        mProxyPortEditText.setSelection(mProxyPortEditText.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        // Clearing a field through setText("") also triggers its watcher, which hides the matching
        // clear icon.
        switch (v.getId()) {
            case R.id.tv_back:
                saveManagerConfig();
                break;
            case R.id.iv_clear_url:
                mEnterURLEditText.setText("");
                break;
            case R.id.iv_clear_proxy:
                mProxyEditText.setText("");
                break;
            case R.id.iv_clear_proxy_port:
                mProxyPortEditText.setText("");
                break;
        }
    }

    private void saveManagerConfig() {
        String managerURL = BaseUtil.replaceBlank(mEnterURLEditText.getText().toString().trim());
        String proxyIP = BaseUtil.replaceBlank(mProxyEditText.getText().toString());
        String proxyPort = BaseUtil.replaceBlank(mProxyPortEditText.getText().toString());
        // Host and port must be both set or both empty. Both empty clears the stored proxy;
        // exactly one empty shows a toast naming the missing part and returns without finishing.
        if (TextUtils.isEmpty(proxyIP) || TextUtils.isEmpty(proxyPort)) {
            if (TextUtils.isEmpty(proxyIP) && TextUtils.isEmpty(proxyPort)) {
                mSharedPref.edit().putString("enterplorer_last_proxy", "").putInt("enterplorer_last_proxy_port", 0).apply();
            } else {
                ToastUtils.showToast(TextUtils.isEmpty(proxyIP) ? "代理服务器不能为空" : "代理端口不能为空");
                return;
            }
        } else {
            // Port stays 0 when parsing fails, so both non-numeric text such as "80a" and a
            // literal "0" are rejected by the check below.
            int port = 0;
            try {
                port = Integer.parseInt(proxyPort);
            } catch (NumberFormatException ignored) {
            }
            if (port == 0) {
                ToastUtils.showToast("代理端口错误");
                return;
            }
            mSharedPref.edit().putString("enterplorer_last_proxy", proxyIP).putInt("enterplorer_last_proxy_port", port).apply();
        }
        // The proxy is already written by this point, so a rejected URL still leaves the new proxy
        // settings stored. An empty URL is accepted and stored as empty; a non-empty one must pass
        // BaseUtil.isURLAvailable.
        if (!TextUtils.isEmpty(managerURL)) {
            if (!BaseUtil.isURLAvailable(managerURL)) {
                ToastUtils.showToast("EnterManager服务器地址无效，请检查重试...");
                return;
            }
            mSharedPref.edit().putString("enterplorer_last_url", managerURL).apply();
        } else {
            mSharedPref.edit().putString("enterplorer_last_url", "").apply();
        }
        // Hides the soft keyboard before finishing; the focus and window-token checks avoid
        // calling hide when nothing is focused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        saveManagerConfig();
    }
}
