/*
 * Gson fills this object from JSON under the keys named in @SerializedName. Those keys currently
 * equal the field names, so a field can be renamed only if its annotation keeps the old key. The
 * class is Serializable so it can be passed whole through Java serialization, and the fixed
 * serialVersionUID keeps older copies readable while the fields stay compatible. Values are stored
 * as sent, with no conversion or checks.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A department of the company, from a contact list reply or the local department table. Every
 * field is text, the member count too.
 */
public class Departments implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separate from departmentId. Both keep whatever the JSON holds, and nothing here links the
     * two.
     */
    @SerializedName("_id")
    private String _id;
    @SerializedName("departmentId")
    private String departmentId;
    @SerializedName("departmentName")
    private String departmentName;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("companyName")
    private String companyName;
    /**
     * Links departments into a tree by id. This class does not check that the parent exists.
     */
    @SerializedName("parentDepartmentId")
    private String parentDepartmentId;
    /**
     * Text, not a number, so any caller that needs arithmetic must parse it and handle null or
     * non-numeric values.
     */
    @SerializedName("memberNumber")
    private String memberNumber;
    /**
     * Kept as the text that was sent, with no date parsing. The same holds for updatedTime.
     */
    @SerializedName("createdTime")
    private String createdTime;
    @SerializedName("updatedTime")
    private String updatedTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getParentDepartmentId() {
        return parentDepartmentId;
    }

    public void setParentDepartmentId(String parentDepartmentId) {
        this.parentDepartmentId = parentDepartmentId;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
