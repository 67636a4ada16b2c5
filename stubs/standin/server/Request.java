/*
 * Stand-in for the company's servers (manager server, hub, document conversion server): one
 * HTTP request as the stand-in server reads it. It parses the query string, url-encoded form
 * bodies (repeated keys kept, e.g. "uuids[]") and multipart bodies (parts with name, file name
 * and bytes), and tells the base URL the client used to reach the server.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset ISO = Charset.forName("ISO-8859-1");

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** One part of a multipart body; fileName is null for a plain field. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, UTF8);
        }
    }

    final String method;
    final String path;
    final String baseUrl;
    final byte[] body;
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final List<Part> parts = new ArrayList<Part>();

    Request(HttpExchange exchange, int localPort) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        URI uri = exchange.getRequestURI();
        path = uri.getPath() == null ? "/" : uri.getPath();
        baseUrl = baseUrl(exchange, uri, localPort);
        body = readAll(exchange.getRequestBody());
        parseUrlEncoded(uri.getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null) {
            String lower = contentType.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, UTF8));
            } else if (lower.startsWith("multipart/")) {
                Matcher m = BOUNDARY.matcher(contentType);
                if (m.find()) {
                    parseMultipart(m.group(1));
                }
            }
        }
    }

    /**
     * The scheme and authority the client asked for: the one in an absolute request line (a
     * client that uses this server as its HTTP proxy sends those), else the Host header.
     */
    private static String baseUrl(HttpExchange exchange, URI uri, int localPort) {
        if (uri.getScheme() != null && uri.getRawAuthority() != null) {
            return uri.getScheme() + "://" + uri.getRawAuthority();
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + localPort;
        }
        return "http://" + host;
    }

    /** The first value of a form or query field, or "" when absent. */
    String field(String name) {
        List<String> values = fields.get(name);
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }
        Part part = part(name);
        return part != null && part.fileName == null ? part.text() : "";
    }

    List<String> fieldValues(String name) {
        List<String> values = fields.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    boolean has(String name) {
        return fields.containsKey(name) || part(name) != null;
    }

    boolean isMultipart() {
        return !parts.isEmpty();
    }

    Part part(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    List<Part> files() {
        List<Part> result = new ArrayList<Part>();
        for (Part p : parts) {
            if (p.fileName != null) {
                result.add(p);
            }
        }
        return result;
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = fields.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                fields.put(key, values);
            }
            values.add(value);
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, UTF8);
            int dataStart = headerEnd + 4;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = "";
            String fileName = null;
            String type = "";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher nm = PART_NAME.matcher(line);
                    if (nm.find()) {
                        name = nm.group(1);
                    }
                    Matcher fm = PART_FILE.matcher(line);
                    if (fm.find()) {
                        fileName = fm.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            parts.add(new Part(name, fileName, type, data));
            pos = next;
        }
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
