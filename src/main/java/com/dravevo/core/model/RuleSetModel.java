/*
 * Rule set with a code, label, description and a list of TripleModel items filled through
 * getItems. Code and label have setters only, and description starts as null.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

public class RuleSetModel {

    private String code;

    private String label;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private List<TripleModel> items = new ArrayList<>();

    public List<TripleModel> getItems() {
        return items;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
