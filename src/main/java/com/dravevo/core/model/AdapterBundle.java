/*
 * Pairs a JSON object with a list of adapter models held alongside it; only the adapter list can
 * be read back afterwards.
 */
package com.dravevo.core.model;

import java.util.List;

import org.json.JSONObject;

public class AdapterBundle {
    private JSONObject json;
    private List<XCloudAdapterModel> adapters;

    public AdapterBundle(JSONObject json, List<XCloudAdapterModel> adapters) {
        this.json = json;
        this.adapters = adapters;
    }

    public List<XCloudAdapterModel> getAdapters() {
        return adapters;
    }
}
