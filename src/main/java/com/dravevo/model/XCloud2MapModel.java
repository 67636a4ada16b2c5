/*
 * Serializable pair of an XCloudCheckModel and an int count, both set only by the constructor;
 * with no setters, an instance keeps these values.
 */
package com.dravevo.model;

import com.dravevo.core.model.XCloudCheckModel;

import java.io.Serializable;

public class XCloud2MapModel implements Serializable{

    public XCloud2MapModel(XCloudCheckModel xCloudCheckModel, int validCount) {
        this.xCloudCheckModel = xCloudCheckModel;
        this.validCount = validCount;
    }

    public XCloudCheckModel getXCloudCheckModel() {
        return xCloudCheckModel;
    }

    public int getValidCount() {
        return validCount;
    }

    private XCloudCheckModel xCloudCheckModel;
    private int validCount;

}
