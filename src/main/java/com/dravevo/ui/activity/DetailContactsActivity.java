package com.dravevo.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravevo.adapter.SortAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.utils.EnterProtocolUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

/**
 * Details of one contact, passed as the "userInfo" extra: call, text message, e-mail, private
 * chat, and adding to or removing from the frequent contacts. The avatar opens full screen.
 */
public class DetailContactsActivity extends BaseActivity implements View.OnClickListener {

    private UserInfo userInfo;
    private TextView colleagueTv;
    private SharedPreferences mPreferences;
    /**
     * Whether the contact is among the current user's frequent contacts; asked from the server.
     */
    private boolean isColleague = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contacts);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        initView();
        fetchColleagueState();
    }

    private void initView() {
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("详细资料");

        ImageView avatar = (ImageView) findViewById(R.id.iv_detail_avatar);
        TextView avatarText = (TextView) findViewById(R.id.tv_detail_avatar_text);
        String name = userInfo.getName();
        String avatarUrl = userInfo.getAvatar();
        if (TextUtils.isEmpty(avatarUrl) || "notimage".equals(avatarUrl)) {
            avatarText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                avatarText.setText(StringUtilSub.isChinese(name) ? SortAdapter.getEndword(name) : name.substring(0, 1).toUpperCase());
            }
        } else {
            avatarText.setVisibility(View.GONE);
            Glide.with(this).load(avatarUrl).into(avatar);
        }
        avatar.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_detail_name)).setText(name);
        ((TextView) findViewById(R.id.tv_detail_position)).setText(showValue(userInfo.getPosition()));
        ((TextView) findViewById(R.id.tv_detail_department)).setText(showValue(userInfo.getDepartment()));
        ((TextView) findViewById(R.id.tv_detail_tel)).setText(showValue(userInfo.getTel()));
        ((TextView) findViewById(R.id.tv_detail_email)).setText(showValue(userInfo.getEmail()));

        colleagueTv = (TextView) findViewById(R.id.tv_detail_colleague);
        colleagueTv.setOnClickListener(this);
        colleagueTv.setEnabled(false);
        findViewById(R.id.tv_detail_call).setOnClickListener(this);
        findViewById(R.id.tv_detail_sms).setOnClickListener(this);
        findViewById(R.id.tv_detail_email_send).setOnClickListener(this);
        findViewById(R.id.tv_detail_chat).setOnClickListener(this);
    }

    /**
     * The server writes the text "null" for empty fields.
     */
    private String showValue(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value) ? "" : value;
    }

    private void fetchColleagueState() {
        String deptId = mPreferences.getString("departmentId", mPreferences.getString("topId", ""));
        HttpMethods.getInstance().getColleagues(mPreferences.getString("companyId", ""),
                mPreferences.getString("uuid", ""), deptId, new BaseSubscriberAdapter<FrequentContacts>() {
                    @Override
                    public void onNext(FrequentContacts frequentContacts) {
                        isColleague = false;
                        if (frequentContacts.getData() != null && frequentContacts.getData().getMembers() != null) {
                            for (UserInfo member : frequentContacts.getData().getMembers()) {
                                if (userInfo.getUuid().equals(member.getUuid())) {
                                    isColleague = true;
                                    break;
                                }
                            }
                        }
                        showColleagueState();
                    }
                });
    }

    private void showColleagueState() {
        colleagueTv.setEnabled(true);
        colleagueTv.setText(isColleague ? "移出常用联系人" : "添加为常用联系人");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detail_avatar:
                startActivity(new Intent(this, ContactsAvatarActivity.class).putExtra("userinfo", userInfo));
                break;
            case R.id.tv_detail_call:
                if (TextUtils.isEmpty(showValue(userInfo.getTel()))) {
                    ToastUtils.showToast("没有电话号码");
                } else {
                    EnterProtocolUtils.ringUp(this, "tel:" + userInfo.getTel());
                }
                break;
            case R.id.tv_detail_sms:
                if (TextUtils.isEmpty(showValue(userInfo.getTel()))) {
                    ToastUtils.showToast("没有电话号码");
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + userInfo.getTel()));
                    sendIntent.putExtra("sms_body", "");
                    startActivity(sendIntent);
                }
                break;
            case R.id.tv_detail_email_send:
                if (TextUtils.isEmpty(showValue(userInfo.getEmail()))) {
                    ToastUtils.showToast("没有邮箱地址");
                } else {
                    EnterProtocolUtils.openEmailClient(this, "mailto:" + userInfo.getEmail());
                }
                break;
            case R.id.tv_detail_chat:
                if (mPreferences.getBoolean("RCSconnectStatus", false)) {
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                            userInfo.getUuid(), userInfo.getName());
                } else {
                    Toast.makeText(this, "IM功能不可用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_detail_colleague:
                colleagueTv.setEnabled(false);
                String myUUID = mPreferences.getString("uuid", "");
                String companyId = mPreferences.getString("companyId", "");
                if (isColleague) {
                    HttpMethods.getInstance().deleteColleague(myUUID, userInfo.getUuid(), companyId, new EnterBaseSubscriber() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            isColleague = false;
                            showColleagueState();
                            ToastUtils.showToast("已移出常用联系人");
                            EventBus.getDefault().post(new YspEvent.RefreshCommonContact());
                        }

                        @Override
                        public void onFailure(String message) {
                            showColleagueState();
                            ToastUtils.showToast(message);
                        }
                    });
                } else {
                    HttpMethods.getInstance().addColleague(myUUID, userInfo.getUuid(), companyId, new AddColleagueSubscriber());
                }
                break;
        }
    }

    /**
     * Result of adding the contact to the frequent contacts; the contacts page reloads its list.
     */
    public class AddColleagueSubscriber extends EnterBaseSubscriber {

        @Override
        public void onSuccess(JSONObject data) {
            isColleague = true;
            showColleagueState();
            ToastUtils.showToast("已添加为常用联系人");
            EventBus.getDefault().post(new YspEvent.RefreshCommonContact());
        }

        @Override
        public void onFailure(String message) {
            showColleagueState();
            ToastUtils.showToast(message);
        }
    }
}
