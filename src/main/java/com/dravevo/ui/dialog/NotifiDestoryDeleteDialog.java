/*
 * Confirmation dialog for deleting one notification. It shows the notification's speech
 * recognition content, and confirming deletes the stored record by id through DatabaseUtil, posts
 * a NotifiDeleteModel event on the EventBus so subscribers can react, then dismisses. Cancel or an
 * outside touch only dismisses. The two public constructors store the notification before running
 * init, because init reads it.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifiDeleteModel;
import com.dravevo.model.NotifyInfo;

import io.rong.eventbus.EventBus;

public class NotifiDestoryDeleteDialog extends Dialog {

  private View view = null;
  private TextView contextStr;
  private  TextView cancel;
  private NotifyInfo notifiInfo = null;
  private DatabaseUtil dbu = null;
  private TextView ok;

  public NotifiDestoryDeleteDialog(Context context, int mThemeResId, NotifyInfo notifiInfo) {
    super(context, mThemeResId);
    // Set before init, since init reads it to fill the message text.
    this.notifiInfo = notifiInfo;
    init(context);
  }

  public NotifiDestoryDeleteDialog(Context context,  NotifyInfo notifiInfo) {
    super(context);
    this.notifiInfo = notifiInfo;
    init(context);
  }

  protected NotifiDestoryDeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  private void init(Context context) {
    // Called before setContentView, as Android requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    dbu = new DatabaseUtil();
    view = getLayoutInflater().inflate(R.layout.destory_notifi_layout, null);
    contextStr = (TextView) view.findViewById(R.id.deleta_context);
    cancel = (TextView) view.findViewById(R.id.cancel);
    // A null notification leaves the message text as inflated.
    if(notifiInfo != null) {
      contextStr.setText(notifiInfo.getSpeechRecognition().getContent());
    }
    ok = (TextView) view.findViewById(R.id.ok);
    setContentView(view);
    setCanceledOnTouchOutside(true);
    Window dialogWindow = getWindow();
    dialogWindow.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams params = dialogWindow.getAttributes();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Width is 80% of the default display width in pixels, truncated: a 720 px display gives 576
    // px, while the height wraps the content.
    params.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
    dialogWindow.setWindowAnimations(R.style.modify_photo_anim_style);
    dialogWindow.setAttributes(params);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The record is deleted before the event is posted, so subscribers that reload from the
        // database no longer see it.
        dbu.deleteNotifi(notifiInfo.get_id());
        EventBus.getDefault().post(new NotifiDeleteModel());
        dismiss();
      }
    });
  }
}
