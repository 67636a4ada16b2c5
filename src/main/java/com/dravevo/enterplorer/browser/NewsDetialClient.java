package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;

import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.WaitDialog;

import java.io.File;
import java.io.IOException;

import org.xwalk.core.XWalkView;

public class NewsDetialClient extends BaseHomeWebViewClient {

    private Context context;
    private WaitDialog dialog;

    public NewsDetialClient(Context context, String homeUrl, XWalkView xWalkView) {
        super(context, homeUrl, xWalkView);
        this.context = context;
        dialog = new WaitDialog(context);
        dialog.setMessage("正在加载");
        dialog.setCancelable(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        if (url.startsWith("eliondetails://")){
            String baseDirPath = context.getFilesDir().getPath()
                    + File.separator + "web" + File.separator
                    + YspPreferences.getInstance().getSharedPreferences()
                    .getString("home_dir", "");
            String relative = url.substring("eliondetails://".length(), url.length());
            String filePath = "file://"
                    + baseDirPath
                    + File.separator
                    + relative;

            File baseDir = new File(baseDirPath);
            // Both the raw and URL-decoded paths must resolve inside the base directory, so a path
            // like ../x is not loaded; such links are still consumed by returning true.
            if (isInsideDir(baseDir, relative) && isInsideDir(baseDir, Uri.decode(relative))) {
                view.load(filePath, "");
            }
            return true;
        }else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; a
     * canonicalization failure counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String relative) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, relative).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
