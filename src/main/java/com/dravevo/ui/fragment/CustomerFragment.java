/*
 * Shows a settings page made of a title bar, a child fragment with the user's details, a column of
 * setting rows built from the Items enum, an auto-update switch backed by shared preferences, and
 * logout and developer entries. newInstances packs the title and user into arguments, and onCreate
 * unpacks them. onCreateView inflates and binds the views, then onViewCreated fills the rows and
 * attaches listeners. Each clickable row carries its Items constant as a tag, and onClick reads
 * that tag to open an activity or run a confirmed clearing task. The preference store is shared by
 * the switch listener and the logout handler.
 */
package com.dravevo.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.common.ExitApps;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.inter.ModifyPasCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DeveloperActivity;
import com.dravevo.ui.activity.MessageAlertActivity;
import com.dravevo.ui.activity.ModifyPasswordActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Acts as the click listener for every tagged setting row; the logout and developer entries use
 * their own listeners.
 */
public class CustomerFragment extends Fragment implements View.OnClickListener {

    protected LinearLayout mContainer;
    @Bind(R.id.sb_auto_update)
    protected SwitchButton mSwitchButton;
    @Bind(R.id.tv_company_name)
    protected TextView tvCompanyName;
    @Bind(R.id.iv_right_icon)
    protected ImageView ivRightIcon;
    @Bind(R.id.title_bar_content)
    protected RelativeLayout rlTitleContent;
    @Bind(R.id.logout)
    protected TextView logout;
    @Bind(R.id.develop)
    protected TextView develop;

    /**
     * Argument keys used only between newInstances and onCreate.
     */
    private static final String ARGS_COM_TITLE = "com.enterplorer.com.title";
    private static final String ARGS_USER_INFO = "com.enterplorer.com.user.info";

    public static final int REQUEST_CODE = 1001;

    /**
     * Filled in onCreate from the arguments, then handed to the child details fragment and to the
     * developer screen.
     */
    private UserInfo userInfo;
    private String title = "";
    private String currentUserName;

    /**
     * The app-wide preference store from YspPreferences; it holds the auto-update flag and the
     * account name read at logout.
     */
    private SharedPreferences mPreferences;

    /**
     * Stores the title and user as arguments, which survive re-creation by the fragment manager;
     * onCreate depends on these arguments being present.
     */
    public static CustomerFragment newInstances(String title, UserInfo userInfo) {
        CustomerFragment customerFragment = new CustomerFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_COM_TITLE, title);
        args.putSerializable(ARGS_USER_INFO, userInfo);
        customerFragment.setArguments(args);
        return customerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built through newInstances, and this line
        // would then throw.
        title = getArguments().getString(ARGS_COM_TITLE);
        userInfo = (UserInfo) getArguments().getSerializable(ARGS_USER_INFO);
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        // Binding fills the @Bind fields from this view, and onViewCreated reads those fields, so
        // it has to happen here first.
        ButterKnife.bind(this, view);

        mContainer = (LinearLayout) view.findViewById(R.id.ll_settings_container);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The right icon is hidden but still takes up space, the title is fixed text, and the bar
        // takes the global colour from EnterConfig.
        ivRightIcon.setVisibility(View.INVISIBLE);
        tvCompanyName.setText("我的");
        rlTitleContent.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());

        CustomerInfoFragment customerInfoFragment = CustomerInfoFragment.newInstances
                (userInfo);
        // replace, not add, so re-creating the view swaps in a fresh details fragment instead of
        // stacking a second one in the same container.
        getChildFragmentManager()
                .beginTransaction()
                .replace
                        (R.id.fl_customer_detail, customerInfoFragment, CustomerInfoFragment.class.getName())
                .commit();

        // The saved state is set before the listener is attached, so restoring it does not write
        // back to preferences; a missing key defaults to true.
        mSwitchButton.setCheckedImmediately(mPreferences.getBoolean("sp_check_update_auto", true));

        mSwitchButton.setBackColor(BaseUtil.getCurrentSwitchButtonColor(getActivity()));

        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes asynchronously, and every toggle overwrites the same key.
                mPreferences.edit().putBoolean("sp_check_update_auto", isChecked).apply();
            }
        });

        // Row i of the container is paired with Items constant i by position, so the container
        // must hold at least seven rows in enum order, each with the three child ids looked up
        // below.
        Items[] items = Items.values();
        int childCount = mContainer.getChildCount();
        for (int i = 0; i < items.length; i++) {
            View childView = mContainer.getChildAt(i);
            // The last row holds the auto-update switch and takes no clicks
            if (i != items.length - 1) {
                childView.setTag(items[i]);
                childView.setOnClickListener(this);
            }

            TextView tvContent = (TextView) childView.findViewById(R.id.tv_item_content);
            ImageView ivContent = (ImageView) childView.findViewById(R.id.iv_right_indicator);
            ImageView ivImage = (ImageView) childView.findViewById(R.id.iv_item_image);

            // An icon of 0 marks an item without an image, as with AUTO_UPDATE; GONE removes that
            // image view from the layout.
            if (items[i].iconSrc != 0) {
                ivImage.setVisibility(View.VISIBLE);
                ivImage.setImageResource(items[i].iconSrc);
            } else {
                ivImage.setVisibility(View.GONE);
            }

            tvContent.setText(items[i].name);
            // Sets the right-hand indicator; only MESSAGE_ALERT and SSO_LOGIN show it.
            ivContent.setVisibility(items[i].visibility);
        }

        // The developer entry is hidden, yet its listener is still attached and would open the
        // developer screen with the current user if the entry were shown.
        develop.setVisibility(View.GONE);
        develop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new DeveloperActivity.DeveloperIntentBuilder(getActivity()).setUserInfo(userInfo).getIntent());
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than cached, so the latest saved account name goes
                // into the exit confirmation, or an empty string when none is stored.
                currentUserName = mPreferences.getString("account", "");
                new ExitApps(getActivity()).showConfirm(currentUserName);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag was set in onViewCreated, and only rows tagged there reach this method.
        Items items = (Items) v.getTag();

        switch (items) {
            case MESSAGE_ALERT:
                startActivity(new Intent(getActivity(), MessageAlertActivity.class));
                break;
            case SSO_LOGIN:
                startActivity(new Intent(getActivity(), SSOActivity.class));
                break;
            case CLEAR_CACHE:
                // Deletion runs only after the user confirms; cancelling the dialog leaves the
                // files alone.
                DialogHelper.getAlertDialogCancelable(getActivity(), "将清空Enterplorer本地缓存数据？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final WaitDialog waitDialog = new WaitDialog(getActivity());
                        waitDialog.setMessage("正在删除缓存...");
                        final String path = getActivity().getCacheDir().getPath();

                        // Deletion runs on an io thread and the result arrives on the main thread,
                        // where the wait dialog is dismissed and a success toast is shown; BUFFER
                        // holds the single emitted value.
                        Flowable.create(new FlowableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                                // Two trees are removed: the "dravevo" folder on external
                                // storage and this app's internal cache dir. The internal path
                                // is read on the main thread before this runs.
                                String cachePath = Environment.getExternalStorageDirectory() + "/dravevo";
                                BaseUtil.deletePathReal(cachePath);
                                BaseUtil.deletePathReal(path);
                                // Exactly one true is emitted and onComplete is not called; the
                                // subscriber acts on that single value.
                                e.onNext(true);
                            }
                        }, BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        waitDialog.dismiss();
                                        ToastUtils.showToast("清空缓存成功");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // On failure the dialog closes with no toast, so the user
                                        // sees no message about the error.
                                        waitDialog.dismiss();
                                    }
                                });
                    }
                })
                        .show();
                break;
            case CLEAR_MESSAGE:
                DialogHelper.getAlertDialogCancelable(getActivity(), "将清空所有个人和群的聊天记录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Any link in this chain may be null before the IM client is ready, and
                        // any null is treated as having no conversations.
                        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null || RongIM.getInstance().getRongIMClient().getConversationList() == null) {
                            ToastUtils.showToast("没有聊天会话记录");
                            return;
                        }
                        // Clears the messages of each conversation, addressed by its type and
                        // target id.
                        List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
                        RongIMClientWrapper wrapper = RongIM.getInstance().getRongIMClient();
                        for (Conversation conversation : conversations) {
                            wrapper.clearMessages(conversation.getConversationType(), conversation.getTargetId());
                        }
                        // Posted once, after the loop, so subscribers on the Rong EventBus learn
                        // that message counts were cleared.
                        EventBus.getDefault().post(new YspEvent.MessageCountClearEvent());

                        ToastUtils.showToast("已清空所有聊天记录");
                    }
                })
                        .show();
                break;
            case MODIFY_PASSWORD:
                // ModifyPasswordActivity opens only from the callback, after the dialog reports
                // that the old-password check finished.
                DialogHelper.checkPasswordDialog(getActivity(), new ModifyPasCallBack() {
                    @Override
                    public void oldPasCheckFinished() {
                        startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                    }
                });
                break;
        }
    }

    /**
     * The order of the constants is the order of the rows in the settings container; it also
     * decides which row is last and therefore not clickable.
     */
    private enum Items {
        MESSAGE_ALERT("新消息提醒", R.drawable.xinxiaoxi, View.VISIBLE),
        SSO_LOGIN("密码管家", R.drawable.mima, View.VISIBLE),
        CLEAR_CACHE("清空缓存", R.drawable.huancun, View.GONE),
        CLEAR_MESSAGE("清空聊天记录", R.drawable.liaotian, View.GONE),
        MODIFY_PASSWORD("修改密码", R.drawable.xiugai, View.GONE),
        /**
         * The version text is built once, when the enum is first loaded, from
         * BaseUtil.getVersionName.
         */
        VERSION("版本号" + ":" + BaseUtil.getVersionName(), R.drawable.version, View.GONE),
        AUTO_UPDATE("自动升级", 0, View.GONE);

        private String name;
        /**
         * A View visibility constant applied to the row's right-hand indicator.
         */
        private int visibility;
        /**
         * Drawable resource id for the row image, or 0 for no image.
         */
        private int iconSrc;

        Items(String name, int icon, int visibility) {
            this.name = name;
            this.visibility = visibility;
            this.iconSrc = icon;
        }
    }
}
