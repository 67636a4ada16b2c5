/*
 * Serializable record of an update check: a log text, version name, download link and an
 * enableUpdate flag, each with a getter and setter. No constructor is declared, so the strings
 * start null and enableUpdate false until set.
 */
package com.dravevo.model;

import java.io.Serializable;

public class Update implements Serializable {

    /**更新日志*/
    private String updateLog;
    /**格式化的版本*/
    private String versionName;
    /**安卓下载地址*/
    private String downloadUrl;
    /**是否可更新*/
    private boolean enableUpdate;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getUpdateLog() {
        return this.updateLog;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public boolean isEnableUpdate() {
        return enableUpdate;
    }

    public void setEnableUpdate(boolean enableUpdate) {
        this.enableUpdate = enableUpdate;
    }
}
