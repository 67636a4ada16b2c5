/*
 * Static helpers that build the app's dialogs, most of them CommonDialog with a title, a message
 * or an inflated content view, and negative and positive buttons. Methods whose names start with
 * get return a configured dialog for the caller to show, while the others call show themselves.
 * Some variants turn off cancel and outside touch and consume the back key, so the user must
 * answer through a button. The nested ShareDialog keeps one inflated view: construct it, call
 * setData, then showDialog, and call cancel only after showDialog has created the dialog.
 */
package com.dravevo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravevo.EnterApplication;
import com.dravevo.core.R;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.inter.ModifyPasCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.fragment.CollectionFragment;
import com.dravevo.ui.view.CollectionLongPressDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.imlib.model.Conversation;

public class DialogHelper {

    /**
     * 普通对话框
     */
    public static CommonDialog getCancelableCommonDialog(Context context){
        // Uses the dialog_common style, and a touch outside the dialog closes it.
        CommonDialog dialog = new CommonDialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 等待对话框
     */
    public static WaitDialog getWaitDialog(Context context, String message) {
        // Stays null if building the dialog or setting the message throws; the exception is only
        // printed, so a null return is possible.
        WaitDialog dialog = null;
        try {
            dialog = new WaitDialog(context, R.style.dialog_waiting);
            dialog.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 不可取消的等待对话框
     */
    public static WaitDialog getNoCancelableWaitDialog(Context context, String message) {
        // Reuses getWaitDialog, then blocks every way out: cancel and outside touch are off and
        // the key listener returns true for KEYCODE_BACK to consume it, while other keys return
        // false and are handled normally.
        WaitDialog dialog = getWaitDialog(context, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    public static SetupPhotoDialog getSetupPhotoDialog(Context context) {
        return new SetupPhotoDialog(context);
    }
    /**
     * 删除通知的对话框
     */
    public static NotifiDestoryDeleteDialog getNotifiDestoryDeleteDialog(Context context, NotifyInfo notifiInfo) {
        // Passes the cike_alert_dialog theme from the app module's R class together with the
        // notification to delete.
        return new NotifiDestoryDeleteDialog(context, com.dravevo.enterplorer.R.style.cike_alert_dialog,notifiInfo);
    }

    /**
     * 群组 退出群组
     */
    public static void showQuitGroup(Context context, DialogInterface.OnClickListener listener) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("提示");
        commonDialog.setMessage("确定退出该群组?");
        // The negative button only dismisses; the confirm action is whatever listener the caller
        // passes in.
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确定", listener);
        commonDialog.show();
    }

    /**
     * 群发
     */
    public static void showCheckMassTextDialog(Context context) {
        final CommonDialog commonDialog = new CommonDialog(context);
        // Informational only: a single acknowledge button that dismisses the captured dialog.
        commonDialog.setMessage("最多选择10个联系人");
        commonDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * 多设备登陆
     */
    public static void showMultiDevicesError(Context context){
        // Confirming dismisses the warning and then calls onTerminate on the application object.
        CommonDialog commonDialog = getAlertDialog(context, "警告", "该账号已在其他设备登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EnterApplication.getApp().onTerminate();
            }
        });
        // Cancel, outside touch and the back key are all blocked, so the only way past this
        // warning is the confirm button.
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        commonDialog.show();
    }

    /**
     * 显示错误提示
     * @param message 提示内容
     */
    public static void showError(Context context,String message) {
        // Passes a null listener, so getAlertDialog supplies a confirm handler that just
        // dismisses.
        showAlert(context, "提示", message, null);
    }

    /** 只有确定按钮的AlertDialog */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener clickListener) {
        DialogHelper.getAlertDialog(context, title, message, clickListener).show();
    }

    /** 只有确定按钮的AlertDialog */
    public static CommonDialog getAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        // Empty negative label with no listener, the same pattern showLicenseChangeAlert uses for
        // its confirm-only dialog.
        commonDialog.setNegativeButton("", null);
        // A null listener is replaced with one that dismisses, so the confirm button always has a
        // handler that closes the dialog.
        commonDialog.setPositiveButton("确认", listener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : listener);
        return commonDialog;
    }

    /** 只有确定取消按钮的AlertDialog */
    public static CommonDialog getAlertDialogCancelable(Context context, String message, DialogInterface.OnClickListener listener) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("提示");
        commonDialog.setMessage(message);
        // Unlike getAlertDialog, the negative button gets a real label and a dismiss handler,
        // giving a two-button dialog.
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确认", listener == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : listener);
        return commonDialog;
    }

    /**
     * 检查旧密码是否一致
     */
    public static void checkPasswordDialog(final Context context, final ModifyPasCallBack callBack) {
        final CommonDialog commonDialog = new CommonDialog(context);
        // Empty title; the body is the inflated old-password layout instead of a message.
        commonDialog.setTitle("");
        View view = View.inflate(context, com.dravevo.enterplorer.R.layout.dialog_check_password, null);
        final EditText etModifyPassword = (EditText) view.findViewById(com.dravevo.enterplorer.R.id.et_old_password);
        commonDialog.setContent(view);
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whitespace is stripped with BaseUtil.replaceBlank before the empty check, so
                // input of only spaces counts as empty and only shows a toast without dismissing.
                String pas = BaseUtil.replaceBlank(etModifyPassword.getText().toString());
                if (TextUtils.isEmpty(pas)) {
                    ToastUtils.showToast("请输入原密码");
                } else {
                    // Reads the stored uuid and password preferences, each defaulting to an empty
                    // string, and passes them to EncUtils.decrypt; the cleaned input is compared
                    // with the result by equals.
                    SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
                    String oldPassword = EncUtils.decrypt(preferences.getString("uuid", ""),
                            preferences.getString("password", ""));
                    dialog.dismiss();
                    if (pas.equals(oldPassword)) {
                        dialog.dismiss();
                        // Only an exact match reaches the callback; a mismatch shows a toast and
                        // the callback is not called.
                        callBack.oldPasCheckFinished();
                    } else {
                        ToastUtils.showToast("原密码错误");
                    }
                }
            }
        });
        commonDialog.show();
    }

    /** 关闭所有窗口二次确认框 */
    public static void clearAllTabDialog(Context context, DialogInterface.OnClickListener listener) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        commonDialog.setMessage("<html>确定关闭所有页面<br/></html>");
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The caller's listener carries out the close-all action; cancel only dismisses.
        commonDialog.setPositiveButton("确定", listener);
        commonDialog.show();
    }

    /**
     * 删除群组成员的Dialog
     */
    public static void deleteGroupMemberDialog(final Context context, String content, DialogInterface.OnClickListener listener) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        commonDialog.setMessage(content);
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the captured dialog rather than the callback argument; the positive
                // listener comes from the caller.
                commonDialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确定", listener);
        commonDialog.show();
    }

    /**
     * 首页介绍 dialog
     */
    public static Dialog showHomeIntroduceDialog(Context context) {
        // Shown immediately and also returned, so the caller can keep a handle to it.
        Dialog dialog = new HomeIntroduceDialog(context);
        dialog.show();
        return dialog;
    }

    /*
    * 删除收藏的对话框
    * */
    public static void showDeleteCollectionDialog(final Context context, String title, final CollectionFragment.CancelCollectionCallBack callBack){
        // Built with MyDialogStyle; a touch outside closes it, and the title and delete views are
        // looked up in its custom view.
        final CollectionLongPressDialog dialog = new CollectionLongPressDialog(context, com.dravevo.enterplorer.R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        View customView = dialog.getCustomView();
        TextView tvTitle = (TextView) customView.findViewById(com.dravevo.enterplorer.R.id.collection_title);
        TextView del = (TextView) customView.findViewById(com.dravevo.enterplorer.R.id.del_collection);
        tvTitle.setText(title);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the removal callback first, then dismisses the dialog.
                callBack.removeCollection();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * license变更提醒
     */
    public static void showLicenseChangeAlert(Context context,String message,DialogInterface.OnClickListener listener){
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        commonDialog.setMessage(message);
        // Confirm-only dialog like getAlertDialog, but the caller's listener is passed as is, with
        // no dismiss fallback.
        commonDialog.setNegativeButton("", null);
        commonDialog.setPositiveButton("确定", listener);
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes it; together with the two flags above, the
        // alert can only be left through the confirm button.
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        commonDialog.show();
    }
    //登陆VPN弹出框
    public static void showLoginVPN(final Context context, String vpnName, final BrowserFragment.VPNLoginRequest request){
        // The VPN name is the title and the inflated login layout is the body holding the user
        // name and password fields.
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle(vpnName);
        View contentView = View.inflate(context, com.dravevo.enterplorer.R.layout.dialog_vpn_login, null);
        commonDialog.setContent(contentView);
        final EditText etUserName = (EditText)contentView.findViewById(com.dravevo.enterplorer.R.id.vpn_user_name);
        final EditText etPassword = (EditText)contentView.findViewById(com.dravevo.enterplorer.R.id.vpn_password);

        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling dismisses and also reports through errorData, so the request is
                // notified when the user backs out.
                request.errorData();
            }
        });

        commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields go through CommonUtils.replaceBlank; if either ends up empty a toast
                // is shown and the dialog stays, otherwise it dismisses and passes the cleaned
                // values to loginRequest.
                String userName = CommonUtils.replaceBlank(etUserName.getText().toString());
                String password = CommonUtils.replaceBlank(etPassword.getText().toString());
                if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
                    Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    dialog.dismiss();
                    request.loginRequest(userName,password);
                }
            }
        });
        // Runs on every dismissal, whether from cancel or confirm, so the keyboard is hidden on
        // each path.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.hideKeyBoard(context);
            }
        });
        commonDialog.show();
    }


    /**
     * Wraps a CommonDialog around a share preview view that is inflated once in the constructor
     * and reused by setData and showDialog.
     */
    public static class ShareDialog {
        View view = null;
        ShareInfoModel shareInfoModel = null;
        CommonDialog commonDialog = null;
        Context mContext;
        ImageView avator;
        TextView title;
        TextView tvUrl;
        TextView htmlTitle;
        EditText sendEdit;
        public ShareDialog(Context mContext) {
            this.mContext = mContext;
            view = LayoutInflater.from(mContext).inflate(com.dravevo.enterplorer.R.layout.share_dialog_view, null);
            avator = (ImageView) view.findViewById(com.dravevo.enterplorer.R.id.avator);
            title = (TextView) view.findViewById(com.dravevo.enterplorer.R.id.share_title);
            tvUrl = (TextView) view.findViewById(com.dravevo.enterplorer.R.id.share_url);
            htmlTitle = (TextView) view.findViewById(com.dravevo.enterplorer.R.id.html_title);
            sendEdit = (EditText) view.findViewById(com.dravevo.enterplorer.R.id.send_content);
            // The message field accepts at most 256 characters; longer input is cut off by the
            // length filter.
            sendEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
            sendEdit.clearFocus();
        }

        public String getEditValue(){
            return sendEdit.getText().toString();
        }

        public EditText getSendEdit() {
            return sendEdit;
        }

        /**
         * Returns the model stored by the last non-null setData call, or null before that.
         */
        public ShareInfoModel getSendEidtValue(){
            return shareInfoModel;
        }

        /**
         * A null argument is ignored and the previous display and model stay. mContext is cast to
         * Activity for Glide, so a ShareDialog that receives data must be built with an Activity
         * context.
         */
        public void setData(ShareInfoModel data){
            if(data != null) {
                shareInfoModel = data;
                if (data.getType() == Conversation.ConversationType.GROUP) {
                    Glide.with((Activity) mContext).load(data.getShareModel().getAvator()).placeholder(com.dravevo.enterplorer.R.drawable.group).into(avator);
                    // Group title appends the member count in parentheses: name Team with 5
                    // members shows Team (5人).
                    title.setText(data.getShareModel().getName() + " (" + data.getShareModel().getNember() + "人)");
                } else if (data.getType() == Conversation.ConversationType.PRIVATE) {
                    // Private chats load the avatar the same way but the title shows only the
                    // name; any other conversation type leaves avatar and title unchanged, while
                    // the HTML title and URL below are still set.
                    Glide.with((Activity) mContext).load(data.getShareModel().getAvator()).placeholder(com.dravevo.enterplorer.R.drawable.group).into(avator);
                    title.setText(data.getShareModel().getName());
                }
                htmlTitle.setText(data.getHtmlTitle());
                tvUrl.setText(data.getUrl());
            }
        }

        public void showDialog(DialogInterface.OnClickListener onClickListener) {
            // Creates a new CommonDialog on each call and sets the shared view as its content; the
            // positive listener is the caller's.
            commonDialog = new CommonDialog(mContext);
            commonDialog.setContent(view);
            commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hides the soft keyboard through the message field's window token before
                    // dismissing, so the keyboard does not stay up after cancel.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });
            commonDialog.setPositiveButton("确定", onClickListener);
            commonDialog.show();
        }

        public void cancel() {
            // commonDialog stays null until showDialog runs, so cancel must come after showDialog.
            commonDialog.cancel();
        }
    }
}
