/*
 * Serializable, Gson-mapped record of four values: runtime version, primary version, scope and a
 * specific-version flag. All four are set by the single constructor and can be changed through
 * setters. toString joins them into one comma-separated line of label:value pairs.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RuntimeInfo implements Serializable{
    /**
     * Each serialized name equals its field name, so the JSON keys match the fields and stay fixed
     * even if a field is renamed.
     */
    @SerializedName(value = "runtimeVersion")
    private String runtimeVersion;
    @SerializedName(value = "primaryVersion")
    private String primaryVersion;
    @SerializedName(value = "scope")
    private String scope;
    @SerializedName(value = "isSpecificVersion")
    private boolean isSpecificVersion;

    public RuntimeInfo(String runtimeVersionInfo, String primaryVersionInfo,String scopeInfo,boolean isSpecificVersionInfo){
        runtimeVersion = runtimeVersionInfo;
        primaryVersion = primaryVersionInfo;
        scope = scopeInfo;
        isSpecificVersion = isSpecificVersionInfo;
    }
    public void setRuntimeVersion(String runtimeVersionInfo) {
        this.runtimeVersion = runtimeVersionInfo;
    }
    public void setPrimaryVersion(String primaryVersionInfo) {
        this.primaryVersion = primaryVersionInfo;
    }
    public void setScope(String scopeInfo) {
        this.scope = scopeInfo;
    }
    public void setIsSpecificVersion(boolean isSpecificVersionInfo) {
        this.isSpecificVersion = isSpecificVersionInfo;
    }
    public String getRuntimeVersion() {
        return runtimeVersion;
    }
    public String getPrimaryVersion() {
        return primaryVersion;
    }
    public String getScope() {
        return scope;
    }
    public boolean isSpecificVersion() {
        return isSpecificVersion;
    }

    /**
     * Labels the first value runtimeInfo, not runtimeVersion: values r, p, s and true give
     * "runtimeInfo:r,primaryVersion:p,scope:s,isSpecificVersion:true", and a null field prints as
     * null.
     */
    @Override
    public String toString() {
        String string = "runtimeInfo:"+runtimeVersion+","+"primaryVersion:"+primaryVersion
                +","+"scope:"+scope+","+"isSpecificVersion:"+isSpecificVersion;
        return string;
    }
}
