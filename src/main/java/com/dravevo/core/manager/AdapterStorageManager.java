/*
 * Keeps the installed adapter packages in memory and answers the browser's per-URL and per-host
 * questions from them. registerAdapter parses every manifest into a fresh map and publishes it
 * through volatile fields, so a lookup on another thread sees either the whole old set or the
 * whole new one; until it first runs, every query returns "" or false. Queries go from a host or
 * URL through findModelUrl or matches to find, which compiles each regex once into a cache shared
 * by all adapters. Paths named in manifests are resolved by fileInside, which keeps them within
 * the adapter's folder.
 */
package com.dravevo.core.manager;

import android.text.TextUtils;

import com.dravevo.core.model.AdapterConfig;
import com.dravevo.core.model.AdapterExtra;
import com.dravevo.core.model.AdapterManifest;
import com.dravevo.core.model.NamedMatchers;
import com.dravevo.core.model.PageRule;
import com.dravevo.core.model.XCloudCheckModel;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed adapters. registerAdapter reads every folder under files/web/xcloud2json that
 * holds a manifest.json; its "config" object gives the manifest's AdapterConfig (the package's
 * config.json carries the menu, read by AdapterPackageManager). The folder name is
 * the adapter's host: in folder "oa" the page rule with target "pages/todo.json" gives the model
 * URL "adapter://oa/pages/todo.json", which the runtime loads as xcloud2json/oa/pages/todo.json.
 * <pre>
 * manifest.json: {"name", "author", "description", "logo", "homeUrl", "domain",
 *                 "pageRules": [{"title", "targetUrl", "matchers": [...]}],
 *                 "matcherGroups": [{"name", "values": [...]}],
 *                 "extras": [{"matcher", "path"}],
 *                 "config": {"userAgent", "runtimeVersion", "webView", "backIntercept",
 *                            "initScript", "blockedResources": [{"name": MIME type prefix, "values": [...]}]}}
 * </pre>
 * A matcher is a regular expression looked for in the URL, or "@name" for the patterns of the
 * manifest's matcher group with that name. Adapters are asked in the order of their folder names.
 */
public final class AdapterStorageManager {
    /**
     * RuntimeScripts.loadModel strips this prefix again to get a path under xcloud2json/.
     */
    private static final String MODEL_SCHEME = "adapter://";

    /**
     * Empty until registerAdapter runs; engine and adapter paths are built on it.
     */
    private volatile String basePath = "";
    /**
     * Replaced whole by registerAdapter and never changed in place. Its order is the sorted folder
     * order, which decides which adapter answers first.
     */
    private volatile Map<String, Adapter> adapters = Collections.emptyMap();
    /**
     * checkModel and installVersion are read only for the log line in onRuntimeEngineRequest.
     */
    private volatile XCloudCheckModel checkModel;
    private volatile int installVersion;
    /**
     * Keyed by the regex text and never cleared, so patterns survive re-registration. Invalid
     * regexes are not stored, so they are logged again on each use.
     */
    private final Map<String, Pattern> patterns = new ConcurrentHashMap<>();

    private AdapterStorageManager() {
    }

    public static AdapterStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so class initialization creates
     * the instance lazily and once.
     */
    private static final class InstanceHolder {
        private static final AdapterStorageManager INSTANCE = new AdapterStorageManager();
    }

    /**
     * Pairs an adapter's folder, used to resolve its relative paths, with its parsed manifest.
     */
    private static final class Adapter {
        final File folder;
        final AdapterManifest manifest;

        Adapter(File folder, AdapterManifest manifest) {
            this.folder = folder;
            this.manifest = manifest;
        }
    }

    /**
     * Reads the adapters installed under path (the app's files dir), replacing those read before.
     */
    public void registerAdapter(String path, XCloudCheckModel checkModel, int installVersion) {
        Map<String, Adapter> loaded = new LinkedHashMap<>();
        // listFiles returns null when the folder is missing or unreadable; the adapters are then
        // replaced by an empty map.
        File[] folders = new File(path + File.separator + "web" + File.separator + "xcloud2json").listFiles();
        if (null != folders) {
            // File sorts by path, so folders are taken in name order, case-sensitive: "B" comes
            // before "a".
            Arrays.sort(folders);
            for (File folder : folders) {
                File manifestFile = new File(folder, "manifest.json");
                // Plain files, and folders without a manifest.json, are skipped without a log
                // line.
                if (folder.isDirectory() && manifestFile.isFile()) {
                    try {
                        AdapterManifest manifest = readManifest(new JSONObject(FileUtils.readFile(manifestFile.getPath())));
                        loaded.put(folder.getName(), new Adapter(folder, manifest));
                    } catch (JSONException e) {
                        YspLogUtils.p4("适配包" + folder.getName() + "配置错误:" + e.getMessage());
                    }
                }
            }
        }
        // adapters is written last, so a thread that reads the new map also sees the new basePath,
        // checkModel and installVersion, by the volatile write order.
        this.basePath = path;
        this.checkModel = checkModel;
        this.installVersion = installVersion;
        this.adapters = loaded;
        YspLogUtils.p4("已注册适配包:" + loaded.keySet());
    }

    /**
     * The folder the adapters are installed in, files/web/xcloud2json.
     */
    public String getAdapterDir() {
        return basePath + File.separator + "web" + File.separator + "xcloud2json";
    }

    /**
     * enterplorer:// URLs and the runtime's xcloud2json/ requests are served from here.
     */
    public String getResourceRootPath() {
        return getAdapterDir();
    }

    /**
     * The model URL of the first adapter page rule matching the URL; "" when no adapter has one.
     */
    public String getModelUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Adapters are tried in folder-name order and the first non-empty model URL wins, so two
        // adapters matching one URL resolve to the earlier folder.
        for (Map.Entry<String, Adapter> entry : adapters.entrySet()) {
            String modelUrl = findModelUrl(entry.getKey(), entry.getValue(), url);
            if (!TextUtils.isEmpty(modelUrl)) {
                return modelUrl;
            }
        }
        return "";
    }

    /**
     * The model URL a window opened with this URL gets; "" when no adapter has one.
     */
    public String findAdapterPath(String url) {
        return getModelUrl(url);
    }

    /**
     * Like getModelUrl, but only among the page rules of the adapter with that host.
     */
    public String getOpenWindowPath(String url, String host) {
        // A null or unknown host finds no adapter and yields "".
        Adapter adapter = adapters.get(host);
        return null == adapter || TextUtils.isEmpty(url) ? "" : findModelUrl(host, adapter, url);
    }

    public String getRuntimeVersion(String host) {
        Adapter adapter = adapters.get(host);
        // Also "" when the manifest's config leaves runtimeVersion out, since it is read with
        // optString.
        return null == adapter ? "" : adapter.manifest.getConfig().getRuntimeVersion();
    }

    public String getUserAgent(String host) {
        Adapter adapter = adapters.get(host);
        return null == adapter ? "" : adapter.manifest.getConfig().getUserAgent();
    }

    /**
     * Whether back is first offered to the adapter's page.
     */
    public boolean isBackInterceptEnabled(String host) {
        Adapter adapter = adapters.get(host);
        return null != adapter && adapter.manifest.getConfig().isBackIntercept();
    }

    /**
     * Whether the adapter's app page may run in a system WebView beside the runtime engine: the
     * adapter allows it and the installed runtime has the engine page for that split.
     */
    public boolean supportsWebView(String host, String runtimeVersion) {
        Adapter adapter = adapters.get(host);
        // runtimeVersion comes from the caller, not from the adapter's config.
        if (null == adapter || !adapter.manifest.getConfig().isWebViewSupported() || TextUtils.isEmpty(runtimeVersion)) {
            return false;
        }
        // For version "1.2" this checks files/engine/1.2/runtimeEngineWithApp.html.
        return new File(basePath + File.separator + "engine" + File.separator + runtimeVersion,
                "runtimeEngineWithApp.html").isFile();
    }

    /**
     * The init script of the adapter whose domain serves the URL (the URL's host is the domain or
     * one of its subdomains); "" when there is none.
     */
    public String getInitScript(String url) {
        String host = CommonUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        for (Adapter adapter : adapters.values()) {
            String domain = adapter.manifest.getDomain();
            // The leading dot keeps suffix matches on label boundaries: with domain "corp.com",
            // host "mail.corp.com" matches but "xcorp.com" does not.
            if (!TextUtils.isEmpty(domain) && (host.equals(domain) || host.endsWith("." + domain))) {
                File script = fileInside(adapter.folder, adapter.manifest.getConfig().getInitScript());
                // The first adapter whose domain matches decides, even when its script is missing
                // or outside its folder; later adapters are not asked.
                return null == script ? "" : FileUtils.readFile(script.getPath());
            }
        }
        return "";
    }

    /**
     * The file in the adapter with that host that stands for the requested URL; "" when the
     * adapter carries no copy of it.
     */
    public String getLocalResourcePath(String url, String host) {
        Adapter adapter = adapters.get(host);
        if (null == adapter || TextUtils.isEmpty(url)) {
            return "";
        }
        // Extras are tried in manifest order. One whose file is missing or lies outside the folder
        // is passed over for the next match.
        for (AdapterExtra extra : adapter.manifest.getExtras()) {
            if (matches(adapter.manifest, extra.getMatcher(), url)) {
                File file = fileInside(adapter.folder, extra.getPath());
                if (null != file) {
                    return file.getPath();
                }
            }
        }
        return "";
    }

    /**
     * Whether the adapter with that host keeps the resource from loading.
     */
    public boolean isBlockedResource(String host, String mimeType, String url) {
        Adapter adapter = adapters.get(host);
        if (null == adapter || TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(url)) {
            return false;
        }
        for (NamedMatchers group : adapter.manifest.getConfig().getBlockedResources()) {
            // A group "image/" covers "image/png". Groups without a name are skipped, since every
            // type starts with "".
            if (!TextUtils.isEmpty(group.getName()) && mimeType.startsWith(group.getName())) {
                // readStrings drops empty strings, so a group listing only "" also ends up empty
                // and blocks every URL of that type.
                if (group.getValues().isEmpty()) {
                    return true;
                }
                for (String value : group.getValues()) {
                    if (find(value, url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The runtime engine page of an adapter tab (the one beside a system WebView) is being loaded.
     */
    public void onRuntimeEngineRequest() {
        // Read once into a local, so the null check and the use see the same value even if
        // registerAdapter runs meanwhile.
        XCloudCheckModel model = checkModel;
        YspLogUtils.p4("运行时引擎页面请求, companyId:" + (null == model ? "" : model.getCompanyId())
                + ", installVersion:" + installVersion);
    }

    private String findModelUrl(String host, Adapter adapter, String url) {
        for (PageRule rule : adapter.manifest.getPageRules()) {
            // Rules without a target produce no model URL and are passed over even when their
            // matchers fit.
            if (TextUtils.isEmpty(rule.getTargetUrl())) {
                continue;
            }
            for (String matcher : rule.getMatchers()) {
                if (matches(adapter.manifest, matcher, url)) {
                    return MODEL_SCHEME + host + "/" + rule.getTargetUrl();
                }
            }
        }
        return "";
    }

    private boolean matches(AdapterManifest manifest, String matcher, String url) {
        if (TextUtils.isEmpty(matcher)) {
            return false;
        }
        if (!matcher.startsWith("@")) {
            return find(matcher, url);
        }
        String name = matcher.substring(1);
        // Every group with that name is searched, so groups sharing a name add to each other; an
        // unknown name matches nothing.
        for (NamedMatchers group : manifest.getMatcherGroups()) {
            if (name.equals(group.getName())) {
                for (String value : group.getValues()) {
                    if (find(value, url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean find(String regex, String url) {
        Pattern pattern = patterns.get(regex);
        if (null == pattern) {
            try {
                pattern = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                YspLogUtils.p4("适配规则无效:" + regex);
                return false;
            }
            // Two threads may both compile a pattern that is not yet cached; the later put stores
            // an equivalent pattern.
            patterns.put(regex, pattern);
        }
        return pattern.matcher(url).find();
    }

    /**
     * The file at the relative path when it exists inside the folder; null otherwise.
     */
    private static File fileInside(File folder, String relative) {
        if (TextUtils.isEmpty(relative)) {
            return null;
        }
        try {
            // The canonical form resolves ".." and symbolic links before the check, so
            // "../other/x.js" is refused when it leads out of the folder.
            File file = new File(folder, relative).getCanonicalFile();
            // The trailing separator stops a sibling folder with a longer name from passing: for
            // folder "oa", a file in "oa2" fails.
            boolean inside = file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
            // Directories and missing files also give null.
            return inside && file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Missing strings read as "", missing lists stay empty and non-object entries are skipped, so
     * any valid JSON object yields a manifest.
     */
    private static AdapterManifest readManifest(JSONObject json) {
        AdapterManifest manifest = new AdapterManifest();
        manifest.setName(json.optString("name"));
        manifest.setAuthor(json.optString("author"));
        manifest.setDescription(json.optString("description"));
        manifest.setLogo(json.optString("logo"));
        manifest.setHomeUrl(json.optString("homeUrl"));
        manifest.setDomain(json.optString("domain"));
        JSONArray rules = json.optJSONArray("pageRules");
        for (int i = 0; null != rules && i < rules.length(); i++) {
            JSONObject ruleJo = rules.optJSONObject(i);
            if (null != ruleJo) {
                PageRule rule = new PageRule();
                rule.setTitle(ruleJo.optString("title"));
                rule.setTargetUrl(ruleJo.optString("targetUrl"));
                readStrings(ruleJo.optJSONArray("matchers"), rule.getMatchers());
                manifest.getPageRules().add(rule);
            }
        }
        readGroups(json.optJSONArray("matcherGroups"), manifest.getMatcherGroups());
        JSONArray extras = json.optJSONArray("extras");
        for (int i = 0; null != extras && i < extras.length(); i++) {
            JSONObject extraJo = extras.optJSONObject(i);
            if (null != extraJo) {
                AdapterExtra extra = new AdapterExtra();
                extra.setMatcher(extraJo.optString("matcher"));
                extra.setPath(extraJo.optString("path"));
                manifest.getExtras().add(extra);
            }
        }
        JSONObject config = json.optJSONObject("config");
        // A manifest without a config object gets every default: empty strings, false flags and no
        // blocked resources.
        manifest.setConfig(readConfig(null == config ? new JSONObject() : config));
        return manifest;
    }

    private static AdapterConfig readConfig(JSONObject json) {
        AdapterConfig config = new AdapterConfig();
        config.setUserAgent(json.optString("userAgent"));
        config.setRuntimeVersion(json.optString("runtimeVersion"));
        // optBoolean gives false when the key is missing.
        config.setWebViewSupported(json.optBoolean("webView"));
        config.setBackIntercept(json.optBoolean("backIntercept"));
        config.setInitScript(json.optString("initScript"));
        readGroups(json.optJSONArray("blockedResources"), config.getBlockedResources());
        return config;
    }

    /**
     * Adds to the list it is given instead of returning a new one.
     */
    private static void readGroups(JSONArray array, List<NamedMatchers> groups) {
        for (int i = 0; null != array && i < array.length(); i++) {
            JSONObject groupJo = array.optJSONObject(i);
            if (null != groupJo) {
                NamedMatchers group = new NamedMatchers();
                group.setName(groupJo.optString("name"));
                readStrings(groupJo.optJSONArray("values"), group.getValues());
                groups.add(group);
            }
        }
    }

    private static void readStrings(JSONArray array, List<String> values) {
        for (int i = 0; null != array && i < array.length(); i++) {
            // Empty strings are dropped, so an empty entry never becomes a matcher or value.
            String value = array.optString(i);
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }
    }
}
