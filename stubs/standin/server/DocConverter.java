/*
 * Stand-in for the company's servers (manager server, hub, document conversion server): the
 * document conversion server's work. It turns an uploaded file into one HTML page: plain text
 * files as they are, images as images, Word, Excel and PowerPoint (OOXML) files by the text of their paragraphs,
 * cells and slides, PDF files by the text drawn on their pages (compressed streams inflated);
 * anything else gets a page that names the file. The page carries the requested title and, if
 * given, the viewer's name as a watermark.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class DocConverter {

    private static final Pattern XML_TAG = Pattern.compile("<[^>]+>");
    private static final Pattern WORD_PARAGRAPH = Pattern.compile("<w:p[ >].*?</w:p>", Pattern.DOTALL);
    private static final Pattern WORD_TEXT = Pattern.compile("<w:t(?: [^>]*)?>(.*?)</w:t>", Pattern.DOTALL);
    private static final Pattern SHEET_STRING = Pattern.compile("<si>(.*?)</si>", Pattern.DOTALL);
    private static final Pattern SLIDE_TEXT = Pattern.compile("<a:t>(.*?)</a:t>", Pattern.DOTALL);
    private static final Pattern SLIDE_NAME = Pattern.compile("ppt/slides/slide(\\d+)\\.xml");
    private static final Pattern PDF_TEXT = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)\\s*(?:Tj|')|\\[(.*?)\\]\\s*TJ",
            Pattern.DOTALL);
    private static final Pattern PDF_STRING = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)");

    private DocConverter() {
    }

    /** The HTML page for the file. */
    static String toHtml(String fileName, byte[] data, String title, String watermark) throws IOException {
        String lower = fileName.toLowerCase();
        List<String> paragraphs;
        if (lower.endsWith(".docx")) {
            paragraphs = word(data);
        } else if (lower.endsWith(".xlsx")) {
            paragraphs = sheet(data);
        } else if (lower.endsWith(".pptx")) {
            paragraphs = slides(data);
        } else if (lower.endsWith(".pdf")) {
            paragraphs = pdf(data);
        } else if (imageType(lower) != null) {
            return page(fileName, title, watermark, "<img style=\"max-width:100%\" src=\"data:" + imageType(lower)
                    + ";base64," + Base64.getEncoder().encodeToString(data) + "\">\n");
        } else if (isText(data)) {
            paragraphs = new ArrayList<String>();
            for (String line : new String(data, Request.UTF8).split("\r?\n")) {
                paragraphs.add(line);
            }
        } else {
            paragraphs = new ArrayList<String>();
            paragraphs.add("“" + fileName + "”（" + data.length + " 字节）无法预览。");
        }
        StringBuilder body = new StringBuilder();
        for (String p : paragraphs) {
            body.append("<p>").append(Packages.html(p)).append("</p>\n");
        }
        return page(fileName, title, watermark, body.toString());
    }

    private static String page(String fileName, String title, String watermark, String body) {
        String mark = watermark == null || watermark.isEmpty() ? ""
                : "<div style=\"position:fixed;top:40%;left:0;right:0;text-align:center;font-size:48px;"
                + "color:rgba(0,0,0,0.08);transform:rotate(-30deg);pointer-events:none\">"
                + Packages.html(watermark) + "</div>\n";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                + "<title>" + Packages.html(title == null || title.isEmpty() ? fileName : title) + "</title>\n"
                + "<style>body{font-family:sans-serif;padding:12px}p{margin:4px 0;white-space:pre-wrap}</style>\n"
                + "</head><body>\n" + mark + body + "</body></html>\n";
    }

    /** The image type of a file name a browser shows by itself, else null. */
    static String imageType(String lowerName) {
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"},
                {".gif", "image/gif"}, {".bmp", "image/bmp"}, {".webp", "image/webp"}};
        for (String[] t : types) {
            if (lowerName.endsWith(t[0])) {
                return t[1];
            }
        }
        return null;
    }

    private static boolean isText(byte[] data) {
        int n = Math.min(data.length, 4096);
        for (int i = 0; i < n; i++) {
            if (data[i] == 0) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> zipTexts(byte[] data, String prefix) throws IOException {
        Map<String, String> result = new TreeMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.getName().startsWith(prefix)) {
                result.put(entry.getName(), new String(Request.readAll(zip), Request.UTF8));
            }
        }
        zip.close();
        return result;
    }

    private static List<String> word(byte[] data) throws IOException {
        List<String> result = new ArrayList<String>();
        String xml = zipTexts(data, "word/document.xml").get("word/document.xml");
        if (xml != null) {
            Matcher p = WORD_PARAGRAPH.matcher(xml);
            while (p.find()) {
                StringBuilder sb = new StringBuilder();
                Matcher t = WORD_TEXT.matcher(p.group());
                while (t.find()) {
                    sb.append(unescapeXml(t.group(1)));
                }
                result.add(sb.toString());
            }
        }
        return result;
    }

    private static List<String> sheet(byte[] data) throws IOException {
        List<String> result = new ArrayList<String>();
        String xml = zipTexts(data, "xl/sharedStrings.xml").get("xl/sharedStrings.xml");
        if (xml != null) {
            Matcher m = SHEET_STRING.matcher(xml);
            while (m.find()) {
                result.add(unescapeXml(XML_TAG.matcher(m.group(1)).replaceAll("")));
            }
        }
        return result;
    }

    private static List<String> slides(byte[] data) throws IOException {
        Map<Integer, List<String>> ordered = new TreeMap<Integer, List<String>>();
        for (Map.Entry<String, String> e : zipTexts(data, "ppt/slides/slide").entrySet()) {
            Matcher name = SLIDE_NAME.matcher(e.getKey());
            if (!name.matches()) {
                continue;
            }
            List<String> texts = new ArrayList<String>();
            Matcher t = SLIDE_TEXT.matcher(e.getValue());
            while (t.find()) {
                texts.add(unescapeXml(t.group(1)));
            }
            ordered.put(Integer.valueOf(name.group(1)), texts);
        }
        List<String> result = new ArrayList<String>();
        for (Map.Entry<Integer, List<String>> e : ordered.entrySet()) {
            result.add("— " + e.getKey() + " —");
            result.addAll(e.getValue());
        }
        return result;
    }

    private static List<String> pdf(byte[] data) {
        String raw = new String(data, Request.ISO);
        List<String> result = new ArrayList<String>();
        int pos = 0;
        while (true) {
            int start = raw.indexOf("stream", pos);
            if (start < 0) {
                break;
            }
            int end = raw.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            int dataStart = start + "stream".length();
            if (raw.startsWith("\r\n", dataStart)) {
                dataStart += 2;
            } else if (raw.startsWith("\n", dataStart)) {
                dataStart += 1;
            }
            byte[] stream = raw.substring(dataStart, end).getBytes(Request.ISO);
            String dictionary = raw.substring(Math.max(0, raw.lastIndexOf("<<", start)), start);
            String content = dictionary.contains("/FlateDecode") ? inflate(stream) : new String(stream, Request.ISO);
            if (content != null) {
                Matcher m = PDF_TEXT.matcher(content);
                StringBuilder line = new StringBuilder();
                while (m.find()) {
                    Matcher s = PDF_STRING.matcher(m.group());
                    while (s.find()) {
                        line.append(pdfString(s.group()));
                    }
                    line.append(' ');
                }
                if (line.toString().trim().length() > 0) {
                    result.add(line.toString().trim());
                }
            }
            pos = end + "endstream".length();
        }
        return result;
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), Request.ISO);
    }

    /** A PDF literal string "(...)" with its escapes resolved. */
    private static String pdfString(String literal) {
        StringBuilder sb = new StringBuilder();
        String s = literal.substring(1, literal.length() - 1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                default:
                    if (n >= '0' && n <= '7') {
                        int end = i;
                        while (end < s.length() && end < i + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                            end++;
                        }
                        sb.append((char) Integer.parseInt(s.substring(i, end), 8));
                        i = end - 1;
                    } else {
                        sb.append(n);
                    }
            }
        }
        return sb.toString();
    }

    private static String unescapeXml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
