/*
 * Rename screen for a group. The group id and current name arrive in the GroupMainPageActivity.GID
 * and GROUPNAME extras, and the name is shown as the input hint. Tapping the title bar's confirm
 * text sends a non-empty name to modifyIMGroupName while a progress dialog is showing.
 * EditGroupNameSubscriber closes the dialog and, on success, finishes with RESULTCODE and the new
 * name, which GroupMainPageActivity reads in onActivityResult.
 */
package io.rong.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

import org.json.JSONObject;

public class RefreshGroupNameActivity extends BaseActivity implements View.OnClickListener {

    private EnterplorerTitleBar mTitleBar;
    private EditText newGroupName;
    /**
     * GroupMainPageActivity compares the result code against this value before reading
     * NEWGROUPNAME.
     */
    public final static int  RESULTCODE= 6 ;
    public final static String NEWGROUPNAME = "newName";

    /**
     * newName is captured when the confirm text is tapped, and the subscriber later returns that
     * same value.
     */
    private String gid,newName;
    private AlertDialog putImageDialog; // 弹出的进度条 dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_group_name);
        initView();
        initData();
    }
    private  void initView(){
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("修改群组名");
        mTitleBar.setExtrasTitle("确定");
        mTitleBar.findViewById(R.id.extras_title).setOnClickListener(this);
        newGroupName = (EditText) findViewById(R.id.new_group_name);
    }

    /**
     * Both callbacks close the progress dialog opened in onClick.
     */
    public class EditGroupNameSubscriber extends BaseSubscriberAdapter<JSONObject>{

        @Override
        public void onError(String errorMessage) {
            // On error the screen stays open, so the user can edit the name and try again.
            closeProcessDialog();
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            // Any response that reaches onNext counts as success; its contents are not read.
            closeProcessDialog();
            Intent intent = new Intent();
            intent.putExtra(NEWGROUPNAME, newName);
            RefreshGroupNameActivity.this.setResult(RESULTCODE, intent);
            RefreshGroupNameActivity.this.finish();
        }
    }

    private void initData(){
        Intent intent = getIntent();
        gid = intent.getStringExtra(GroupMainPageActivity.GID);
        // The current name is used only as a hint, so the field starts empty.
        newGroupName.setHint(intent.getStringExtra(GroupMainPageActivity.GROUPNAME));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extras_title:
                newName = newGroupName.getText().toString();
                // An empty name shows a toast and sends no request.
                if(!TextUtils.isEmpty(newName)){
                    showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
                    HttpMethods
                            .getInstance()
                            .modifyIMGroupName(gid, newName, new EditGroupNameSubscriber());
                }else{
                    Toast.makeText(RefreshGroupNameActivity.this, "群名称不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bare AlertDialog whose whole content is the given layout.
     */
    public void showRoundProcessDialog(Context mContext, int layout) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Home and Search. Every other key, Back included, gets
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        putImageDialog = new AlertDialog.Builder(mContext).create();
        putImageDialog.setOnKeyListener(keyListener);
        putImageDialog.show();
        // setContentView is called after show() so the layout replaces the content AlertDialog
        // installs when it first shows.
        putImageDialog.setContentView(layout);
    }

    public void closeProcessDialog() {
        // Needs showRoundProcessDialog to have created the dialog first; a second call does
        // nothing.
        if (putImageDialog.isShowing()) {
            putImageDialog.dismiss();
        }
    }
}
