/*
 * Signs the user out by wiping local data. showConfirm asks first; exitApps then clears the badge
 * count, mail state and scheduled notification alarms, deletes the main database, and wipes app
 * directories and preference contents on an io thread. Only the files entry named by an app
 * metadata value and the enter_no_clear_sp preferences file are kept. After the wipe, the account
 * name and the company id read in the constructor are written back, and the application's
 * onTerminate runs on success and on each failure path.
 */
package com.dravevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import com.dravevo.EnterApplication;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.db.EnterplorerHelper;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.EnterMailManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.UserInfo;
import com.dravevo.shortcutbadger.ShortcutBadger;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.AlarmSet;
import com.dravevo.utils.BaseUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;

import java.io.File;
import java.util.List;

public class ExitApps {

    private Context context;
    private UserInfo userInfo;
    /**
     * Read at construction so it can be written back into enter_no_clear_sp after the wipe.
     */
    String mCompanyID;

    public ExitApps(Context context) {
        this.context = context;
        SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();
        // closeAllNotify needs this user's uuid to find the notifications whose alarms must be
        // cancelled.
        userInfo = (UserInfo)StringUtilSub.getEncodeBase64(
                sp.getString("userInfo", ""));
        mCompanyID = EnterApplication.getApp().getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE)
                .getString("sp_company_id","");
    }

    public void showConfirm(final String usernName) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("提示");
        commonDialog.setMessage("确定安全退出吗?");
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApps(usernName);
            }
        });
        commonDialog.show();
    }

    public void exitApps(final String usernName){
        // The dialog cannot be cancelled, so it stays until one of the three handlers below
        // dismisses it.
        final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(context, "正在擦除本地数据,请稍候...");
        waitDialog.show();
        try {
            // The badge reset is skipped when the manufacturer matches this name, ignoring case.
            if(!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
                ShortcutBadger.applyCount(context, 0);
            }
            EnterMailManager.getInstance().exitEnterEmail(context);
            closeAllNotify();
            // Names the one entry under files that deleteExcept keeps.
            final String imMessageFolder = StringUtilSub.getApplicationMeteData(context, context.getPackageName(), "RONG_CLOUD_APP_KEY");
            final String path = context.getFilesDir().getParent();
            context.deleteDatabase(EnterplorerHelper.DB_NAME);
            Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                    EnterDbManager.getInstances().delete();
                    BaseUtil.deletePathReal(path+"/app_KeyStore");
                    BaseUtil.deletePathReal(path+"/app_webview");
                    BaseUtil.deletePathReal(path+"/app_xwalkcore");
                    BaseUtil.deletePathReal(path+"/cache");
                    BaseUtil.deletePathReal(path+"/code_cache");
                    BaseUtil.deletePathReal(path+"/app_database");
                    deleteExcept(path+"/files",imMessageFolder);
                    deleteExcept(path + "/databases","");
                    // Preference files are emptied through SharedPreferences rather than deleted,
                    // so the app's in-memory instances are cleared as well.
                    deletePreference(path+"/shared_prefs");
                    e.onNext(true);
                }
            },BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            waitDialog.dismiss();
                            // Written after the wipe so the account name survives it.
                            YspPreferences.getInstance().getSharedPreferences().edit().putString("account", usernName).commit();
                            EnterApplication.getApp().getSharedPreferences("enter_no_clear_sp",Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("sp_company_id",mCompanyID).commit();
                            // Also reached from the error consumer and the catch block, so the app
                            // terminates whether or not the wipe succeeds.
                            EnterApplication.getApp().onTerminate();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            waitDialog.dismiss();
                            EnterApplication.getApp().onTerminate();
                    }
                });
            }catch (Exception e){
                waitDialog.dismiss();
                EnterApplication.getApp().onTerminate();
            }
    }



    //关闭所有应用通知
    private void closeAllNotify() {
        DatabaseUtil dbu = new DatabaseUtil();
        AlarmSet alarmSet = new AlarmSet(context);
        // Cancels the alarm for each notification record the query returns for this user's uuid.
        List<NotifyInfo> list = dbu.queryNotifiAll(true,userInfo.getUuid());
        for (NotifyInfo aList : list) {
            NotifyInfo info = aList;
            alarmSet.cancelAlarm(info);
        }
    }

    /**
     * Deletes each direct entry of a directory unless its name equals one of args; a missing path
     * or a plain file is left alone. Example: entries a and b with args b delete only a.
     */
    private void deleteExcept(String path,String...args){
        File file = new File(path);
        if(file.exists() && file.isDirectory()){
            File[] tempFiles = file.listFiles();
            for(File file1 : tempFiles){
                String name = file1.getName();
                boolean delete = true;
                for(String flag : args){
                    if(name.equals(flag)){
                        delete = false;
                        break;
                    }
                }
                if(delete){
                    BaseUtil.deletePathReal(file1.getPath());
                }
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void deletePreference(String path){
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        File[] spFiles = file.listFiles();
        for(File spFile : spFiles){
            String name = spFile.getName();
            // The name is cut before .xml, e.g. settings.xml gives settings, which
            // getSharedPreferences takes as the preferences name.
            String spName = name.substring(0,name.indexOf(".xml"));
            if(!"enter_no_clear_sp".equals(spName)){
                EnterApplication.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
