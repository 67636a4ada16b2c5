package com.dravevo.common;

public class Globals {

    /**
     * Folder name only, with no slashes, so callers must add separators themselves when joining it
     * into a path.
     */
    public static final String APP_WEB_ROOT_PATH = "web";
    public static final String MANUAL_PROXY = "enterplorer_last_proxy";
    public static final String MANUAL_PROXY_PORT = "enterplorer_last_proxy_port";
    public static final String MANUAL_BASE_URL = "enterplorer_last_url";
    public static final String USER_NAME = "account";
    public static final String PASSWORD = "password";

    public static final String MIPUSH_APPID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APPKEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * The three enterplorer_home names differ only by suffix, so each name identifies a separate
     * object to the page scripts.
     */
    public static final String JS_OBJECT_ENTERPLORER_HOME = "enterplorer_home";
    public static final String JS_OBJECT_ENTERPLORER_HOME_SEARCH = "enterplorer_home_search";
    public static final String JS_OBJECT_ENTERPLORER_HOME_EXTEND = "enterplorer_home_extend";

    public static final String SHOULD_SHOW_INTRODUCE_VIEW = "shoule_show_introduce_view";

    //画板页面分享
    public static final String SHARE = "share";
    public static final String SHARE_TARGET ="shareInfo";

    public static final String FORWARD_MESSAGE="forward_message";

    /**
     * 用户信息存储
     */
    public static final String DATA_USER_INFO = "com.dravevo.enterplorer.user.info";
    //通知栏存储
    public static final String NOTIFICATIONSTATE = "notificationState";
    public static final String NOTIFICATIONWHERE = "notificationWhere";

    //重置密码状态
    public static final String PASSWORD_STATE = "passwordresetstate";

    /**
     * Holds the stored version of the incremental home-page package, checked against newer
     * versions.
     */
    public static final String VERSION_YSP_INCREMENTAL_HOME_PAGE = "version_ysp_home_page";

    public static final String UUID = "uuid";

    //下拉布局
    public static String ENABLE_CAPTURE = "enable_capture";

    //ysp特色路径
    public static final String YSP_NEW_ADAPTER_PAC_PATH = "xcloud2json";
    /**
     * UserLoginDataParser joins this directly with the incremental version, with no separator:
     * version 12 gives the home directory "homePage12".
     */
    public static final String YSP_NEW_HOMEPAGE_PATH = "homePage";

    // 用户存储后台OA信息
    public static final String YILI_CH_NAME = "yili_ch_name";
    public static final String MY_OLD_DOMAIN_NAME_DATAS = "my_old_domain_name";
    public static final String OA_USERNAME = "oa_username";
    public static final String OA_PASSWORD = "oa_password";
    public static final String OA_ELIONCODE = "oa_elioncode";
    public static final String OA_ACCOUNT = "oa_account";
    public static final String OA_UUID = "oa_uuid";

    public static final String HOME_DIR = "home_dir";

    /**
     * The scheme prefix that the native-link constants below build on, so changing it changes all
     * of them at once.
     */
    public static final String DRAVEVO_PROTOCOL = "enterplorer://";
    //本地应用版本控制
    public static final String APK_STATIC = DRAVEVO_PROTOCOL + "static/";
    public static final String BLUETOOTH = DRAVEVO_PROTOCOL +"bluetooth/";
    public static final String NATIVE_EMAIL = DRAVEVO_PROTOCOL +"email/";
    public static final String NATIVE_OTHER_APP = DRAVEVO_PROTOCOL+"launcher/"; //原生url协议

    /**
     * Key for one runtime version that applies to the whole app rather than to a single web app.
     */
    public static final String RT_GLOBAL_VERSION = "global_runtime_version"; // 全局的runtime版本控制

    public static final String ACTION_FINISH_BASE_ACTIVITY = "action.finish.all.activity";

    /**
     * AUTHCODE and AUTHCODETIME are mutable statics, unlike most keys here.
     */
    public static String AUTHCODE = "authcode";
    public static String AUTHCODETIME = "authcodetime";

    // 导入“注销” 功能使用
    public static final String YSP_SSO_OBJECT = "ysp_sso_login_obj";
    public static final String YSP_TOKEN="TOKEN";

    public static final String SP_COMPANY_ID = "sp_company_id";
    public static final String SP_COMPANY_THEME_CODE = "sp_company_theme_code";
    public static final String SP_COMPANY_LOGO = "sp_company_logo";
    public static final String SP_COMPANY_PLACE_HOLDER = "sp_company_place_holder";
    public static final String SP_COMPANY_HOST = "sp_company_host";
    public static final String SP_HUB_GET_PROXY_IP="sp_enterplorer_hub_get_proxy_ip";
    public static final String SP_HUB_GET_PROXY_PORT="sp_enterplorer_hub_get_proxy_port";
    public static final String SP_HUB_GET_SERVER="sp_enterplorer_hub_get_server";
    /**
     * 是否显示通讯录标签标志
     */
    public static final String YSP_HAS_CONTACTS ="ysp_has_contacts_func";

    // 保存用户登录信息
    public static final String SP_LOGIN_DATA = "enterplorer_login_data";
    /**
     * Uses a capital "E", unlike DRAVEVO_PROTOCOL, so a case-sensitive prefix match against that
     * constant will not match it.
     */
    public static String IM_MESSAGE_CONTACT = "Enterplorer://contact";
    /**
     * Mutable int shared by every reader, starting at 500.
     */
    public static int GROUPMAX = 500;

    public static final String USE_MANAGER_RUN_TIMES = "use_manager_runtimes"; // 记录用户使用管理台时应用的启动次数

    //邮件模块是否开启
    public static final String YSP_EMAIL_AVAILABLE = "email_available";

    /**
     * Already a complete "name=value" pair, so it can be added to a query string as is without
     * extra encoding.
     */
    public static final String YSP_PARAM_FORCE_PC = "_ysp_forcepc=1";
    public static final String YSP_DATA_JS = "ysp_data_js";
    public static final String YSP_PREFERENCES = "ysp_rongCloud";
    public static final String YSP_USER_INFO = "userInfo";
    public static final String YSP_INTER_STATUE = "status";
    /**
     * A bare "@" kept as a constant for building or splitting strings.
     */
    public static final String AT = "@";
    public static final String YSP_COMPANY_ID = "companyId";
    public static final String YSP_TOP_ID = "topId";
    public static final String YSP_DEPARTMENT_ID = "departmentId";

    public static final String YSP_UPLOAD_DATA_PARAM = "ysp_upload_data_param";

    public static final String YSP_POST_DOWNLOAD_DATA = "ysp_post_download_data";
    public static final String SP_BADGE_NUM = "sp_badge_num";

    /**
     * WEB_APP_NAME and WEB_APP_ID are parameter names beginning with "_ysp_", the same prefix as
     * the force-PC pair above.
     */
    public static final String WEB_APP_NAME = "_ysp_appname";
    public static final String WEB_APP_ID = "_ysp_appid";
    public static final String YSP_DEBUG = "isDebug";
    public static final String YSP_NO_CLEAR_CONTACTS_MODEL = "ysp_no_clear_contacts_model"; // 不清除通讯录模式

    public static final String YSP_DEBUG_WEB_VIEW_MODE = "web_view_mode";

    // 应用版本升级检查
    public static final String SP_SPLASH_CHECK_UPDATE = "sp_check_update_auto";

    // 登音信短信提醒
    public static final String SP_MESSAGE_ALERT_ENABLE = "message_alert_enable";
    //App服务窗是否显示
    public static int MESSAGE_FRAGMENT_STATUS = 0;

    // 告警业务
    public static final String WARN_TO_DO = DRAVEVO_PROTOCOL + "todo/";

    /**
     * 当前用户和服务器绑定信息保存内容
     */
    public static final String NO_CLEAR_SHP = "enter_no_clear_sp";


    // 判断当前使用方式
    public static final String SP_MULTI_DEVICES = "sp_multi_devices";

    /**
     * The nickname and address keys share one prefix, so they can be told apart from other stored
     * entries.
     */
    public static final String YSP_USER_NICK_NAME = "dravevo_email_nickname";
    public static final String YSP_USER_EMAIL="dravevo_email_address";

}
