/*
 * Page rule holding a title, a target URL and a list of matcher strings, filled by adding to what
 * getMatchers returns. The title can only be set here, and toString is the only place that reads
 * it.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

public class PageRule {

    private String title = "";
    private String targetUrl = "";
    private List<String> matchers = new ArrayList<>();

    public List<String> getMatchers() {
        return matchers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        return "title:" + title + "    targetURL:" + targetUrl + "     matchersLists:" + matchers;
    }
}
