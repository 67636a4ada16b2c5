/*
 * Bundles home apps, VPN and SSO lists, user info and document settings, all set once by the
 * constructor and read only through getters. There are no setters, but the constructor stores the
 * given list references as they are, so later changes the caller makes to those lists show through
 * the getters.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

public class BrowserDataBean implements Serializable {

    private List<HomeAppsBean> homeAppsBeen;

    private List<VPNInfo> vpnInfos;

    private List<SSOSModel> ssosModels;

    private UserInfo userInfo;

    private Company.DocSetting docSetting;

    /**
     * Any argument may be null; nothing here checks them.
     */
    public BrowserDataBean(List<HomeAppsBean> homeAppsBeen, List<VPNInfo> vpnInfos, List<SSOSModel> ssosModels, UserInfo userInfo, Company.DocSetting docSetting) {
        this.homeAppsBeen = homeAppsBeen;
        this.vpnInfos = vpnInfos;
        this.ssosModels = ssosModels;
        this.userInfo = userInfo;
        this.docSetting = docSetting;
    }

    public List<SSOSModel> getSsosModels() {
        return ssosModels;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<HomeAppsBean> getHomeAppsBeen() {
        return homeAppsBeen;
    }

    public Company.DocSetting getDocSetting() {
        return docSetting;
    }

    public List<VPNInfo> getVpnInfos() {
        return vpnInfos;
    }
}
