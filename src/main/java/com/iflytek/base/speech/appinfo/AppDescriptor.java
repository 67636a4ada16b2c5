/*
 * Plain record of an app's package, name, speech app id, version and version name, plus extra
 * info, all kept in public fields with no checks. toString prints every field except extraInfo.
 */
package com.iflytek.base.speech.appinfo;

public class AppDescriptor {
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
     * 额外信息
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
