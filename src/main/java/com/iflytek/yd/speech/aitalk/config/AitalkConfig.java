/*
 * Holds recognizer settings derived from a plugin directory. The constructor loads the native
 * library and sets defaults for the cn resource, the grammar directory and the version.
 * setParameter can then change the input type or, after test-opening the resource, the language.
 */
package com.iflytek.yd.speech.aitalk.config;

import android.content.Context;

import com.iflytek.base.prefs.PrefsStore;
import com.iflytek.yd.aitalk.Aitalk5;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aitalk.impl.AitalkResource;

public class AitalkConfig {

    // config
    private String pluginPath = null;
    private PrefsStore setting = null;
    private String language = "cn";
    private int inputType = 0;
    private String resPath = "";
    private int resVersion = 0;
    private String grammarPath = "";

    public AitalkConfig(Context context, String pluginPath, PrefsStore setting) {
        Logger.debug("AitalkConfig", "AitalkConfig, pluginpath:" + pluginPath);
        this.pluginPath = pluginPath;
        Aitalk5.loadLibrary(pluginPath + "lib/libaitalkone_yd_v1.so");
        this.setting = setting;

        inputType = 0;
        language = "cn";
        resPath = this.pluginPath + "lib/libaitalkone_res_cn.so";
        // pluginPath must end with a separator; "/p/" gives "/p/grmBuild/".
        grammarPath = this.pluginPath + "grmBuild/";
        resVersion = 0x483;
    }

    /**
     * 说明 设置参数
     *
     * @param name  参数key
     * @param value 参数值
     * @return 故障码
     */
    public int setParameter(String name, String value) {
        int err = 0;
        // Only "0" or "1" is accepted; other values are logged, leave inputType as is and still
        // return 0.
        if ("input_type".equals(name)) {
            if ("1".equals(value) || "0".equals(value)) {
                inputType = Integer.parseInt(value);
            } else {
                Logger.debug("AitalkConfig", "setParameter error inputtype:" + value);
            }
        } else if ("lauguage".equals(name)) {
            String res = "";
            int ver = 0;

            // Only "cn" maps to a resource; any other value tries an empty path with version 0.
            if ("cn".equals(value)) {
                res = pluginPath + "lib/libaitalkone_res_cn.so";
                ver = 0x483;

            }

            // Settings change only when the test open returns 0; otherwise the open's code is
            // replaced by 800016 and the previous language stays.
            if ((err = loadResource(res, ver)) == 0) {
                this.resPath = res;
                this.resVersion = ver;
                this.language = value;
            } else {
                err = 800016;
                Logger.debug("AitalkConfig", "setParameter error lang:" + value + " res=" + res + " ver=" + ver);
            }
        }

        // Unrecognized keys return 0 without changes.
        return err;
    }

    /**
     * Opens and immediately closes the resource only to check it, returning the open result.
     */
    private int loadResource(String res, int ver) {
        AitalkResource aitalkRes = new AitalkResource();
        int effect = aitalkRes.open(res, ver);
        aitalkRes.close();
        return effect;
    }

    /**
     * Returns true in every case.
     */
    public boolean isSupported() {
        boolean support = true;
        return support;
    }

    public String getLanguage() {
        return language;
    }

    public String getResPath() {
        return resPath;
    }

    public String getGrammarPath() {
        return grammarPath;
    }

    public int getResVersion() {
        return resVersion;
    }

    public int getInputType() {
        return inputType;
    }

}
