/*
 * Only the reply's "data" object is mapped, and Gson skips other top-level keys. There is no
 * setter, so Gson fills the field by reflection, and getData returns null when the reply has no
 * "data".
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a contact list reply (all contacts, a department, or the colleagues): the members
 * and sub-departments sit under "data".
 */
public class FrequentContacts implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private ListAndGroup data;

    public ListAndGroup getData() {
        return data;
    }
}
