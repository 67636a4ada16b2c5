package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A colleague: the logged-in user of the login reply ("user") or a member of a contact list.
 * The same fields are the columns of the local contact table. Every field is text; isAdmin too,
 * because the table stores it that way.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    @SerializedName("password")
    private String password;
    @SerializedName("department")
    private String department;
    @SerializedName("departmentId")
    private String departmentId;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("position")
    private String position;
    @SerializedName("tel")
    private String tel;
    @SerializedName("email")
    private String email;
    @SerializedName("createdTime")
    private String createdTime;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("isAdmin")
    private String isAdmin;
    /** Account of the user in the OA system. */
    @SerializedName("oaAccount")
    private String oaAccount;
    /** Employee code used by the OA, HR and report systems. */
    @SerializedName("elionCode")
    private String elionCode;
    /** ERP account; empty when the user has none. */
    @SerializedName("myAccount")
    private String myAccount;

    /** Whether the row is ticked in a pick list; not part of the server data. */
    private boolean selecteState;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public String getElionCode() {
        return elionCode;
    }

    public String getMyAccount() {
        return myAccount;
    }

    public boolean isSelecteState() {
        return selecteState;
    }

    public void setSelecteState(boolean selecteState) {
        this.selecteState = selecteState;
    }
}
