/*
 * Stand-in for the company's servers (manager server, hub, document conversion server): the
 * manager server's endpoints that the app posts to (Retrofit interfaces LoginAuthApi,
 * InterfaceApi, EnterApi; the password-recovery URL). Replies use the app's envelope
 * {"status": 1|0, "message": ..., "data": ...}; the work is done on the Store.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Dispatches each POST by exact path match in handle to one private handler, which reads form
 * fields or multipart parts from the Request, then reads and changes the shared Store in place,
 * with no copies and no persistence beyond it. Every reply is built with ok or fail, so a handler
 * either returns status 1 with its data or stops at the first failed check with status 0 and a
 * message. Log-in, password change and contact listing work in sequence: the login key stored by
 * changePassword or returned by login is what allContacts accepts in place of the password. IM
 * tokens are derived from the user id by imTokenOf rather than issued, and sign-on, mail and
 * avatar handlers record their sessions and files in Store maps that other handlers, such as
 * mailbox, later look up.
 */
final class ManagerApi {

    private static final String WRONG_LOGIN = "用户名或密码错误";
    private static final String NO_COMPANY = "企业不存在";
    private static final String NO_USER = "用户不存在";
    private static final String NO_GROUP = "群组不存在";

    private final Store store;
    private final Packages packages;

    ManagerApi(Store store, Packages packages) {
        this.store = store;
        this.packages = packages;
    }

    /** The reply for a POST to the path, or null when the manager server has no such endpoint. */
    StandInServer.Response handle(Request req) {
        String p = req.path;
        if ("/v2/companyInfo".equals(p)) {
            return companyInfo(req);
        } else if ("/v2/newLogin".equals(p)) {
            return login(req);
        } else if ("/v2/changepwd".equals(p)) {
            return changePassword(req);
        } else if ("/v2/verify".equals(p)) {
            return verify(req);
        } else if ("/v2/getCode".equals(p)) {
            return getCode(req);
        } else if ("/v2/getToken".equals(p)) {
            return imToken(req);
        } else if ("/v2/checkApkVersion".equals(p)) {
            return checkApkVersion(req);
        } else if ("/all".equals(p)) {
            return allContacts(req);
        } else if ("/departmentmembers".equals(p)) {
            return departmentMembers(req);
        } else if ("/u/colleagues".equals(p)) {
            return colleagues(req);
        } else if ("/u/addColleague".equals(p)) {
            return changeColleague(req, true);
        } else if ("/u/deleteColleague".equals(p)) {
            return changeColleague(req, false);
        } else if ("/v2/getUserInfo".equals(p)) {
            return userInfo(req);
        } else if ("/v2/groups".equals(p)) {
            return groupsOfUser(req);
        } else if ("/v2/group".equals(p)) {
            return group(req);
        } else if ("/v2/addgroup".equals(p)) {
            return addGroup(req);
        } else if ("/v2/joingroup".equals(p)) {
            return joinGroup(req);
        } else if ("/v2/quitgroup".equals(p)) {
            return quitGroup(req.field("gid"), Arrays.asList(req.field("uuid")));
        } else if ("/v2/newQuitGroup".equals(p)) {
            return quitGroup(req.field("gid"), req.fieldValues("uuids[]"));
        } else if ("/v2/editGroup".equals(p)) {
            return editGroup(req);
        } else if ("/v2/imgupload".equals(p)) {
            return userAvatar(req);
        } else if ("/v2/collections".equals(p)) {
            return collections(req);
        } else if ("/v2/addCollection".equals(p)) {
            return changeCollection(req, true);
        } else if ("/v2/deleteCollection".equals(p)) {
            return changeCollection(req, false);
        } else if ("/v2/addstatistics".equals(p)) {
            return statistics(req);
        } else if ("/v2/showup".equals(p)) {
            return showUp(req);
        } else if ("/v2/checkIn".equals(p)) {
            return checkIn(req);
        } else if ("/v2/token".equals(p)) {
            return ssoToken(req);
        } else if ("/v2/email".equals(p)) {
            return emailUrl(req);
        } else if ("/debug/upload".equals(p)) {
            return debugUpload(req);
        }
        return null;
    }

    // ---- company and log-in ----

    private StandInServer.Response companyInfo(Request req) {
        if (!store.isCompany(req.field("cid"))) {
            return fail("企业域名不存在");
        }
        JsonObject c = store.company;
        JsonObject data = new JsonObject();
        data.addProperty("companyId", Store.str(c, "companyId"));
        data.addProperty("name", Store.str(c, "name"));
        data.addProperty("website", Store.str(c, "website"));
        data.addProperty("iconUrl", Store.str(c, "iconUrl"));
        data.addProperty("placeHolder", Store.str(c, "placeHolder"));
        data.addProperty("themeCode", Store.str(c, "themeCode"));
        return ok(data);
    }

    /**
     * The user log-in: company id, the login name in "uuid" and the password. On success "data"
     * holds the session (uuid = IM user id, token = IM token), the company, the user, the apps
     * with their packages and the home page package.
     */
    private StandInServer.Response login(Request req) {
        if (!store.isCompany(req.field("companyId"))) {
            return fail(NO_COMPANY);
        }
        JsonObject u = store.userByLoginName(req.field("uuid"));
        if (u == null || !Store.str(u, "password").equals(req.field("password"))) {
            return fail(WRONG_LOGIN);
        }
        String uuid = Store.str(u, "uuid");
        JsonObject c = store.company;
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        data.addProperty("topId", store.topDepartmentId());
        data.addProperty("token", imTokenOf(uuid));
        data.addProperty("state", u.has("state") ? u.get("state").getAsInt() : 1);
        data.addProperty("validCount", c.has("validCount") ? c.get("validCount").getAsInt() : 1);
        data.addProperty("deviceToken", store.newSecret());
        data.addProperty("timestamp", req.has("timestamp") ? parseLong(req.field("timestamp")) : System.currentTimeMillis());
        data.addProperty("sdk_sum", req.field("sdk_sum"));
        data.addProperty("companyTitle", Store.str(c, "name"));
        data.add("company", companyView(req.baseUrl));
        JsonObject user = store.userView(u);
        user.addProperty("password", store.loginKeys.get(uuid));
        data.add("user", user);
        data.add("vpns", store.vpns.deepCopy());
        data.add("ssos", store.ssos.deepCopy());
        data.addProperty("homepage", packages.legacyHomePagePath());
        data.add("datajsApps", appsView());
        StandInServer.Response r = ok(data);
        r.cookie = "ysp_session=" + store.newSecret() + "; Path=/; HttpOnly";
        return r;
    }

    private JsonObject companyView(String baseUrl) {
        JsonObject c = store.company;
        JsonObject v = new JsonObject();
        v.addProperty("companyId", Store.str(c, "companyId"));
        v.addProperty("name", Store.str(c, "name"));
        v.addProperty("created", Store.str(c, "created"));
        v.addProperty("website", Store.str(c, "website"));
        v.addProperty("managerServer", baseUrl);
        v.addProperty("defaultPageUrl", Store.str(c, "defaultPageUrl"));
        v.addProperty("themeColor", Store.str(c, "themeColor"));
        v.addProperty("themeCode", Store.str(c, "themeCode"));
        v.addProperty("privateDeployment", Store.bool(c, "privateDeployment", false));
        v.addProperty("enableCapture", Store.bool(c, "enableCapture", true));
        v.addProperty("useContacts", Store.bool(c, "useContacts", true));
        v.addProperty("useManager", Store.bool(c, "useManager", true));
        v.addProperty("checkInServer", Store.str(c, "checkInServer"));
        v.add("runtimes", Store.array(c, "runtimes").deepCopy());
        JsonObject doc = new JsonObject();
        doc.addProperty("documentSecurity", c.has("documentSecurity") ? c.get("documentSecurity").getAsInt() : 2);
        doc.addProperty("serverAddress", baseUrl + "/dcs.web/upload");
        v.add("docSetting", doc);
        return v;
    }

    /** datajsApps: the app groups and the versions and paths of the home page and adapters. */
    private JsonObject appsView() {
        JsonObject v = new JsonObject();
        v.addProperty("prevLoad", Store.bool(store.company, "prevLoad", false));
        JsonArray groupList = new JsonArray();
        for (JsonElement g : store.appGroups) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            for (JsonElement a : Store.array(group, "apps")) {
                JsonObject app = a.getAsJsonObject();
                app.remove("adapter");
                if (!app.has("appImgUrl")) {
                    app.addProperty("appImgUrl", "");
                }
            }
            groupList.add(group);
        }
        v.add("groupList", groupList);
        JsonObject incremental = new JsonObject();
        JsonObject home = new JsonObject();
        home.addProperty("downloadUrl", packages.homePagePath());
        home.addProperty("incrementalVersion", store.homepageVersion);
        incremental.add("enterplorerHomepage", home);
        JsonArray applications = new JsonArray();
        for (JsonElement e : store.adapters) {
            JsonObject adapter = e.getAsJsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("appId", Store.str(adapter, "appId"));
            a.addProperty("version", Store.str(adapter, "version"));
            a.addProperty("downloadUrl", packages.adapterPath(Store.str(adapter, "pacName")));
            applications.add(a);
        }
        incremental.add("applications", applications);
        v.add("incrementalVersions", incremental);
        return v;
    }

    private StandInServer.Response changePassword(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null) {
            return fail(NO_USER);
        }
        String password = req.field("password");
        if (password.isEmpty()) {
            return fail("密码不能为空");
        }
        u.addProperty("password", password);
        u.addProperty("state", 1);
        store.loginKeys.put(Store.str(u, "uuid"), store.newSecret());
        store.verifyCodes.remove(Store.str(u, "uuid"));
        return ok(null, "密码修改成功");
    }

    /** Password recovery, first step: the user behind a login name, phone number or e-mail. */
    private StandInServer.Response verify(Request req) {
        String cid = req.field("companyId");
        if (!cid.isEmpty() && !store.isCompany(cid)) {
            return fail(NO_COMPANY);
        }
        JsonObject u = store.userByLoginName(req.field("byWhich"));
        if (u == null) {
            return fail(NO_USER);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uuid", Store.str(u, "uuid"));
        return ok(data);
    }

    /** A verification code "sent" to the user's phone or mailbox (printed by the server). */
    private StandInServer.Response getCode(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        String to = req.field("byWhich");
        if (u == null || !(to.equals(Store.str(u, "tel")) || to.equalsIgnoreCase(Store.str(u, "email"))
                || to.equals(Store.str(u, "account")))) {
            return fail(NO_USER);
        }
        String code = store.newCode();
        store.verifyCodes.put(Store.str(u, "uuid"), code);
        System.out.println("[stand-in] verification code for " + to + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return ok(data);
    }

    private StandInServer.Response imToken(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null) {
            return fail(NO_USER);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", imTokenOf(Store.str(u, "uuid")));
        return ok(data);
    }

    /** The IM token of a user: the IM stand-in connects as the user the token names. */
    static String imTokenOf(String uuid) {
        return "im:" + uuid;
    }

    private StandInServer.Response checkApkVersion(Request req) {
        if (!store.isCompany(req.field("companyId"))) {
            return fail(NO_COMPANY);
        }
        JsonObject data = new JsonObject();
        data.addProperty("versionName", Store.str(store.apk, "versionName"));
        data.addProperty("updateLog", Store.str(store.apk, "updateLog"));
        data.addProperty("downloadUrl", req.baseUrl + "/" + packages.apkPath());
        data.addProperty("enableUpdate", Store.bool(store.apk, "enableUpdate", true));
        return ok(data);
    }

    // ---- contacts ----

    private StandInServer.Response allContacts(Request req) {
        if (!store.isCompany(req.field("companyId"))) {
            return fail(NO_COMPANY);
        }
        JsonObject u = store.user(req.field("uuid"));
        String auth = req.field("password");
        if (u == null || auth.isEmpty()
                || !(auth.equals(store.loginKeys.get(Store.str(u, "uuid"))) || auth.equals(Store.str(u, "password")))) {
            return fail("身份验证失败，请重新登录");
        }
        List<JsonObject> members = new ArrayList<JsonObject>(store.users.values());
        return ok(contacts(members, store.departments));
    }

    private StandInServer.Response departmentMembers(Request req) {
        String cid = req.field("companyId");
        if (!cid.isEmpty() && !store.isCompany(cid)) {
            return fail(NO_COMPANY);
        }
        String id = req.field("id");
        if (id.isEmpty()) {
            id = store.topDepartmentId();
        }
        if (store.department(id) == null) {
            return fail("部门不存在");
        }
        return ok(contacts(store.membersOf(id), store.childDepartments(id)));
    }

    private StandInServer.Response colleagues(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null || !store.isCompany(req.field("companyId"))) {
            return fail(NO_USER);
        }
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonElement e : store.colleaguesOf(u, req.field("departmentId"))) {
            JsonObject m = store.user(e.getAsString());
            if (m != null) {
                members.add(m);
            }
        }
        return ok(contacts(members, new ArrayList<JsonObject>()));
    }

    private StandInServer.Response changeColleague(Request req, boolean add) {
        JsonObject u = store.user(req.field("uuid"));
        JsonObject target = store.user(req.field("targetUuid"));
        if (u == null || target == null || !store.isCompany(req.field("cid"))) {
            return fail(NO_USER);
        }
        JsonArray list = store.colleaguesOf(u, null);
        String id = Store.str(target, "uuid");
        if (add) {
            if (Store.contains(list, id)) {
                return ok(null, "已是常用联系人");
            }
            list.add(id);
            return ok(store.userView(target), "添加成功");
        }
        if (!Store.remove(list, id)) {
            return fail("不是常用联系人");
        }
        return ok(null, "删除成功");
    }

    private StandInServer.Response userInfo(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        String cid = req.field("companyId");
        if (u == null || (!cid.isEmpty() && !store.isCompany(cid))) {
            return fail(NO_USER);
        }
        JsonObject data = store.userView(u);
        data.addProperty("createTime", Store.str(data, "createdTime"));
        return ok(data);
    }

    private JsonObject contacts(List<JsonObject> members, List<JsonObject> departments) {
        JsonObject data = new JsonObject();
        JsonArray m = new JsonArray();
        for (JsonObject u : members) {
            m.add(store.userView(u));
        }
        JsonArray d = new JsonArray();
        for (JsonObject dept : departments) {
            d.add(store.departmentView(dept));
        }
        data.add("members", m);
        data.add("departments", d);
        return data;
    }

    // ---- IM groups ----

    private StandInServer.Response groupsOfUser(Request req) {
        if (store.user(req.field("id")) == null) {
            return fail(NO_USER);
        }
        JsonArray data = new JsonArray();
        for (JsonObject g : store.groupsOf(req.field("id"))) {
            data.add(store.groupView(g));
        }
        return ok(data);
    }

    private StandInServer.Response group(Request req) {
        JsonObject g = store.groups.get(req.field("gid"));
        return g == null ? fail(NO_GROUP) : ok(store.groupView(g));
    }

    /** A new group: creator in "id", name in "name", the other members in "cids" (comma list). */
    private StandInServer.Response addGroup(Request req) {
        String creator = req.field("id");
        String name = req.field("name").trim();
        if (store.user(creator) == null) {
            return fail(NO_USER);
        }
        if (name.isEmpty()) {
            return fail("群组名称不能为空");
        }
        JsonArray members = new JsonArray();
        members.add(creator);
        for (String id : splitIds(req.field("cids"))) {
            if (store.user(id) != null && !Store.contains(members, id)) {
                members.add(id);
            }
        }
        if (members.size() > Store.GROUP_MAX) {
            return fail("群组成员上限为" + Store.GROUP_MAX + "人");
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", store.newId("g"));
        g.addProperty("name", name);
        g.addProperty("introduce", "");
        g.addProperty("create_user_id", creator);
        g.addProperty("create_dateTime", Store.now());
        g.addProperty("avatar", "");
        g.add("groupMembers", members);
        store.groups.put(Store.str(g, "id"), g);
        return ok(store.groupView(g), "创建成功");
    }

    private StandInServer.Response joinGroup(Request req) {
        JsonObject g = store.groups.get(req.field("gid"));
        if (g == null) {
            return fail(NO_GROUP);
        }
        JsonArray members = g.getAsJsonArray("groupMembers");
        List<String> added = new ArrayList<String>();
        for (String id : splitIds(req.field("cids"))) {
            if (store.user(id) != null && !Store.contains(members, id) && !added.contains(id)) {
                added.add(id);
            }
        }
        if (added.isEmpty()) {
            return fail("没有可添加的新成员");
        }
        if (members.size() + added.size() > Store.GROUP_MAX) {
            return fail("群组成员上限为" + Store.GROUP_MAX + "人");
        }
        for (String id : added) {
            members.add(id);
        }
        return ok(store.groupView(g), "添加成功");
    }

    /** Members leave (or are removed from) a group; a group left empty is dissolved. */
    private StandInServer.Response quitGroup(String gid, List<String> uuids) {
        JsonObject g = store.groups.get(gid);
        if (g == null) {
            return fail(NO_GROUP);
        }
        JsonArray members = g.getAsJsonArray("groupMembers");
        int removed = 0;
        for (String id : uuids) {
            if (Store.remove(members, id)) {
                removed++;
            }
        }
        if (removed == 0) {
            return fail("不是群组成员");
        }
        if (members.size() == 0) {
            store.groups.remove(gid);
            return ok(null, "群组已解散");
        }
        if (!Store.contains(members, Store.str(g, "create_user_id"))) {
            g.addProperty("create_user_id", members.get(0).getAsString());
        }
        return ok(store.groupView(g), "退出成功");
    }

    /** A new group name (form) or a new group picture (multipart part "photo"). */
    private StandInServer.Response editGroup(Request req) {
        JsonObject g = store.groups.get(req.field("gid"));
        if (g == null) {
            return fail(NO_GROUP);
        }
        Request.Part photo = req.part("photo");
        if (photo != null && photo.fileName != null) {
            g.addProperty("avatar", saveImage(req, "group-" + Store.str(g, "id"), photo));
            return ok(store.groupView(g), "群头像修改成功");
        }
        String name = req.field("name").trim();
        if (name.isEmpty()) {
            return fail("群组名称不能为空");
        }
        g.addProperty("name", name);
        return ok(store.groupView(g), "修改成功");
    }

    private StandInServer.Response userAvatar(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        Request.Part photo = req.part("photo");
        if (u == null) {
            return fail(NO_USER);
        }
        if (photo == null || photo.fileName == null) {
            return fail("没有上传图片");
        }
        String url = saveImage(req, "user-" + Store.str(u, "uuid"), photo);
        u.addProperty("avatar", url);
        return ok(new JsonPrimitive(url), "上传成功");
    }

    private String saveImage(Request req, String owner, Request.Part photo) {
        String name = "files/avatar/" + owner + "-" + store.newSecret().substring(0, 8) + extension(photo.fileName);
        String type = DocConverter.imageType(name);
        if (type == null) {
            type = photo.contentType.isEmpty() || photo.contentType.contains("*") ? "image/jpeg" : photo.contentType;
        }
        store.files.put(name, new Store.StoredFile(type, photo.data));
        return req.baseUrl + "/" + name;
    }

    // ---- favourites ----

    private StandInServer.Response collections(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null || !store.isCompany(req.field("companyId"))) {
            return fail(NO_USER);
        }
        return ok(store.collectionsOf(u).deepCopy());
    }

    /** "item" is the favourite as JSON {url, iconUrl, title}; favourites are told apart by url. */
    private StandInServer.Response changeCollection(Request req, boolean add) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null || !store.isCompany(req.field("companyId"))) {
            return fail(NO_USER);
        }
        JsonObject item;
        try {
            item = JsonParser.parseString(req.field("item")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("收藏数据错误");
        }
        String url = Store.str(item, "url");
        if (url.isEmpty()) {
            return fail("收藏地址为空");
        }
        JsonArray list = store.collectionsOf(u);
        for (int i = 0; i < list.size(); i++) {
            if (Store.str(list.get(i).getAsJsonObject(), "url").equals(url)) {
                list.remove(i);
                if (add) {
                    list.add(favourite(item));
                    return ok(null, "收藏已存在");
                }
                return ok(null, "取消收藏成功");
            }
        }
        if (!add) {
            return fail("收藏不存在");
        }
        list.add(favourite(item));
        return ok(null, "收藏成功");
    }

    private static JsonObject favourite(JsonObject item) {
        JsonObject f = new JsonObject();
        f.addProperty("iconUrl", Store.str(item, "iconUrl"));
        f.addProperty("title", Store.str(item, "title"));
        f.addProperty("url", Store.str(item, "url"));
        return f;
    }

    // ---- statistics, presence, check-in ----

    /** "sobj" is a JSON array of app visits; each is kept and counted per app. */
    private StandInServer.Response statistics(Request req) {
        JsonArray visits;
        try {
            visits = JsonParser.parseString(req.field("sobj")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("统计数据错误");
        }
        for (JsonElement e : visits) {
            JsonObject visit = e.getAsJsonObject();
            store.statistics.add(visit);
            String key = Store.str(visit, "appId").isEmpty() ? Store.str(visit, "url") : Store.str(visit, "appId");
            Integer n = store.statisticCounts.get(key);
            store.statisticCounts.put(key, n == null ? 1 : n + 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("received", visits.size());
        data.addProperty("total", store.statistics.size());
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Integer> c : store.statisticCounts.entrySet()) {
            counts.addProperty(c.getKey(), c.getValue());
        }
        data.add("counts", counts);
        return ok(data);
    }

    private StandInServer.Response showUp(Request req) {
        JsonObject u = store.user(req.field("uuid"));
        if (u == null) {
            return fail(NO_USER);
        }
        JsonObject record = store.showUps.get(Store.str(u, "uuid"));
        if (record == null) {
            record = new JsonObject();
            record.addProperty("uuid", Store.str(u, "uuid"));
            record.addProperty("count", 0);
            store.showUps.put(Store.str(u, "uuid"), record);
        }
        record.addProperty("name", req.field("name"));
        record.addProperty("count", record.get("count").getAsInt() + 1);
        record.addProperty("lastShowUp", Store.now());
        return ok(record.deepCopy());
    }

    private StandInServer.Response checkIn(Request req) {
        JsonObject beacon = null;
        for (JsonElement e : Store.array(store.company, "beacons")) {
            JsonObject b = e.getAsJsonObject();
            if (Store.str(b, "uuid").equalsIgnoreCase(req.field("beaconUuid"))
                    && Store.str(b, "major").equals(req.field("beaconMajor"))
                    && Store.str(b, "minor").equals(req.field("beaconMinor"))) {
                beacon = b;
            }
        }
        String cid = req.field("companyId");
        if (beacon == null || !store.isCompany(cid)) {
            return fail("不在签到范围内");
        }
        JsonObject record = new JsonObject();
        record.addProperty("username", req.field("username"));
        record.addProperty("place", Store.str(beacon, "place"));
        record.addProperty("time", Store.now());
        store.checkIns.add(record);
        JsonObject data = record.deepCopy();
        data.addProperty("count", store.checkIns.size());
        return ok(data, "签到成功");
    }

    // ---- single sign-on token, mail, logs ----

    /** A token for another company system ("osType"), for the user in psCode or loginName. */
    private StandInServer.Response ssoToken(Request req) {
        JsonObject u = store.user(req.field("psCode"));
        if (u == null && !req.field("loginName").isEmpty()) {
            for (JsonObject candidate : store.users.values()) {
                if (req.field("loginName").equals(Store.str(candidate, "oaAccount"))) {
                    u = candidate;
                }
            }
        }
        if (u == null) {
            return fail(NO_USER);
        }
        String token = store.newSecret();
        JsonObject session = new JsonObject();
        session.addProperty("osType", req.field("osType"));
        session.addProperty("code", req.field("code"));
        session.addProperty("uuid", Store.str(u, "uuid"));
        store.ssoTokens.put(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("osType", req.field("osType"));
        return ok(data);
    }

    /** The web mail address to open for a mailbox: the stand-in's own mailbox page. */
    private StandInServer.Response emailUrl(Request req) {
        String email = req.field("email");
        JsonObject owner = null;
        for (JsonObject u : store.users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(Store.str(u, "email"))) {
                owner = u;
            }
        }
        if (owner == null) {
            return fail("邮箱不存在");
        }
        String token = store.newSecret();
        store.mailSessions.put(token, owner);
        JsonObject data = new JsonObject();
        data.addProperty("url", req.baseUrl + "/mail/inbox?token=" + token);
        return ok(data);
    }

    /** GET /mail/inbox?token=...: the mailbox page the /v2/email address opens. */
    StandInServer.Response mailbox(Request req) {
        JsonObject owner = store.mailSessions.get(req.field("token"));
        if (owner == null) {
            return StandInServer.Response.text(403, "invalid mail session");
        }
        return StandInServer.Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                + Packages.html(Store.str(owner, "email")) + "</title></head><body>\n<h1>"
                + Packages.html(Store.str(owner, "name")) + "</h1>\n<p>" + Packages.html(Store.str(owner, "email"))
                + "</p>\n</body></html>\n");
    }

    /** Log files from the developer screen (multipart parts named "file"). */
    private StandInServer.Response debugUpload(Request req) {
        List<Request.Part> logs = req.files();
        if (logs.isEmpty()) {
            return fail("没有日志文件");
        }
        JsonArray data = new JsonArray();
        for (Request.Part log : logs) {
            String name = "debug/logs/" + Store.now().replace(' ', '_').replace(':', '-') + "-" + log.fileName;
            store.files.put(name, new Store.StoredFile("text/plain; charset=utf-8", log.data));
            JsonObject o = new JsonObject();
            o.addProperty("name", log.fileName);
            o.addProperty("size", log.data.length);
            data.add(o);
        }
        return ok(data, "日志上传成功");
    }

    // ---- helpers ----

    private static List<String> splitIds(String text) {
        List<String> ids = new ArrayList<String>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    static StandInServer.Response ok(JsonElement data) {
        return ok(data, "");
    }

    static StandInServer.Response ok(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", message);
        o.add("data", data);
        return StandInServer.Response.json(o);
    }

    static StandInServer.Response fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return StandInServer.Response.json(o);
    }
}
