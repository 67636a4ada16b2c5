/*
 * Abstract base for the steps of a password reset flow. It inflates a shared layout with a
 * progress label, a title bar, a next button and a frame, into which subclasses add their own step
 * content through addContentView. Subclasses implement nextClickListener for the button and
 * receive the results of network through onNetworkSuccess or onNetworkFailure.
 * setFindPassStatusColor highlights how far through the steps the user is, and EditTextWatcher
 * enables or disables the next button based on input.
 */
package com.dravevo.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.common.wedigt.YspButton;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;

import io.rong.eventbus.EventBus;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码流程Aty
 */
public abstract class FindPaasswardBaseActivity extends BaseActivity {

    public FrameLayout frameLayout = null;
    public TextView findPassStatus = null;
    private EnterplorerTitleBar mTitleBar;
    public YspButton next = null;
    public SharedPreferences sharedPreferences = null;
    public SharedPreferences.Editor editor = null;
    private WaitDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pass_base_layout);
        // The editor is created once here and exposed alongside sharedPreferences, so subclasses
        // share a single Editor instance.
        sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        editor = sharedPreferences.edit();
        // Must run after setContentView, since it looks up views in the inflated layout.
        bindView();
    }

    private void bindView() {
        frameLayout = (FrameLayout) findViewById(R.id.de_content);
        findPassStatus = (TextView) findViewById(R.id.find_pass_status);
        next = (YspButton) findViewById(R.id.next);
        next.setBtnText("下一步");
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        next.setTopTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextClickListener();
            }
        });
    }

    public void addContentView(View view) {
        frameLayout.addView(view);
    }


    /**
     * 重置密码
     * @param url       服务Url
     * @param map       带参数的bean
     */
    public void network(String url, Map<String, String> map) {
        // Success always passes an empty companyHost to onNetworkSuccess; errors forward only the
        // message string.
        HttpMethods.getInstance().retrievePassword(url, map, new BaseSubscriberAdapter<JSONObject>() {
            @Override
            public void onNext(JSONObject res) {
                onNetworkSuccess(res, "");
            }

            @Override
            public void onError(String msg) {
                onNetworkFailure(msg);
            }
        });
    }

    /**
     * Status 1 colors the first 7 characters of the progress label, status 2 the first 15, and
     * status 3 the whole label. Any other value changes nothing, including the title.
     */
    public void setFindPassStatusColor(int status) {
        switch (status) {
            case 1:
                setColorAndtitle(7, "输入用户名");
                break;
            case 2:
                setColorAndtitle(15, "输入验证码");
                break;
            case 3:
                setColorAndtitle(findPassStatus.getText().toString().length(), "设置新密码");
                break;
        }
    }

    private void setColorAndtitle(int sumIntIndex, String title) {
        // Rebuilds from the plain text, so spans from an earlier call are dropped and only the new
        // prefix is colored.
        SpannableStringBuilder builder = new SpannableStringBuilder(findPassStatus.getText().toString());
        int globalColor = EnterConfig.getInstance().getGlobalColor();
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(globalColor);
        // The span covers [0, sumIntIndex); for example, status 2 colors characters 0 through 14
        // in the global color.
        builder.setSpan(redSpan, 0, sumIntIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findPassStatus.setText(builder);
        mTitleBar.setTitle(title);
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dismisses a still-visible loading dialog before the activity is torn down.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        super.onDestroy();
    }

    protected void showDialog(String content) {
        // The dialog is created on first use only, so the content passed on later calls is not
        // applied to the reused dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogHelper.getWaitDialog(this, content);
        }
        mLoadingDialog.show();
    }

    protected void hideDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    public abstract void nextClickListener();

    public abstract void onNetworkSuccess(JSONObject res, String companyHost);

    public abstract void onNetworkFailure(String msg);


    /**
     * Watches a single EditText. An empty field disables the next button and dims it to 0.6 alpha;
     * any text enables it at full opacity. With several watched fields, whichever was edited last
     * decides the button state.
     */
    public class EditTextWatcher implements TextWatcher {
        EditText editText;

        public EditTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editText.getText().toString().equals("")) {
                next.setAlpha((float) 0.6);
                next.setEnabled(false);
            } else {
                next.setEnabled(true);
                next.setAlpha((float) 1.0);
            }
        }
    }

}
