/*
 * Serializable holder of a company id, logo and placeholder string, built either empty or with all
 * three at once. Only the id and logo have setters, so the placeholder can be set only through the
 * three-argument constructor.
 */
package com.dravevo.model;

import java.io.Serializable;

public class CompanyCodeDataBean implements Serializable {

    private String companyID;
    private String companyLogo;
    private String placeHolder;

    public CompanyCodeDataBean() {

    }

    public CompanyCodeDataBean(String companyID, String companyLogo, String placeHolder) {
        this.companyID = companyID;
        this.companyLogo = companyLogo;
        this.placeHolder = placeHolder;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }
}
