/*
 * Opens tabs like its base fragment, except that URLs matching a few known sign-on addresses first
 * fetch a token and open the URL with that token appended. onOpenNewTabItem sets osType from the
 * URL prefix. getToken then shows a waiting dialog, reads the organization code, uuid and account
 * from preferences, and requests a token on an IO thread. The mapped result is delivered on the
 * main thread, where the dialog is dismissed and the URL built; the error consumer only dismisses
 * the dialog. osType and mWaitingDialog are fields shared by these steps, so each new request
 * overwrites them.
 */
package com.dravevo.enterplorer.browser;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.manager.YspPreferences;
import com.dravevo.ui.dialog.WaitDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class MyTabFragment extends TabFragment {
    private static final String ARGS_START_URL = "com.enterplorer.start.url";
    private WaitDialog mWaitingDialog;
    private String osType;
    private String token;
    /**
     * Shared failure handler for every token request; it closes the dialog that the latest
     * getToken call created and opens no tab.
     */
    private final Consumer<Throwable> mTokenError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            mWaitingDialog.dismiss();
        }
    };

    /**
     * Stores the start URL in the fragment arguments under ARGS_START_URL so it survives fragment
     * recreation.
     */
    public static TabFragment newInstance(String startUrl) {
        TabFragment fragment = new MyTabFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_START_URL, startUrl);
        fragment.setArguments(args);
        return fragment;
    }

    // Known single sign-on systems get a token appended before the tab opens
    @Override
    public void onOpenNewTabItem(final String url, final String adapter) {

         if (url.startsWith("http://fssc.corp.example:8002/FSSC")){
             osType = "fssc";
             getToken(url).subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String s) throws Exception {
                     // The tab opens only after the token request emits. A failed request opens no
                     // tab and dismisses the dialog.
                     MyTabFragment.super.onOpenNewTabItem(s, adapter);
                 }
             }, mTokenError);
         }else if (url.startsWith("http://ehr.corp.example/psc/HR92PRD/EMPLOYEE/HRMS")
                 || url.startsWith("http://ehr.corp.example/psp/HR92PRD")){
             osType = "ehr";
             getToken(url).subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String s) throws Exception {
                     MyTabFragment.super.onOpenNewTabItem(s, adapter);
                 }
             }, mTokenError);
         }else if (url.startsWith("http://ht.portal.example/fbindex.jsp")){
             osType = "ht";
             getToken(url).subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String s) throws Exception {
                     MyTabFragment.super.onOpenNewTabItem(s, adapter);
                 }
             }, mTokenError);
         }else if (url.contains("/ebidding/SSOLoginAction.do?method=AvoidLogin")){
             // The bidding sign-on URL reuses the ehr token type.
             osType = "ehr";
             getToken(url).subscribe(new Consumer<String>() {
                 @Override
                 public void accept(String s) throws Exception {
                     MyTabFragment.super.onOpenNewTabItem(s, adapter);
                 }
             }, mTokenError);
         } else {
             super.onOpenNewTabItem(url, adapter);
         }
    }

    /**
     * The dialog is shown at once, before any subscriber exists; preference values that were never
     * saved are sent as empty strings.
     */
    private Flowable<String> getToken(final String url){
        Flowable<String> subscribe;

        mWaitingDialog = new WaitDialog(getActivity());
        mWaitingDialog.setMessage("正在加载...");
        mWaitingDialog.show();

        SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
        String orgCode = preferences.getString("oa_elioncode", "");
        String uuid = preferences.getString("oa_uuid", "");
        String account = preferences.getString("oa_account", "");

        subscribe = HttpMethods.getInstance().getToken(osType, orgCode, uuid, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject jsonObject) throws Exception {
                        // Runs on the main thread because of observeOn, so the dialog is closed
                        // there before the URL is built.
                        mWaitingDialog.dismiss();
                        String result = url;
                        // A status other than 1 returns the URL unchanged. Otherwise the token is
                        // joined with & or ? depending on whether the URL already has a query. For
                        // example, with token T, ht turns page.jsp into page.jsp?token=T, while
                        // the other types add username=&token=T.
                        if (jsonObject.optInt("status") == 1){
                            token = jsonObject.optJSONObject("data").optString("token");
                            switch (osType){
                                case "ehr":
                                    result = url.contains("?")?url + "&username=&token=" + token : url + "?username=&token=" + token;
                                    break;
                                case "fssc":
                                    result = url.contains("?")?url + "&username=&token=" + token : url + "?username=&token=" + token;
                                    break;
                                case "ht":
                                    result = url.contains("?")?url + "&token=" + token : url + "?token=" + token;
                                    break;
                                default:
                                    result = url.contains("?")?url + "&username=&token=" + token : url + "?username=&token=" + token;
                                    break;
                            }
                        }
                        return result;
                    }
                });
        return subscribe;
    }
}
