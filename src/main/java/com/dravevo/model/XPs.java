/*
 * Serializable holder of four strings given to the constructor in the order u, p, c, b and
 * returned by getUXPath, getPXPath, getCXPath and getBXPath; there are no setters.
 */
package com.dravevo.model;

import java.io.Serializable;

public class XPs implements Serializable{

    private String mUXPath;
    private String mPXPath;
    private String mCXPath;
    private String mBXPath;

    public XPs(String uXPath, String pXPath, String cXPath, String bXPath) {
        mUXPath = uXPath;
        mPXPath = pXPath;
        mCXPath = cXPath;
        mBXPath = bXPath;
    }

    public String getUXPath() {
        return mUXPath;
    }

    public String getPXPath() {
        return mPXPath;
    }

    public String getCXPath() {
        return mCXPath;
    }

    public String getBXPath() {
        return mBXPath;
    }

}
