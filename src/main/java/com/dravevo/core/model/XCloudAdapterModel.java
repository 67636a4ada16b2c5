/*
 * Holds one menu entry's name, app id and URL, set once by the constructor and kept as given.
 */
package com.dravevo.core.model;

/**
 * A menu entry of an installed adapter (its config.json "menu"): name, app id and URL.
 */
public class XCloudAdapterModel {
    private String name;
    private String appId;
    private String url;

    public XCloudAdapterModel(String name, String appId, String url) {
        this.name = name;
        this.appId = appId;
        this.url = url;
    }
}
