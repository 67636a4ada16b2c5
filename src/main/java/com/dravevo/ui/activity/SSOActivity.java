/*
 * Lists the single sign-on systems saved in preferences and marks which of them have a stored sign
 * rule. initData parses the saved JSON list, looks up each address's host in the XCloudSign table
 * and builds one SSOSettingModel per entry. initView then shows these under a fixed header and
 * opens a detail screen when an entry is tapped. When that screen returns OK with a host,
 * onActivityResult repeats the same lookup for matching entries and refreshes the list.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravevo.adapter.SSOSettingAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.green.XCloudSign;
import com.dravevo.db.green.XCloudSignDao;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.SSOSModel;
import com.dravevo.model.SSOSettingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SSOActivity extends BaseActivity

{
    /**
     * Request code passed to the detail screen and checked again in onActivityResult, so both
     * places must use this same value.
     */
    public static int SSO_REQUEST_CODE = 301;
    @Bind(R.id.et_title_bar)
    protected EnterplorerTitleBar mTitleBar;
    @Bind(R.id.list_sso_settings)
    protected ListView mListView;
    private SSOSettingAdapter mSsoSettingAdapter;
    private List<SSOSettingModel> mSsoSettingModels;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);
        // The list is created before initData fills it and before initView hands this same object
        // to the adapter. Later edits to its entries show once notifyDataSetChanged is called.
        mSsoSettingModels = new ArrayList<>();
        ButterKnife.bind(this);
        
        // 设置导航栏信息
        mTitleBar.setTitle(getString(R.string.sso_login_setting_title));
        
        // initData must run first, because initView returns early when no entries were built.
        initData();
        
        initView();
        
    }
    
    private void initView() {
        // With no entries, no header, adapter or click listener is set, and the password-error
        // toast is not shown either.
        if (mSsoSettingModels.size() == 0) return;
        if (mSsoSettingAdapter == null) {
            
            // The header takes list position 0, which shifts every entry down by one.
            View headerView = View.inflate(this, R.layout.tv_sso_message, null);
            headerView.setOnClickListener(null);
            mListView.addHeaderView(headerView);
            
            mSsoSettingAdapter = new SSOSettingAdapter(this, mSsoSettingModels);
            mListView.setAdapter(mSsoSettingAdapter);
        }
        else {
            mSsoSettingAdapter.notifyDataSetChanged();
        }
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //n - 1是因为加了头以后，有一个偏移
                SSOSettingModel ssoSettingModel = mSsoSettingModels.get(position - 1);
                startActivityForResult(new SSOSettingDetailActivity.SSOSettingDetailIntentBuilder(SSOActivity.this).setSSOModel(ssoSettingModel).getIntent(), SSO_REQUEST_CODE);
            }
        });
        // A non-empty passwordError extra in the launching intent shows a fixed long toast; the
        // extra's own text is not displayed.
        String passwordErrorMessage = getIntent().getStringExtra("passwordError");
        if (!TextUtils.isEmpty(passwordErrorMessage)) {
            Toast.makeText(this, "用户或密码错误，请重新配置", Toast.LENGTH_LONG).show();
        }
        
    }
    
    private void initData() {
        SharedPreferences sharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        // A missing or empty value skips all parsing, which leaves the list empty.
        String ssoJson = sharedPreferences.getString("ysp_sso_login_obj", "");
        if (!TextUtils.isEmpty(ssoJson)) {
            Gson gson = new Gson();
            List<SSOSModel> ssoModels = gson.fromJson(ssoJson, new TypeToken<List<SSOSModel>>() {
            }.getType());
            if (ssoModels == null) return;
            XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
            // listFiles returns null when the web directory under the app's files directory does
            // not exist, hence the null check before scanning it.
            File webJsonFile = new File(getFilesDir() + File.separator + "web");
            File[] fileList = webJsonFile.listFiles();
            String jsonPath = null;
            if (fileList != null) {
                for (File file : fileList) {
                    String name = file.getName();
                    if (!name.equals("xcloud2json")) {
                        jsonPath = file.getPath();
                        break;
                    }
                }
            }
            
            for (SSOSModel ssosModel : ssoModels) {
                Uri uri = Uri.parse(ssosModel.getAddress());
                if (uri == null) continue;
                String host = uri.getHost();
                XCloudSign xCloudSigns = null;
                try {
                    // unique() gives the single matching row or null, and throws when several rows
                    // share the host. The catch leaves xCloudSigns null in that case, so the entry
                    // counts as having no rule.
                    xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(host)).build().unique();
                    // hosts containing "m1" use the rule of the OA server instead
                    if (host.toLowerCase().contains("m1")) {
                        // For a host containing m1 the direct match is discarded: the rule of the
                        // first fixed OA host is used, and the second is tried when the first has
                        // none. For example, a host m1.x that has its own row, while neither OA
                        // host has one, ends up unavailable.
                        xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(Uri.parse("http://oa-test.customer.example/seeyon/index.jsp").getHost())).build().unique();
                        if (xCloudSigns == null) {
                            xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(Uri.parse("http://oa.customer.example/seeyon/index.jsp").getHost())).build().unique();
                        }
                    }
                } catch (Exception e) {
                    // no sign rule found: the entry stays unavailable
                }
                SSOSettingModel ssoSettingModel = new SSOSettingModel();
                ssoSettingModel.setUrl(ssosModel.getAddress());
                ssoSettingModel.setHost(host);
                ssoSettingModel.setName(ssosModel.getSystemName());
                // Available means a sign rule row was found for the host at the time the list was
                // built.
                ssoSettingModel.setAvailable(xCloudSigns != null);
                ssoSettingModel.setImgUrl(ssosModel.getImgUrl());
                mSsoSettingModels.add(ssoSettingModel);
            }
            
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as pressing back, changes nothing, even for this request
        // code.
        if (data == null) return;
        if (requestCode == SSO_REQUEST_CODE && resultCode == RESULT_OK) {
            String configHost = data.getStringExtra("sso_result_data_host");
            if (!TextUtils.isEmpty(configHost)) {
                // Every entry whose host equals the returned host is updated, so duplicate hosts
                // are all refreshed.
                for (SSOSettingModel ssoSettingModel : mSsoSettingModels) {
                    if (!configHost.equals(ssoSettingModel.getHost())) {
                        continue;
                    }
                    ssoSettingModel.setAvailable(true);
    
                    XCloudSign xCloudSigns = null;
                    try {
                        XCloudSignDao xCloudSignDao = EnterDbManager.getInstances().getXCloudSignDao();
                        xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(configHost)).build().unique();
                        // hosts containing "m1" use the rule of the OA server instead
                        if (configHost.toLowerCase().contains("m1")) {
                            xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(Uri.parse("http://oa-test.customer.example/seeyon/index.jsp").getHost())).build().unique();
                            if (xCloudSigns == null) {
                                xCloudSigns = xCloudSignDao.queryBuilder().where(XCloudSignDao.Properties.Host.eq(Uri.parse("http://oa.customer.example/seeyon/index.jsp").getHost())).build().unique();
                            }
                        }
                    } catch (Exception e) {
                        // no sign rule found: the entry becomes unavailable
                    }
                    // The outcome comes from the same lookup as in initData, so an entry stays
                    // available only if a rule for its host exists now.
                    ssoSettingModel.setAvailable(xCloudSigns != null);
                    
                    
                    // Runs once for each matching entry. mSsoSettingAdapter is set whenever any
                    // entry exists, because initView builds it in that case, so a match here
                    // always finds it.
                    mSsoSettingAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
    }
}
