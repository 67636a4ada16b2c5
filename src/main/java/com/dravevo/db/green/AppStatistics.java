/*
 * Plain data holder for one recorded app opening, filled through the all-fields constructor and
 * read back through getters. Each setter just replaces its field without checks, so any field may
 * be null.
 */
package com.dravevo.db.green;

/**
 * Entity mapped to table "APP_STATISTICS": one opening of a web app, kept until the statistics
 * service has uploaded it. The table has no primary key; rows are only inserted, listed and
 * deleted all together.
 */
public class AppStatistics {

    private String uuid;
    private String url;
    private String appId;
    private String title;
    private String companyId;
    /** Epoch milliseconds. */
    private Long timeStamp;
    private String departmentId;

    /**
     * Arguments follow the field order, with timeStamp sixth and departmentId last. Six of them
     * are Strings, so swapping two still compiles.
     */
    public AppStatistics(String uuid, String url, String appId, String title, String companyId, Long timeStamp, String departmentId) {
        this.uuid = uuid;
        this.url = url;
        this.appId = appId;
        this.title = title;
        this.companyId = companyId;
        // Long, not long, so a record can hold no timestamp at all.
        this.timeStamp = timeStamp;
        this.departmentId = departmentId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Boxed, so a caller unboxing it gets a NullPointerException when no timestamp was set.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

}
