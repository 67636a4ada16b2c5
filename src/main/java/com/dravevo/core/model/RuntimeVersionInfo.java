/*
 * Describes one server-listed runtime with three values set by the constructor. The two version
 * strings stay fixed afterwards; only the flag saying whether exactly this runtime version is
 * wanted can change, through setSpecificVersion.
 */
package com.dravevo.core.model;

/**
 * A runtime the server lists for the company: its primary version (e.g. "1.+"), the runtime
 * version, and whether exactly that runtime version is wanted.
 */
public class RuntimeVersionInfo {
    private String primaryVersion;
    private String runtimeVersion;
    private boolean specificVersion;

    public RuntimeVersionInfo(String primaryVersion, String runtimeVersion, boolean specificVersion) {
        this.primaryVersion = primaryVersion;
        this.runtimeVersion = runtimeVersion;
        this.specificVersion = specificVersion;
    }

    public String getPrimaryVersion() {
        return primaryVersion;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public boolean isSpecificVersion() {
        return specificVersion;
    }

    public void setSpecificVersion(boolean specificVersion) {
        this.specificVersion = specificVersion;
    }
}
