package com.dravevo.parser;

import com.dravevo.model.Update;

import org.json.JSONObject;

/**
 * Reads the "data" object of the /v2/checkApkVersion reply into an Update:
 * {"versionName": "1.2.3", "updateLog": "...", "downloadUrl": "http://...", "enableUpdate": true}.
 */
public class UpdateParser {

    private Update update;

    /**
     * A null data object leaves the update null; missing texts become "" and a missing
     * enableUpdate means no update is offered.
     */
    public void parseContent(JSONObject data) {
        if (data == null) {
            update = null;
            return;
        }
        update = new Update();
        update.setVersionName(data.optString("versionName", ""));
        update.setUpdateLog(data.optString("updateLog", ""));
        update.setDownloadUrl(data.optString("downloadUrl", ""));
        update.setEnableUpdate(data.optBoolean("enableUpdate", false));
    }

    public Update getUpdate() {
        return update;
    }
}
