/*
 * Gson-mapped model of a JSON response whose payload sits under a "data" key. It holds session ids
 * and a token, the company and user, VPN and SSO lists, a home page string, and a block of app
 * versions and app groups. Gson fills each public field by matching its @SerializedName key. A key
 * missing from the JSON leaves its field at the Java default: null for objects, 0 for the ints.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppData implements Serializable {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("topId")
        public String topId;
        @SerializedName("token")
        public String token;
        @SerializedName("company")
        public Company company;
        @SerializedName("user")
        public UserInfo userInfo;
        @SerializedName("vpns")
        public List<VPNInfo> vpns;
        @SerializedName("companyTitle")
        public String companyTitle;
        @SerializedName("ssos")
        public List<SSOSModel> ssosModels;
        @SerializedName("homepage")
        public String homePage;
        @SerializedName("datajsApps")
        public DataJSApps dataJSApps;
        /**
         * The JSON key is "state" while the field is named initState, so only the annotation
         * string ties the two together.
         */
        @SerializedName("state")
        public int initState;
        @SerializedName("validCount")
        public int validCount;

        public static class DataJSApps {
            @SerializedName("incrementalVersions")
            public AppIncremental appIncremental;
            @SerializedName("groupList")
            public List<GroupList> groupList;

            public static class AppIncremental {
                @SerializedName("enterplorerHomepage")
                public EnterplorerHomepage enterplorerHomepage;
                @SerializedName("applications")
                public List<HomePageApps> applications;

                /**
                 * Has the same three JSON keys as the top-level HomePageApps class, but it is a
                 * separate nested type, so the two are not assignable to each other.
                 */
                public static class HomePageApps {
                    @SerializedName("appId")
                    public String appId;
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("version")
                    public String version;
                }

                public static class EnterplorerHomepage {
                    @SerializedName("downloadUrl")
                    public String downloadUrl;
                    @SerializedName("incrementalVersion")
                    public int incrementalVersion;
                }
            }

            /**
             * Each group wraps the HomeAppsBean entries read from its "apps" key.
             */
            public static class GroupList {
                @SerializedName("apps")
                public List<HomeAppsBean> homeAppsBeans;
            }
        }
    }
}
