/*
 * Holds the settings that AdapterStorageManager.readConfig parses from the "config" object of an
 * adapter's manifest. Every field starts at a neutral default (empty string, false or an empty
 * list), so a key left out of the manifest reads as not set, never null.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter's settings, read from its config.json.
 */
public class AdapterConfig {
    private String userAgent = "";
    private String runtimeVersion = "";
    private boolean webViewSupported = false;
    private boolean backIntercept = false;
    /**
     * A path relative to the adapter's folder; AdapterStorageManager reads the script only when
     * that path resolves to a file inside the folder.
     */
    private String initScript = "";
    /**
     * Returned as is by its getter; readConfig fills it by adding groups to that list.
     */
    private List<NamedMatchers> blockedResources = new ArrayList<>();

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public boolean isWebViewSupported() {
        return webViewSupported;
    }

    public void setWebViewSupported(boolean webViewSupported) {
        this.webViewSupported = webViewSupported;
    }

    public boolean isBackIntercept() {
        return backIntercept;
    }

    public void setBackIntercept(boolean backIntercept) {
        this.backIntercept = backIntercept;
    }

    public String getInitScript() {
        return initScript;
    }

    public void setInitScript(String initScript) {
        this.initScript = initScript;
    }

    /**
     * Each group is named by a MIME type prefix (such as "image/") and lists the URL patterns
     * whose resources of that type are not loaded; an empty list stands for every URL.
     */
    public List<NamedMatchers> getBlockedResources() {
        return blockedResources;
    }
}
