/*
 * Gson-mapped app entry with a link, name, id, image url, optional mail settings and a scope. It
 * also holds a nested list of sub-apps of the same type, so entries can form a tree of any depth.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeAppsBean implements Serializable {
    /**
     * Read from "appLink". Unlike the name, id and image url, it has no empty-string default, so
     * it stays null when the key is absent.
     */
    @SerializedName("appLink")
    private String appURL;
    @SerializedName("appName")
    private String appName = "";
    @SerializedName("appId")
    private String appId = "";
    @SerializedName("appImgUrl")
    private String appImgUrl = "";
    @SerializedName("emailInfo")
    private EnterMailData enterMailData;
    /**
     * Null when "subApps" is absent, so code walking the tree has to check for null before
     * recursing.
     */
    @SerializedName("subApps")
    private List<HomeAppsBean> homeAppsBeans;
    @SerializedName("scope")
    private String scope;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<HomeAppsBean> getHomeAppsBeans() {
        return homeAppsBeans;
    }

    public void setHomeAppsBeans(List<HomeAppsBean> homeAppsBeans) {
        this.homeAppsBeans = homeAppsBeans;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppImgUrl(String appImgUrl) {
        this.appImgUrl = appImgUrl;
    }

    public void setEnterMailData(EnterMailData enterMailData) {
        this.enterMailData = enterMailData;
    }

    public String getAppURL() {
        return appURL;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public EnterMailData getEnterMailData() {
        return enterMailData;
    }
}
