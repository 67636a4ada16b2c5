/*
 * Built once from an id and a name, and neither can change afterwards. Only the name has a getter.
 */
package com.dravevo.model;

import java.io.Serializable;

/**
 * The "groups" entry shown at the top of the contact list.
 */
public class GroupInfoTab implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public GroupInfoTab(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
