/*
 * Shares content into a RongIM conversation through a confirmation dialog. The caller builds it
 * with a Context, calls setData with the share target and content, and then calls showDialog;
 * confirming hides the keyboard and sends. The content message goes first, followed by any text
 * typed into the dialog as a separate text message. The dialog closes whether the content send
 * succeeds or fails, and only success notifies the listener set through setOnDefineClickLisenter.
 */
package com.dravevo.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dravevo.model.ShareInfoModel;
import com.dravevo.ui.dialog.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ShareUtil {

    private Context mContext;
    private DialogHelper.ShareDialog shareDialog = null;
    private ShareInfoModel shareInfoModel = null;
    private Message forwardMessage;
    /**
     * Called only after the shared content has been sent successfully.
     */
    public interface OnSendMessageSuccessListener {
        public void onClick();
    }
    private OnSendMessageSuccessListener onSendMessageSuccessListener = null;

    public ShareUtil(Context context) {
        this.mContext = context;
        shareDialog = new DialogHelper.ShareDialog(context);
    }

    /**
     * Must run before showDialog, because the confirm handler reads shareInfoModel and the dialog
     * displays the same model.
     */
    public void setData(ShareInfoModel shareInfoModel) {

        this.shareInfoModel = shareInfoModel;
        shareDialog.setData(shareInfoModel);
    }

    public void showDialog() {
        shareDialog.showDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(shareDialog.getSendEdit().getWindowToken(), 0);

                // Kept in a field and passed on; null means there is no forwarded message, so a
                // rich message is built instead.
                forwardMessage = shareInfoModel.getForwardMessage();
                sendMessage(forwardMessage, shareInfoModel, shareDialog);
            }
        });
    }

    public void setOnDefineClickLisenter(ShareUtil.OnSendMessageSuccessListener onSendMessageSuccessListener) {
        this.onSendMessageSuccessListener = onSendMessageSuccessListener;
    }

    private void sendMessage(Message message, final ShareInfoModel shareInfoModel, final DialogHelper.ShareDialog shareDialog) {

        // Only success and error do anything here: both close the dialog, and success also calls
        // the listener if one is set. Progress, cancel and attach events are ignored.
        final IRongCallback.ISendMediaMessageCallback iSendMediaMessageCallback = new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int i) {
            }

            @Override
            public void onCanceled(Message message) {

            }

            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("send Message", "send Success");
                shareDialog.cancel();
                if(onSendMessageSuccessListener != null){
                    onSendMessageSuccessListener.onClick();
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.e("send Message", "errorCode = " + errorCode);
                shareDialog.cancel();
            }
        };

        String c = "分享 \n " + shareInfoModel.getHtmlTitle() + "文件";

        // A fresh Message is built rather than resending the forwarded one: it takes that
        // message's content, but the conversation type and target come from the share model.
        Message new_message = new Message();
        new_message.setConversationType(shareInfoModel.getType());
        // A page shared from the browser menu has no forwarded message: it goes as a rich (title, link) message.
        new_message.setContent(message == null ? RichContentMessage.obtain(shareInfoModel.getHtmlTitle(), shareInfoModel.getUrl(),
                shareInfoModel.getImageUri(), shareInfoModel.getUrl()) : message.getContent());
        new_message.setTargetId(shareInfoModel.getShareModel().getTargetId());
        RongIM.getInstance().sendMediaMessage(new_message, null, null, iSendMediaMessageCallback);

        // The typed note is sent right after the content send is issued, without waiting for its
        // callback, and its outcome never reaches the listener.
        if (!TextUtils.isEmpty(shareDialog.getEditValue())) {

            final TextMessage textMessage = TextMessage.obtain(shareDialog.getEditValue());
            RongIM.getInstance().sendMessage(shareInfoModel.getType(), shareInfoModel.getShareModel().getTargetId(), textMessage, shareDialog.getEditValue(), null, null, null);
        }
    }
}
