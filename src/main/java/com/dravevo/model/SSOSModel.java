/*
 * Gson-mapped, Serializable description of one login target: its address, image link, name, and
 * XPath strings for the user name, password, verification code and login button. Each is readable
 * and writable through a getter and setter. Instances come either from the seven-argument
 * constructor or from JSON under the serialized key names.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSOSModel implements Serializable{
	/**
	 * Defaults are "" here and the text "null" for the XPath fields, not Java null. Because the
	 * class has no no-argument constructor, Gson builds instances without running these
	 * initializers, so a key missing from the JSON leaves the field null.
	 */
	@SerializedName(value = "loginAddress")
    private String address = "";

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    //图片的链接
    @SerializedName(value = "appImgUrl")
    private String imgUrl;


    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    //系统的名字
    @SerializedName(value = "appName")
    private String systemName;


    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    //登陆按钮的XPath
    @SerializedName(value = "loginIdentity")
    private String loginBtnXPath = "null";


    public String getLoginBtnXPath() {
        return loginBtnXPath;
    }

    public void setLoginBtnXPath(String loginBtnXPath) {
        this.loginBtnXPath = loginBtnXPath;
    }

    //用户名的XPath
    @SerializedName(value = "userIdentity")
    private String userNameXPath = "null";

    public void setUserNameXPath(String userNameXPath) {
        this.userNameXPath = userNameXPath;
    }
    public void setPasswordXPath(String passwordXPath) {
        this.passwordXPath = passwordXPath;
    }
    public void setCertXPath(String certXPath) {
        this.certXPath = certXPath;
    }

    public String getUserNameXPath() {
        return userNameXPath;
    }

    //密码的XPath
    @SerializedName(value = "passwordIdentity")
    private String passwordXPath = "null";

    public String getPasswordXPath() {
        return passwordXPath;
    }

    //验证码的XPath
    @SerializedName(value = "verifyCodeIdentity")
    private String certXPath = "null";

    public String getCertXPath() {
        return certXPath;
    }

    //构造方法
    public SSOSModel(String systemName, String host, String userNameXPath, String passwordXPath,
                     String certXPath, String loginBtnXPath,String imgUrl){
        // The parameter host fills address. The XPath arguments come in the order user name,
        // password, code, login button, with imgUrl last; since all are Strings, a swapped
        // argument still compiles.
        this.systemName = systemName;
        this.address = host;
        this.userNameXPath = userNameXPath;
        this.passwordXPath = passwordXPath;
        this.certXPath = certXPath;
        this.loginBtnXPath = loginBtnXPath;
        this.imgUrl = imgUrl;

    }

}
