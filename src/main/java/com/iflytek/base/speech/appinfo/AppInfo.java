/*
 * Holds the same fields as AppDescriptor in public mutable fields. toString leaves out extraInfo,
 * so that field never appears in logged output.
 */
package com.iflytek.base.speech.appinfo;

public class AppInfo {
    /**
     * 应用包名
     */
    public String packageName;
    /**
     * 应用名称
     */
    public String appName;
    /**
     * 语音AppId
     */
    public String appId;
    /**
     * 语音版本号
     * 
     */
    public String version;
    /**
     * 语音版本名称
     * 
     */
    public String versionName;
    /**
     * 额外扩展信息
     */
    public String extraInfo;
    @Override
    public String toString() {
       return "pkg=" +packageName
               + " name=" + appName
               + " appid=" + appId
               + " ver=" + version
               + " vername=" + versionName;
    }
}
