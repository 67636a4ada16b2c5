/*
 * Gson-mapped company settings: identity, servers, home page, document settings, theme, feature
 * switches and a list of runtimes. Company has a no-argument constructor, so Gson runs the field
 * initializers first. Any field with an initializer keeps that value when its key is absent from
 * the JSON.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable {
    /**
     * Read from the JSON key "companyId" and reached through get_id and set_id.
     */
    @SerializedName("companyId")
    private String _id;
    @SerializedName("name")
    public String name;
    @SerializedName("created")
    private String created;
    @SerializedName("website")
    private String webSite;
    @SerializedName("managerServer")
    private String managerServer;
    /**
     * The JSON key "defaultPageUrl" maps here, and the field is read and written through
     * getHomePageURL and setHomePageURL.
     */
    @SerializedName("defaultPageUrl")
    private String homePageURL;
    @SerializedName("docSetting")
    public DocSetting docSetting;
    /**
     * Stays "#ED4832" when "themeColor" is absent.
     */
    @SerializedName("themeColor")
    private String globalColor = "#ED4832";
    @SerializedName("privateDeployment")
    private boolean privateDeployment;
    /**
     * Capture and contacts both start true, so JSON without these keys leaves them switched on.
     */
    @SerializedName("enableCapture")
    private boolean enableCapture = true;
    @SerializedName("useContacts")
    private boolean useContacts = true;
    /**
     * An absent key leaves this an empty string rather than null.
     */
    @SerializedName("checkInServer")
    private String checkInServer = "";
    /**
     * Public field with no accessor, read from the JSON key "useManager".
     */
    @SerializedName("useManager")
    public boolean useManagerDownloadRunTimes;
    /**
     * Stays "1" when "themeCode" is absent.
     */
    @SerializedName("themeCode")
    private String themeCode = "1";
    /**
     * Starts as an empty list. setRuntimeInfos replaces the reference, so passing null makes
     * getRuntimeInfos return null.
     */
    @SerializedName("runtimes")
    private List<RuntimeInfo> runtimeInfos = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCheckInServer() {
        return checkInServer;
    }

    public void setCheckInServer(String checkInServer) {
        this.checkInServer = checkInServer;
    }

    public Company() {
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setManagerServer(String managerServer) {
        this.managerServer = managerServer;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    public String get_id() {
        return _id;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getManagerServer() {
        return managerServer;
    }

    public String getCreated() {
        return created;
    }

    public void setRuntimeInfos(List<RuntimeInfo> runtimeInfos) {
        this.runtimeInfos = runtimeInfos;
    }

    public List<RuntimeInfo> getRuntimeInfos() {
        return runtimeInfos;
    }

    public void setEnableCapture(boolean enableCapture) {
        this.enableCapture = enableCapture;
    }

    public boolean isEnableCapture() {
        return enableCapture;
    }

    public void setPrivateDeployment(boolean privateDeployment) {
        this.privateDeployment = privateDeployment;
    }

    public String getGlobalColor() {
        return globalColor;
    }

    public void setGlobalColor(String globalColor) {
        this.globalColor = globalColor;
    }

    public boolean isPrivateDeployment() {
        return privateDeployment;
    }

    public String getHomePageURL() {
        return homePageURL;
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    public void setUseContacts(boolean useContacts) {
        this.useContacts = useContacts;
    }

    public boolean isUseContacts() {
        return useContacts;
    }

    public String getThemeCode() {
        return themeCode;
    }

    /**
     * Nested settings from the "docSetting" key: an int security level and a server address.
     * BrowserDataBean also holds this type.
     */
    public static class DocSetting implements Serializable {
        @SerializedName("documentSecurity")
        public int documentSecurity;
        @SerializedName("serverAddress")
        public String serverAddress;
    }
}
