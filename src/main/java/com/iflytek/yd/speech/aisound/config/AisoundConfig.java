/*
 * Loads the synthesis native library from a plugin directory and registers one resource file under
 * key 9. The engine later passes that key to native creation as a resource id and uses it to
 * answer read requests.
 */
package com.iflytek.yd.speech.aisound.config;

import android.content.Context;
import android.util.SparseArray;

import com.iflytek.base.prefs.PrefsStore;
import com.iflytek.yd.aisound.Aisound;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aisound.engine.AisoundResource;

public class AisoundConfig {

    // input data
    private String pluginPath = null;
    private PrefsStore setting = null;
    private String resPath = null;
    private Context context = null;
    private SparseArray<AisoundResource> resources;

    public AisoundConfig(Context context, String pluginpath, PrefsStore settings) {
        this.setting = settings;
        this.pluginPath = pluginpath;
        this.context = context;

        // Paths are built by plain concatenation, so pluginpath must end with a separator:
        // "/data/plug/" gives "/data/plug/lib/libTtsResource.so".
        Aisound.loadLibrary(pluginpath + "lib/libaisound5_yd_v3.so");
        resources = new SparseArray<>();
        resPath = pluginPath + "lib/libTtsResource.so";
        AisoundResource aisoundResource = new AisoundResource(resPath);
        resources.put(9, aisoundResource);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the live array, so the engine's destroy closes these same resource objects.
     */
    public SparseArray<AisoundResource> getResources() {
        Logger.debug("AisoundConfig", "getResources resourceArray size = " + resources.size());
        return resources;
    }

}
