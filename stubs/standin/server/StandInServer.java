/*
 * Stand-in for the company's servers: the manager server (the /v2/... endpoints, contacts,
 * groups, favourites, log-in, packages and APK downloads), the hub (/api/companies/manager/url/
 * {cid}, /api/runtime/download) and the document conversion server (/dcs.web/upload), served by
 * one plain HTTP server on this machine's loopback. It works on its own data, loaded from a data
 * file (data.json beside this file) and kept in memory while it runs.
 *
 * The app reaches it through its own settings: the manager server typed in the server settings
 * screen (EnterplorerURLActivity, preferences "enter_no_clear_sp") set to the URL printed at start.
 * The server also answers requests sent to it as an HTTP proxy for any host name, by path.
 *
 * Start: java -cp <classes>:<gson jar> standin.server.StandInServer [port [data file]]
 * (port 0 = any free port; the data file defaults to stubs/standin/server/data.json).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static final String HUB_MANAGER_URL = "/api/companies/manager/url/";

    /** A reply: status code, content type and body. */
    static final class Response {
        final int code;
        final String contentType;
        final byte[] body;
        /** A Set-Cookie value, or null. */
        String cookie;

        Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(JsonElement json) {
            return new Response(200, "application/json; charset=utf-8", Packages.bytes(GSON.toJson(json)));
        }

        static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", Packages.bytes(html));
        }

        static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", Packages.bytes(text));
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Packages packages;
    private final ManagerApi managerApi;

    private StandInServer(int port, File dataFile) throws IOException {
        store = new Store(dataFile);
        packages = new Packages(store);
        managerApi = new ManagerApi(store, packages);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on the loopback address; port 0 picks any free port. */
    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer s = new StandInServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The manager server URL to type into the app's server settings. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/server/data.json");
        StandInServer s = start(port, data);
        System.out.println("Stand-in server running at " + s.url() + " (data: " + data.getPath() + ")");
        System.out.println("Company domain: " + Store.str(s.store.company, "domain"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request req = new Request(exchange, port());
            synchronized (store) {
                response = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            if (response.cookie != null) {
                exchange.getResponseHeaders().set("Set-Cookie", response.cookie);
            }
            if (response.code == 204) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(response.code, response.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(Request req) throws IOException {
        String path = req.path;
        if ("GET".equals(req.method)) {
            if (path.startsWith(HUB_MANAGER_URL)) {
                return hubManagerUrl(req, path.substring(HUB_MANAGER_URL.length()));
            }
            byte[] pkg = packages.packageAt(path);
            if (pkg != null) {
                String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
                return new Response(200, type, pkg);
            }
            Store.StoredFile file = path.startsWith("/files/") || path.startsWith("/dcs.web/")
                    ? store.files.get(path.substring(1)) : null;
            if (file != null) {
                return new Response(200, file.contentType, file.data);
            }
            if ("/mail/inbox".equals(path)) {
                return managerApi.mailbox(req);
            }
            return Response.text(404, "not found: " + path);
        }
        if (!"POST".equals(req.method)) {
            return Response.text(405, "method not allowed: " + req.method);
        }
        if ("/api/runtime/download".equals(path)) {
            return runtimeDownload(req);
        }
        if ("/dcs.web/upload".equals(path)) {
            return convertDocument(req);
        }
        Response r = managerApi.handle(req);
        return r != null ? r : Response.text(404, "not found: " + path);
    }

    /** Hub: the manager server (and proxy) of a company, by its domain or id. */
    private Response hubManagerUrl(Request req, String cid) {
        JsonObject o = new JsonObject();
        if (store.isCompany(cid)) {
            o.addProperty("companyId", Store.str(store.company, "companyId"));
            o.addProperty("manager_url", req.baseUrl);
            o.addProperty("manager_proxy", "");
        } else {
            o.addProperty("message", "企业域名不存在");
        }
        return Response.json(o);
    }

    /**
     * Hub / manager: a runtime engine. A specific version is sent as asked; otherwise the
     * company's runtime version, or the newest of the primary version, unless the client
     * already has it (204).
     */
    private Response runtimeDownload(Request req) throws IOException {
        if (!store.isCompany(req.field("companyId"))) {
            return Response.text(403, "unknown company");
        }
        String version;
        if (req.has("specificVersion")) {
            version = req.field("specificVersion");
        } else {
            String wanted = req.field("runtimeVersion");
            version = store.runtimeVersions.contains(wanted) ? wanted
                    : Packages.newestOf(store.runtimeVersions, req.field("primaryVersion"));
            if (version != null && version.equals(req.field("currentVersion"))) {
                return new Response(204, "application/zip", new byte[0]);
            }
        }
        byte[] zip = version == null ? null : packages.runtime(version);
        return zip == null ? Response.text(404, "no runtime " + version) : new Response(200, "application/zip", zip);
    }

    /**
     * Document conversion: keeps the upload, makes an HTML page of it and answers that page's
     * URL ("result" 0). With isDelSrc=1 the uploaded source is dropped once converted.
     */
    private Response convertDocument(Request req) throws IOException {
        JsonObject o = new JsonObject();
        Request.Part file = req.part("file");
        if (file == null || file.fileName == null) {
            o.addProperty("result", 1);
            o.addProperty("message", "没有上传文件");
            return Response.json(o);
        }
        String id = store.newSecret();
        String source = "dcs.web/files/" + id + "/" + file.fileName;
        store.files.put(source, new Store.StoredFile("application/octet-stream", file.data));
        String html = DocConverter.toHtml(file.fileName, file.data, req.field("htmlTitle"), req.field("dynamicMark"));
        String page = "dcs.web/view/" + id + ".html";
        store.files.put(page, new Store.StoredFile("text/html; charset=utf-8", Packages.bytes(html)));
        if ("1".equals(req.field("isDelSrc"))) {
            store.files.remove(source);
        }
        JsonArray data = new JsonArray();
        data.add(req.baseUrl + "/" + page);
        o.addProperty("result", 0);
        o.add("data", data);
        return Response.json(o);
    }
}
