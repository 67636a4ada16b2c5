/*
 * Pairs an arbitrary object with a name string; both are fixed at construction and only read back.
 */
package com.dravevo.core.model;

public class XCloudJsModel {
    private String objName = "";
    private Object object;

    public XCloudJsModel(Object object, String objName) {
        this.object = object;
        this.objName = objName;
    }

    public String getObjName() {
        return objName;
    }

    public Object getObject() {
        return object;
    }
}
