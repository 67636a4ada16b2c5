/*
 * Gson-mapped lists of members and departments. Each list starts empty, so an absent key leaves an
 * empty list rather than null.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAndGroup implements Serializable {

    /**
     * A fixed serialVersionUID, so serialized forms stay readable after compatible edits to the
     * class.
     */
    private static final long serialVersionUID = 319207343983762037L;

    @SerializedName("members")
    private List<UserInfo> members = new ArrayList<>();

    @SerializedName("departments")
    private List<Departments> departments = new ArrayList<>();

    public ListAndGroup() {
    }

    public List<Departments> getDepartments() {
        return departments;
    }

    public List<UserInfo> getMembers() {
        return members;
    }

}
