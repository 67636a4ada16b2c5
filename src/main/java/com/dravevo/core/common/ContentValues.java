/*
 * Static settings shared across the app: a mutable email flag, two mutable OA addresses, and fixed
 * strings for the login page, the user agent, root folder names, query parameters with the _ysp_
 * prefix, the name of the object exposed to JavaScript and an adapter path.
 */
package com.dravevo.core.common;

public class ContentValues {

    /**
     * Not final: any code can change it, and every reader sees the new value.
     */
    public static boolean IS_REQUEST_SEND_EMAIL = false;

    public static String OATODOURL1 = "http://oa.portal.example/seeyon/index.jsp";
    public static String OATODOURL2 = "http://oa.portal.example/seeyon/main.do?method=main&yspElionType=oaTodo";

    //登录路径
    public static final String LOGIN_URL = "enterplorer://login/local/index.html";

    /**
     * A desktop Chromium user agent ending in the app's own token; the trailing slash lets text be
     * appended with no separator.
     */
    public static final String ENTERPLORER_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko)"
            + " Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 Safari/537.36 Enterplorer-android/";

    /**
     * 应用的根目录名
     */
    public final static String APP_ENGINE_ROOT_PATH = "engine";
    public final static String APP_WEB_ROOT_PATH = "web";

    /**
     * Given in key=value form, ready to add to a query string.
     */
    public static final String YSP_PARAM_FORCE_PC = "_ysp_forcepc=1";

    public static final String YSP_SELF = "_ysp_target=self";

    //name of the object exposed to js
    public static final String JS_OBJECT_CROSSWALK = "yspUser";

    /**
     * path of the xcloud2json adapter pac
     */
    public static final String YSP_NEW_ADAPTER_PAC_PATH = "xcloud2json";

    /**
     * Only the key, without a value, unlike the two parameters above.
     */
    public static final String WEB_APP_ID = "_ysp_appid";

    public static final String WEB_APP_NAME = "_ysp_appname";

}
