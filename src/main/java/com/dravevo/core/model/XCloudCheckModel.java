/*
 * Carries a company id, token, uuid and URL, fixed by the constructor and only read afterwards. It
 * implements Serializable, and none of the four fields is transient, so all four are included when
 * it is serialized.
 */
package com.dravevo.core.model;

import java.io.Serializable;

public class XCloudCheckModel implements Serializable {
    private String companyId;
    private String token;
    private String uuid;
    private String url;

    public XCloudCheckModel(String companyId, String token, String uuid, String url) {
        this.companyId = companyId;
        this.token = token;
        this.uuid = uuid;
        this.url = url;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }
}
