/*
 * Serializable holder that gathers a document setting, an XCloud2MapModel, a UserInfo, a token,
 * strings for the home resource directory, theme, company title and online home, a contacts flag,
 * and lists of home apps, SSOSModel entries and VPNInfo entries, each reached through a plain
 * getter and setter. Only the constructor adds logic: it sets the five string fields to empty
 * strings, while the lists, the objects and useContacts keep their Java defaults of null or false.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

public class MainExtraBean implements Serializable{
    private Company.DocSetting docSetting;

    public Company.DocSetting getDocSetting() {
        return docSetting;
    }

    public void setDocSetting(Company.DocSetting docSetting) {
        this.docSetting = docSetting;
    }

    private XCloud2MapModel xCloud2MapModel;



    public XCloud2MapModel getXCloud2MapModel() {
        return xCloud2MapModel;
    }

    public void setXCloud2MapModel(XCloud2MapModel xCloud2MapModel) {
        this.xCloud2MapModel = xCloud2MapModel;
    }

    private String homeResDir;

    public String getHomeResDir() {
        return homeResDir;
    }

    public void setHomeResDir(String homeResDir) {
        this.homeResDir = homeResDir;
    }


    private String themeCode ;

    public String getThemeCode() {
        return themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }



    /**
     * With these five strings empty rather than null, getters can be compared or concatenated at
     * once until a setter stores null. No list is created, so getHomeApps, getSsosModels and
     * getVpnInfos return null on a fresh instance.
     */
    public MainExtraBean(){

        token = "";
        onLineHome = "";
        companyTitle = "";
        themeCode = "";
        homeResDir = "";

    }

    private List<HomeAppsBean>     homeApps;

    public boolean isUseContacts() {
        return useContacts;
    }

    public void setUseContacts(boolean useContacts) {
        this.useContacts = useContacts;
    }

    private boolean useContacts;

    public List<HomeAppsBean> getHomeApps() {
        return homeApps;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * bean.
     */
    public void setHomeApps(List<HomeAppsBean> homeApps) {
        this.homeApps = homeApps;
    }


    private List<SSOSModel> ssosModels;

    public List<SSOSModel> getSsosModels() {
        return ssosModels;
    }

    public void setSsosModels(List<SSOSModel> ssosModels) {
        this.ssosModels = ssosModels;
    }

    public List<VPNInfo> getVpnInfos() {
        return vpnInfos;
    }

    public void setVpnInfos(List<VPNInfo> vpnInfos) {
        this.vpnInfos = vpnInfos;
    }

    private List<VPNInfo> vpnInfos;

    public String getCompanyTitle() {
        return companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    private String companyTitle ;


    public String getOnLineHome() {
        return onLineHome;
    }

    public void setOnLineHome(String onLineHome) {
        this.onLineHome = onLineHome;
    }

    private String onLineHome ;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String token;




}
