/*
 * Turns a login response into the MainExtraBean that the main screen uses. Both parse overloads go
 * through createMainData, which copies token, user, company, VPN and SSO fields, works out the
 * home resource directory, builds the XCloud2MapModel, combines all group app lists into one list,
 * and fills in a default document setting when none is given.
 */
package com.dravevo.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.core.model.XCloudCheckModel;
import com.dravevo.model.AppData;
import com.dravevo.model.Company;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.XCloud2MapModel;

import java.util.ArrayList;
import java.util.List;

public class UserLoginDataParser {

    /**
     * Returns null when the JSON has no "data" object, so callers must check for null before using
     * the result.
     */
    public MainExtraBean parse(String result) {
        Gson gson = new Gson();
        AppData appDataInfo = gson.fromJson(result, AppData.class);
        if (appDataInfo.data == null) {
            return null;
        }
        return createMainData(appDataInfo.data);
    }

    public MainExtraBean parse(AppData.Data data) {
        return createMainData(data);
    }

    /**
     * Requires data.company and data.dataJSApps to be non-null, since both are dereferenced
     * without a check.
     */
    private MainExtraBean createMainData(AppData.Data data) {
        Company company = data.company;
        MainExtraBean mainExtraBean = new MainExtraBean();
        mainExtraBean.setToken(data.token);
        mainExtraBean.setUseContacts(company.isUseContacts());
        mainExtraBean.setUserInfo(data.userInfo);
        mainExtraBean.setOnLineHome(company.getHomePageURL());
        mainExtraBean.setCompanyTitle(company.getName());
        mainExtraBean.setVpnInfos(data.vpns);
        mainExtraBean.setSsosModels(data.ssosModels);
        mainExtraBean.setThemeCode(company.getThemeCode());
        AppData.Data.DataJSApps.AppIncremental appIncremental = data.dataJSApps.appIncremental;
        // Without incremental info, the directory name comes from the last path segment of
        // homePage with ".zip" removed: "res/home_v3.zip" gives "home_v3". If homePage is empty,
        // no directory is set.
        if (appIncremental == null) {
            String homePage = data.homePage;
            if (!TextUtils.isEmpty(homePage)) {
                // replace removes every ".zip" in the segment, not only a trailing one.
                String homeResDir = homePage.substring(homePage.lastIndexOf("/") + 1).replace(".zip", "");
                mainExtraBean.setHomeResDir(homeResDir);
            }
        } else {
            // With incremental info, the directory name is the version appended to "homePage", for
            // example "homePage7".
            String homeDir = Globals.YSP_NEW_HOMEPAGE_PATH + appIncremental.enterplorerHomepage.incrementalVersion;
            mainExtraBean.setHomeResDir(homeDir);
        }
        XCloudCheckModel xCloudCheckModel = new XCloudCheckModel(company.get_id(), data.token, data.uuid, company.getManagerServer());
        XCloud2MapModel xCloud2MapModel = new XCloud2MapModel(xCloudCheckModel, data.validCount);
        mainExtraBean.setXCloud2MapModel(xCloud2MapModel);

        //微应用
        List<AppData.Data.DataJSApps.GroupList> groupList =  data.dataJSApps.groupList;
        List<HomeAppsBean> homeApps = new ArrayList<>();
        // Group order is kept, and groups whose app list is null or empty add nothing, so the
        // result may be an empty list.
        for (AppData.Data.DataJSApps.GroupList list : groupList){
            List<HomeAppsBean> temps =  list.homeAppsBeans;
            if(temps != null && temps.size() >0){
                homeApps.addAll(temps);
            }
        }

        mainExtraBean.setHomeApps(homeApps);

        Company.DocSetting docSetting = company.docSetting;
        // When the company has no document setting, a default with documentSecurity 1 and an empty
        // server address is used, so the bean never holds a null setting.
        if (docSetting == null){
            Company.DocSetting docS = new Company.DocSetting();
            docS.documentSecurity = 1;
            docS.serverAddress = "";
            mainExtraBean.setDocSetting(docS);
        }else{
            mainExtraBean.setDocSetting(docSetting);
        }
        return mainExtraBean;
    }
}
