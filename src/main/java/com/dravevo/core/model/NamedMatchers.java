/*
 * Named list of matcher strings. The list starts empty, and getValues returns it directly, so
 * callers add entries to it.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

public class NamedMatchers {

    private String name;

    private List<String> values = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getValues() {
        return values;
    }
}
