/*
 * A dialog pinned to the bottom of the screen at full width, with camera, photo and cancel
 * buttons. The camera and photo buttons both go to one listener, set through setOnClickListener,
 * and pass the clicked view so the receiver can tell them apart by id. Cancel and the back key
 * only close the dialog. Every constructor runs init, which builds the content and window settings
 * once.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.dravevo.enterplorer.R;

public class SetupPhotoDialog extends Dialog {
    /**
     * Shared by the camera and photo buttons; it must be set before either is tapped, because both
     * handlers call it directly.
     */
    private View.OnClickListener onClickListener;

    public SetupPhotoDialog(Context context) {
        // With no theme given, the dialog_modify_photo style is used.
        this(context, R.style.dialog_modify_photo);
    }

    public SetupPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected SetupPhotoDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        // 去除自带的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_setup_photo, null);
        view.findViewById(R.id.open_camera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is passed through, so one listener handles both choices
                        // by checking its id.
                        onClickListener.onClick(v);
                    }
                });
        view.findViewById(R.id.open_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickListener.onClick(v);
                    }
                });

        // 点击取消，取消本对话框
        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // The content is set here, after requestWindowFeature in the same method, because Android
        // requires window features to be requested before content is added.
        setContentView(view);
        // A tap outside the dialog window closes it.
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();

        dialogWindow.setGravity(Gravity.BOTTOM); // 放在底部

        // 设置宽度、高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Height follows the content while width fills the screen; combined with bottom gravity,
        // this gives a full-width sheet.
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = LayoutParams.MATCH_PARENT;

        dialogWindow.setWindowAnimations(R.style.modify_photo_anim_style); // 添加动画

        // The edited attributes only take effect once they are written back to the window.
        dialogWindow.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // 按下按键盘上返回按钮
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super only cancels a cancelable dialog, so this dismiss closes it on back in every case.
        dismiss();
    }
}
