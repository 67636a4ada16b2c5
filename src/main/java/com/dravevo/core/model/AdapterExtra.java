/*
 * Pairs a URL matcher, which is a regex or "@group", with a file path. Both start empty, and an
 * empty matcher matches no request.
 */
package com.dravevo.core.model;

/**
 * A resource the adapter package carries a copy of: requests whose URL matches the matcher are
 * answered from the file at path, relative to the adapter's folder.
 */
public class AdapterExtra {
    private String matcher = "";
    private String path = "";

    public String getMatcher() {
        return matcher;
    }

    public void setMatcher(String matcher) {
        this.matcher = matcher;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
