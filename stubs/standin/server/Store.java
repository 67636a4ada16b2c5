/*
 * Stand-in for the company's servers (manager server, hub, document conversion server): the
 * in-memory data the stand-in server works on. It is loaded from the data file (data.json beside
 * this file) at start; every change made through the endpoints (passwords, groups, favourites,
 * colleagues, avatars, statistics, check-ins, uploads) lasts while the server runs. Callers hold
 * the store's lock while they use it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    static final int GROUP_MAX = 500;

    /** A file the server keeps and serves (uploaded images, logs, converted documents). */
    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    final JsonObject company;
    final List<JsonObject> departments = new ArrayList<JsonObject>();
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
    final JsonArray appGroups;
    final JsonArray adapters;
    final int homepageVersion;
    final List<String> runtimeVersions = new ArrayList<String>();
    final JsonObject apk;
    final JsonArray ssos;
    final JsonArray vpns;

    /** Secret handed to a logged-in client as user.password; the contacts list asks for it. */
    final Map<String, String> loginKeys = new HashMap<String, String>();
    final Map<String, String> verifyCodes = new HashMap<String, String>();
    final Map<String, JsonObject> ssoTokens = new HashMap<String, JsonObject>();
    final Map<String, JsonObject> mailSessions = new HashMap<String, JsonObject>();
    final List<JsonObject> statistics = new ArrayList<JsonObject>();
    final Map<String, Integer> statisticCounts = new LinkedHashMap<String, Integer>();
    final Map<String, JsonObject> showUps = new LinkedHashMap<String, JsonObject>();
    final List<JsonObject> checkIns = new ArrayList<JsonObject>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();

    private final SecureRandom random = new SecureRandom();
    private int sequence = 1;

    Store(File dataFile) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), Request.UTF8))
                .getAsJsonObject();
        company = root.getAsJsonObject("company");
        for (JsonElement e : array(root, "departments")) {
            departments.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(root, "users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(str(user, "uuid"), user);
            loginKeys.put(str(user, "uuid"), newSecret());
        }
        for (JsonElement e : array(root, "groups")) {
            JsonObject group = e.getAsJsonObject();
            groups.put(str(group, "id"), group);
        }
        appGroups = array(root, "appGroups");
        adapters = array(root, "adapters");
        homepageVersion = root.has("homepage") ? root.getAsJsonObject("homepage").get("version").getAsInt() : 1;
        for (JsonElement e : array(root, "runtimes")) {
            runtimeVersions.add(e.getAsString());
        }
        apk = root.has("apk") ? root.getAsJsonObject("apk") : new JsonObject();
        ssos = array(root, "ssos");
        vpns = array(root, "vpns");
    }

    // ---- look-ups ----

    /** The company by its domain (as typed on the company screen) or by its id. */
    boolean isCompany(String cid) {
        return cid != null && !cid.isEmpty()
                && (cid.equalsIgnoreCase(str(company, "domain")) || cid.equals(str(company, "companyId")));
    }

    JsonObject user(String uuid) {
        return uuid == null ? null : users.get(uuid);
    }

    /** A user by the name typed at log-in: account, phone number or e-mail address. */
    JsonObject userByLoginName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String n = name.trim();
        for (JsonObject u : users.values()) {
            if (n.equals(str(u, "account")) || n.equals(str(u, "tel")) || n.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject department(String id) {
        for (JsonObject d : departments) {
            if (str(d, "departmentId").equals(id)) {
                return d;
            }
        }
        return null;
    }

    String topDepartmentId() {
        for (JsonObject d : departments) {
            if (str(d, "parentDepartmentId").isEmpty()) {
                return str(d, "departmentId");
            }
        }
        return "";
    }

    List<JsonObject> childDepartments(String parentId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject d : departments) {
            if (str(d, "parentDepartmentId").equals(parentId)) {
                result.add(d);
            }
        }
        return result;
    }

    List<JsonObject> membersOf(String departmentId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            if (str(u, "departmentId").equals(departmentId)) {
                result.add(u);
            }
        }
        return result;
    }

    /** Members of the department and of every department below it. */
    int memberCount(String departmentId) {
        int count = membersOf(departmentId).size();
        for (JsonObject child : childDepartments(departmentId)) {
            count += memberCount(str(child, "departmentId"));
        }
        return count;
    }

    List<JsonObject> groupsOf(String uuid) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject g : groups.values()) {
            if (contains(g.getAsJsonArray("groupMembers"), uuid)) {
                result.add(g);
            }
        }
        return result;
    }

    JsonObject adapterOf(String pacName) {
        for (JsonElement e : adapters) {
            if (str(e.getAsJsonObject(), "pacName").equals(pacName)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- views sent to the app ----

    /** A user as the app's contact lists and log-in read it (no password). */
    JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        v.addProperty("uuid", str(u, "uuid"));
        v.addProperty("name", str(u, "name"));
        v.addProperty("account", str(u, "account"));
        v.addProperty("myAccount", str(u, "myAccount"));
        v.addProperty("companyId", str(company, "companyId"));
        v.addProperty("departmentId", str(u, "departmentId"));
        JsonObject d = department(str(u, "departmentId"));
        v.addProperty("department", d == null ? "" : str(d, "departmentName"));
        v.addProperty("position", str(u, "position"));
        v.addProperty("tel", str(u, "tel"));
        v.addProperty("email", str(u, "email"));
        v.addProperty("avatar", str(u, "avatar"));
        v.addProperty("isAdmin", str(u, "isAdmin"));
        v.addProperty("elionCode", str(u, "elionCode"));
        v.addProperty("oaAccount", str(u, "oaAccount"));
        v.addProperty("createdTime", str(company, "created"));
        return v;
    }

    JsonObject departmentView(JsonObject d) {
        JsonObject v = new JsonObject();
        String id = str(d, "departmentId");
        v.addProperty("_id", id);
        v.addProperty("departmentId", id);
        v.addProperty("departmentName", str(d, "departmentName"));
        v.addProperty("companyId", str(company, "companyId"));
        v.addProperty("companyName", str(company, "name"));
        v.addProperty("parentDepartmentId", str(d, "parentDepartmentId"));
        v.addProperty("memberNumber", String.valueOf(memberCount(id)));
        v.addProperty("createdTime", str(company, "created"));
        v.addProperty("updatedTime", str(company, "created"));
        return v;
    }

    /** A group as StringUtilSub.SqlToObj and FriendListActivity read it. */
    JsonObject groupView(JsonObject g) {
        JsonObject v = new JsonObject();
        JsonArray members = g.getAsJsonArray("groupMembers");
        v.addProperty("id", str(g, "id"));
        v.addProperty("name", str(g, "name"));
        v.addProperty("introduce", str(g, "introduce"));
        v.addProperty("number", members.size());
        v.addProperty("max_number", g.has("max_number") ? g.get("max_number").getAsInt() : GROUP_MAX);
        v.addProperty("create_user_id", str(g, "create_user_id"));
        v.addProperty("create_dateTime", str(g, "create_dateTime"));
        v.addProperty("avatar", str(g, "avatar"));
        v.add("groupMembers", members.deepCopy());
        return v;
    }

    JsonArray collectionsOf(JsonObject u) {
        if (!u.has("collections")) {
            u.add("collections", new JsonArray());
        }
        return u.getAsJsonArray("collections");
    }

    /**
     * The user's usual colleagues. A user without a saved list starts from the other members of
     * the department the app names.
     */
    JsonArray colleaguesOf(JsonObject u, String departmentId) {
        if (!u.has("colleagues")) {
            JsonArray list = new JsonArray();
            String dept = departmentId == null || departmentId.isEmpty() ? str(u, "departmentId") : departmentId;
            for (JsonObject m : membersOf(dept)) {
                if (!str(m, "uuid").equals(str(u, "uuid"))) {
                    list.add(str(m, "uuid"));
                }
            }
            u.add("colleagues", list);
        }
        return u.getAsJsonArray("colleagues");
    }

    // ---- helpers ----

    String newId(String prefix) {
        String id;
        do {
            id = prefix + (2000 + sequence++);
        } while (groups.containsKey(id) || files.containsKey(id));
        return id;
    }

    String newSecret() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : fallback;
    }

    static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean remove(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }
}
