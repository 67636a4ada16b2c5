/*
 * Stand-in for the company's servers (manager server, hub, document conversion server): the
 * packages the manager server hands out, made from the data file when first asked for. The
 * home page package (index.html at the zip's root, rendering the app list from the
 * enterplorer://home/data.js the app serves), the legacy home page package (the same plus
 * xcloud2json/<package>/), the adapter packages (config.json with the menu, manifest.json and the
 * page models, at the zip's root: the app unpacks them into files/web/xcloud2json/<package>), the
 * runtime engines (package.json, _init.js, app.html, runtimeEngineWithApp.html; unpacked into
 * files/engine/<version>) and the APK of the offered version.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Packages {

    static final String HOME_DIR = "download/homepage/";
    static final String LEGACY_HOME_DIR = "download/web/";
    static final String ADAPTER_DIR = "download/adapters/";
    static final String APK_DIR = "download/apk/";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, byte[]> cache = new HashMap<String, byte[]>();

    Packages(Store store) {
        this.store = store;
    }

    /** Path (relative to the server root) of the versioned home page package. */
    String homePagePath() {
        return HOME_DIR + store.homepageVersion + ".zip";
    }

    String legacyHomePagePath() {
        return LEGACY_HOME_DIR + "home" + store.homepageVersion + ".zip";
    }

    String adapterPath(String pacName) {
        return ADAPTER_DIR + pacName + ".zip";
    }

    String apkPath() {
        return APK_DIR + Store.str(store.apk, "versionName") + ".apk";
    }

    /** The package stored at the path, or null when the path names none. */
    byte[] packageAt(String path) throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        byte[] cached = cache.get(p);
        if (cached != null) {
            return cached;
        }
        byte[] made = null;
        if (p.equals(homePagePath())) {
            made = zip(homeFiles(false));
        } else if (p.equals(legacyHomePagePath())) {
            made = zip(homeFiles(true));
        } else if (p.equals(apkPath())) {
            made = apk();
        } else if (p.startsWith(ADAPTER_DIR) && p.endsWith(".zip")) {
            JsonObject adapter = store.adapterOf(p.substring(ADAPTER_DIR.length(), p.length() - 4));
            if (adapter != null) {
                made = zip(adapterFiles(adapter, ""));
            }
        }
        if (made != null) {
            cache.put(p, made);
        }
        return made;
    }

    /** The runtime engine of the given version, or null when the server has no such version. */
    byte[] runtime(String version) throws IOException {
        if (!store.runtimeVersions.contains(version)) {
            return null;
        }
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JsonObject pkg = new JsonObject();
        pkg.addProperty("name", "runtime");
        pkg.addProperty("version", version);
        files.put("package.json", bytes(GSON.toJson(pkg)));
        files.put("_init.js", bytes("window.yspRuntime = {version: '" + version + "'};\n"));
        files.put("app.html", bytes(runtimePage(version, true)));
        files.put("runtimeEngineWithApp.html", bytes(runtimePage(version, false)));
        return zip(files);
    }

    private Map<String, byte[]> homeFiles(boolean withAdapters) {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("index.html", bytes(homePage()));
        if (withAdapters) {
            for (JsonElement e : store.adapters) {
                JsonObject adapter = e.getAsJsonObject();
                files.putAll(adapterFiles(adapter, "xcloud2json/" + Store.str(adapter, "pacName") + "/"));
            }
        }
        return files;
    }

    private Map<String, byte[]> adapterFiles(JsonObject adapter, String prefix) {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JsonObject config = new JsonObject();
        config.addProperty("appId", Store.str(adapter, "appId"));
        config.addProperty("version", Store.str(adapter, "version"));
        config.add("menu", Store.array(adapter, "menu"));
        files.put(prefix + "config.json", bytes(GSON.toJson(config)));
        files.put(prefix + "manifest.json", bytes(GSON.toJson(adapter.get("manifest"))));
        if (adapter.has("files")) {
            for (Map.Entry<String, JsonElement> f : adapter.getAsJsonObject("files").entrySet()) {
                files.put(prefix + f.getKey(), bytes(GSON.toJson(f.getValue())));
            }
        }
        return files;
    }

    private String homePage() {
        String name = html(Store.str(store.company, "name"));
        StringBuilder apps = new StringBuilder();
        for (JsonElement g : store.appGroups) {
            JsonObject group = g.getAsJsonObject();
            apps.append("<h2>").append(html(Store.str(group, "name"))).append("</h2>\n");
            for (JsonElement a : Store.array(group, "apps")) {
                JsonObject app = a.getAsJsonObject();
                apps.append("<a class=\"app\" href=\"").append(html(Store.str(app, "appLink"))).append("\">")
                        .append(html(Store.str(app, "appName"))).append("</a>\n");
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                + "<title>" + name + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:0;padding:12px}h2{font-size:15px;color:#666}"
                + "a.app{display:inline-block;width:30%;margin:4px;padding:12px 0;text-align:center;"
                + "border:1px solid #ddd;border-radius:6px;color:#333;text-decoration:none}</style>\n"
                + "</head><body>\n<h1>" + name + "</h1>\n<div id=\"apps\">\n" + apps + "</div>\n"
                + "<script>\n(function () {\n"
                + "  function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;')"
                + ".replace(/</g, '&lt;').replace(/\"/g, '&quot;'); }\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.onload = function () {\n"
                + "    try {\n"
                + "      var d = JSON.parse(x.responseText), h = '';\n"
                + "      (d.groupList || []).forEach(function (g) {\n"
                + "        h += '<h2>' + esc(g.name) + '</h2>';\n"
                + "        (g.apps || []).forEach(function (a) {\n"
                + "          h += '<a class=\"app\" href=\"' + esc(a.appLink) + '\">' + esc(a.appName) + '</a>';\n"
                + "        });\n"
                + "      });\n"
                + "      if (h) { document.getElementById('apps').innerHTML = h; }\n"
                + "    } catch (e) {}\n"
                + "  };\n"
                + "  x.open('GET', 'enterplorer://home/data.js');\n"
                + "  x.send();\n"
                + "})();\n</script>\n</body></html>\n";
    }

    /**
     * The engine page: it reads modelURL and targetURL from its query, loads the page model from
     * the adapter package and, in app.html, shows the target page under the model's title.
     */
    private String runtimePage(String version, boolean showsApp) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                + "<title>runtime " + version + "</title>\n"
                + "<script src=\"ysp_init.js\"></script>\n"
                + "<style>body{margin:0;font-family:sans-serif}#title{padding:8px;background:#eee}"
                + "iframe{border:0;width:100%;height:90vh}</style>\n"
                + "</head><body>\n<div id=\"title\"></div>\n"
                + (showsApp ? "<iframe id=\"app\"></iframe>\n" : "")
                + "<script>\n(function () {\n"
                + "  var q = {};\n"
                + "  location.search.substring(1).split('&').forEach(function (p) {\n"
                + "    var i = p.indexOf('=');\n"
                + "    if (i > 0) { q[p.substring(0, i)] = decodeURIComponent(p.substring(i + 1)); }\n"
                + "  });\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.onload = function () {\n"
                + "    try { document.getElementById('title').textContent = JSON.parse(x.responseText).title || ''; }"
                + " catch (e) {}\n"
                + "  };\n"
                + "  if (q.modelURL) { x.open('GET', q.modelURL); x.send(); }\n"
                + (showsApp ? "  if (q.targetURL) { document.getElementById('app').src = q.targetURL; }\n" : "")
                + "})();\n</script>\n</body></html>\n";
    }

    private byte[] apk() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("assets/release.txt", bytes("versionName=" + Store.str(store.apk, "versionName") + "\n"
                + "updateLog=" + Store.str(store.apk, "updateLog") + "\n"));
        return zip(files);
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(f.getKey()));
            zip.write(f.getValue());
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    static byte[] bytes(String text) {
        return text.getBytes(Request.UTF8);
    }

    static String html(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The newest version in the list whose major number is the given primary version. */
    static String newestOf(Iterable<String> versions, String primaryVersion) {
        String major = primaryVersion.replace(".+", "").replace(".x", "");
        String best = null;
        for (String v : versions) {
            if (v.equals(major) || v.startsWith(major + ".")) {
                if (best == null || compareVersions(v, best) > 0) {
                    best = v;
                }
            }
        }
        return best;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
