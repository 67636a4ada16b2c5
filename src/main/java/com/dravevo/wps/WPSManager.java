package com.dravevo.wps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.webkit.MimeTypeMap;

import com.dravevo.utils.PackageUtil;
import com.dravevo.utils.ToastUtils;

import java.io.File;
import java.util.Locale;

import cn.wps.moffice.service.doc.Document;

/**
 * Opens downloaded documents for editing in WPS Office. WPS is asked to announce each save with
 * the "cn.wps.moffice.broadcast.AfterSaved" broadcast (extra "CurrentPath"), on which the browser
 * uploads the file. The document being edited is held until unBindWPS.
 */
public class WPSManager {

    private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

    private final Context mContext;
    private boolean mWpsInstalled;
    private Document mDocument;

    public WPSManager(Context context) {
        this.mContext = context;
    }

    /**
     * Looks up whether WPS Office is installed.
     */
    public void init() {
        mWpsInstalled = PackageUtil.isInstall(mContext, WPS_PACKAGE);
    }

    /**
     * Opens the local file in WPS in normal editing mode.
     */
    public void openFile(String path) {
        if (!mWpsInstalled) {
            ToastUtils.showToast("未安装WPS Office，无法编辑文档");
            return;
        }
        File file = new File(path);
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(WPS_PACKAGE);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("OpenMode", "Normal");
        intent.putExtra("SendSaveBroad", true);
        intent.putExtra("ThirdPackage", mContext.getPackageName());
        try {
            mContext.startActivity(intent);
            mDocument = new Document();
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("WPS Office无法打开该文档");
        }
    }

    /**
     * Lets go of WPS: the document being edited, if any, is closed.
     */
    public void unBindWPS() {
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mDocument = null;
        }
    }
}
