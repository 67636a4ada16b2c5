/*
 * Holds an adapter's descriptive metadata (name, home URL, logo, author, description and domain),
 * its AdapterConfig, and three lists: page rules, named matcher groups and extras. The string
 * fields start as empty text rather than null. The config stays null until setConfig is called.
 * The lists are created empty and have no setters. Their getters return the same list objects, so
 * callers fill a manifest by adding to what getPageRules, getMatcherGroups and getExtras return.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

public class AdapterManifest {

    private AdapterConfig config;
    /**
     * Name has a setter but no getter in this class.
     */
    private String name = "";
    private String homeUrl = "";
    private String logo = "";
    private String author = "";
    private String description = "";
    private String domain = "";
    /**
     * Handed out directly by getPageRules, so entries added through that getter change this
     * manifest.
     */
    private List<PageRule> pageRules = new ArrayList<>();
    private List<NamedMatchers> matcherGroups = new ArrayList<>();
    private List<AdapterExtra> extras = new ArrayList<>();

    public AdapterConfig getConfig() {
        return config;
    }

    public void setConfig(AdapterConfig config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getDomain() {
        return domain;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<PageRule> getPageRules() {
        return pageRules;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<NamedMatchers> getMatcherGroups() {
        return matcherGroups;
    }

    public List<AdapterExtra> getExtras() {
        return extras;
    }

    public String getAuthor() {
        return author;
    }
}
