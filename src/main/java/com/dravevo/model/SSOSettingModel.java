package com.dravevo.model;

import java.io.Serializable;

/**
 * One single-sign-on system in the settings list, and whether credentials are saved for its host.
 */
public class SSOSettingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private String host;
    private String imgUrl;
    private boolean available;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
