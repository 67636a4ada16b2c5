/*
 * Gson-mapped app id, download url and version string, each null when its key is absent.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomePageApps implements Serializable {
    @SerializedName("appId")
    public String appId;
    @SerializedName("downloadUrl")
    public String downloadUrl;
    @SerializedName("version")
    public String version;
}
