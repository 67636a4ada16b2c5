/*
 * Stand-in for the speech engine's Java binding (com.iflytek.yd.msc.MSC) and the speech service
 * behind it, neither of which can be had. Only the calls the project makes are here:
 *
 * - QISR (recognition): the audio of a session is read as UTF-8 text, so what a run feeds the
 *   recorder is what was "spoken". When the audio is complete the result is one XML document;
 *   for the "schedule" scene the text is understood as a reminder (date, time and what to be
 *   reminded of), for any other scene it carries the text alone. See buildResult().
 * - QTTS (synthesis): the text is turned into 16-bit mono PCM, one tone per character whose pitch
 *   follows the character, handed out a few characters at a time.
 * - QISE (evaluation): the audio, read as UTF-8 text, is scored against the reference text.
 * - QMSP (account and data): sign-in, upload and download of user data kept in memory, and text
 *   understanding with the same result as recognition.
 *
 * Status values set in MSCSessionInfo: recognition status 0 once a result can be fetched and 1
 * while listening; result status 2 (none yet) or 5 (complete); synthesis status 1 or 2 (done).
 */
package com.iflytek.yd.msc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSC {
    private static final String TAG = "MSC";

    private static final int ERROR_NOT_INIT = 10101;
    private static final int ERROR_INVALID_PARA = 10102;
    private static final int ERROR_INVALID_HANDLE = 10103;
    private static final int ERROR_NOT_LOGIN = 10104;
    private static final int ERROR_NO_DATA = 10105;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static boolean debug = false;
    private static boolean isrInit = false;
    private static boolean ttsInit = false;
    private static boolean iseInit = false;
    private static String loginUser = null;
    private static int sessionCount = 0;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, byte[]> userData = new HashMap<String, byte[]>();
    private static final Map<String, String> mspParams = new HashMap<String, String>();

    private static class Session {
        String id;
        Map<String, String> params;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        boolean audioEnded = false;
        boolean delivered = false;
        int upFlow = 0;
        int downFlow = 0;
        // evaluation: the text to be read
        String reference = "";
        // synthesis: the text, the encoded end position of each character, the next character
        String text = "";
        int[] charEnds = new int[0];
        int nextChar = 0;
    }

    public static synchronized void DebugLog(boolean on) {
        debug = on;
    }

    private static void trace(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    // ---------------------------------------------------------------- recognition

    public static synchronized int QISRInit(byte[] params) {
        trace("QISRInit " + text(params));
        isrInit = true;
        return 0;
    }

    public static synchronized int QISRFini() {
        trace("QISRFini");
        isrInit = false;
        return 0;
    }

    public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
        trace("QISRSessionBegin grammar=" + text(grammar) + " params=" + text(params));
        if (!isrInit) {
            info.errorCode = ERROR_NOT_INIT;
            return null;
        }
        Session s = newSession("isr", params);
        info.errorCode = 0;
        info.recogStatus = 1;
        info.rsltStatus = 2;
        return s.id.toCharArray();
    }

    public static synchronized int QISRAudioWrite(char[] handle, byte[] data, int len, int audioStatus,
            MSCSessionInfo info) {
        return writeAudio(handle, data, len, audioStatus, info);
    }

    public static synchronized byte[] QISRGetResult(char[] handle, MSCSessionInfo info) {
        Session s = session(handle);
        if (s == null) {
            info.errorCode = ERROR_INVALID_HANDLE;
            return null;
        }
        String spoken = takeSpoken(s, info);
        if (spoken == null) {
            return null;
        }
        trace("QISRGetResult spoken=" + spoken);
        if (spoken.length() == 0) {
            return null;
        }
        byte[] result = buildResult(s.params.get("scene"), spoken).getBytes(UTF8);
        s.downFlow += result.length;
        return result;
    }

    public static synchronized int QISRGetParam(char[] handle, byte[] key, MSCSessionInfo info) {
        return getParam(handle, key, info);
    }

    public static synchronized int QISRSetParam(char[] handle, byte[] key, byte[] value) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_INVALID_HANDLE;
        }
        if (key == null || value == null) {
            return ERROR_INVALID_PARA;
        }
        s.params.put(text(key), text(value));
        return 0;
    }

    public static synchronized int QISRSessionEnd(char[] handle, byte[] reason) {
        trace("QISRSessionEnd reason=" + text(reason));
        return endSession(handle);
    }

    // ---------------------------------------------------------------- evaluation

    public static synchronized int QISEInit(byte[] params) {
        trace("QISEInit " + text(params));
        iseInit = true;
        return 0;
    }

    public static synchronized int QISEFini() {
        iseInit = false;
        return 0;
    }

    public static synchronized char[] QISESessionBegin(byte[] params, byte[] grammar, MSCSessionInfo info) {
        if (!iseInit) {
            info.errorCode = ERROR_NOT_INIT;
            return null;
        }
        Session s = newSession("ise", params);
        info.errorCode = 0;
        info.recogStatus = 1;
        info.rsltStatus = 2;
        return s.id.toCharArray();
    }

    /**
     * The reference text comes as UTF-8, with or without a byte order mark.
     */
    public static synchronized int QISETextPut(char[] handle, byte[] text, byte[] textId) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_INVALID_HANDLE;
        }
        if (text == null) {
            return ERROR_INVALID_PARA;
        }
        int from = 0;
        if (text.length >= 3 && (text[0] & 0xff) == 0xef && (text[1] & 0xff) == 0xbb && (text[2] & 0xff) == 0xbf) {
            from = 3;
        }
        s.reference = clean(new String(text, from, text.length - from, UTF8));
        s.upFlow += text.length;
        return 0;
    }

    public static synchronized int QISEAudioWrite(char[] handle, byte[] data, int len, int audioStatus,
            MSCSessionInfo info) {
        return writeAudio(handle, data, len, audioStatus, info);
    }

    /**
     * The score is the share of the reference characters that were read, in their order.
     */
    public static synchronized byte[] QISEGetResult(char[] handle, MSCSessionInfo info) {
        Session s = session(handle);
        if (s == null) {
            info.errorCode = ERROR_INVALID_HANDLE;
            return null;
        }
        String spoken = takeSpoken(s, info);
        if (spoken == null) {
            return null;
        }
        int score = s.reference.length() == 0 ? 0
                : commonLength(s.reference, spoken) * 100 / s.reference.length();
        StringBuilder xml = new StringBuilder(XML_HEAD);
        xml.append("<result>\n");
        element(xml, "focus", "evaluate");
        element(xml, "reference", s.reference);
        element(xml, "speech", spoken);
        element(xml, "score", String.valueOf(score));
        xml.append("</result>\n");
        byte[] result = xml.toString().getBytes(UTF8);
        s.downFlow += result.length;
        return result;
    }

    public static synchronized int QISEGetParam(char[] handle, byte[] key, MSCSessionInfo info) {
        return getParam(handle, key, info);
    }

    public static synchronized int QISESessionEnd(char[] handle, byte[] reason) {
        return endSession(handle);
    }

    // ---------------------------------------------------------------- account and user data

    public static synchronized int QMSPLogin(byte[] user, byte[] password, byte[] params) {
        if (user == null || text(user).length() == 0) {
            return ERROR_INVALID_PARA;
        }
        loginUser = text(user);
        trace("QMSPLogin user=" + loginUser);
        return 0;
    }

    public static synchronized int QMSPLogOut() {
        loginUser = null;
        return 0;
    }

    public static synchronized int QMSPSetParam(byte[] key, byte[] value) {
        if (key == null || value == null) {
            return ERROR_INVALID_PARA;
        }
        mspParams.put(text(key), text(value));
        return 0;
    }

    /**
     * Keeps the data of the signed-in user under its name and returns the id it is kept under.
     */
    public static synchronized byte[] QMSPUploadData(byte[] name, byte[] data, int len, byte[] params,
            MSCSessionInfo info) {
        if (loginUser == null) {
            info.errorCode = ERROR_NOT_LOGIN;
            return null;
        }
        if (name == null || data == null || len < 0 || len > data.length) {
            info.errorCode = ERROR_INVALID_PARA;
            return null;
        }
        String key = loginUser + "/" + text(name);
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        userData.put(key, copy);
        info.errorCode = 0;
        return (text(name) + "_" + Integer.toHexString(key.hashCode())).getBytes(UTF8);
    }

    public static synchronized byte[] QMSPDownloadData(byte[] name, MSCSessionInfo info) {
        if (loginUser == null) {
            info.errorCode = ERROR_NOT_LOGIN;
            return null;
        }
        byte[] data = name == null ? null : userData.get(loginUser + "/" + text(name));
        if (data == null) {
            info.errorCode = ERROR_NO_DATA;
            return null;
        }
        info.errorCode = 0;
        return data.clone();
    }

    /**
     * Understands a typed text in the scene of params, with the same result as recognition.
     */
    public static synchronized byte[] QMSPSearch(byte[] params, byte[] text, MSCSessionInfo info) {
        if (loginUser == null) {
            info.errorCode = ERROR_NOT_LOGIN;
            return null;
        }
        String query = text == null ? "" : clean(new String(text, UTF8));
        if (query.length() == 0) {
            info.errorCode = ERROR_INVALID_PARA;
            return null;
        }
        info.errorCode = 0;
        return buildResult(parseParams(params).get("scene"), query).getBytes(UTF8);
    }

    // ---------------------------------------------------------------- synthesis

    private static final int TTS_CHARS_PER_GET = 4;

    public static synchronized int QTTSInit(byte[] params) {
        trace("QTTSInit " + text(params));
        ttsInit = true;
        return 0;
    }

    public static synchronized int QTTSFini() {
        ttsInit = false;
        return 0;
    }

    public static synchronized char[] QTTSSessionBegin(byte[] params, MSCSessionInfo info) {
        trace("QTTSSessionBegin " + text(params));
        if (!ttsInit) {
            info.errorCode = ERROR_NOT_INIT;
            return null;
        }
        Session s = newSession("tts", params);
        info.errorCode = 0;
        info.synthStatus = 1;
        return s.id.toCharArray();
    }

    /**
     * The text comes in the encoding named by the session's text_encoding, UTF-8 if none.
     */
    public static synchronized int QTTSTextPut(char[] handle, byte[] text) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_INVALID_HANDLE;
        }
        if (text == null) {
            return ERROR_INVALID_PARA;
        }
        Charset cs = UTF8;
        String name = s.params.get("text_encoding");
        try {
            if (name != null) {
                cs = Charset.forName(name);
            }
        } catch (IllegalArgumentException e) {
            return ERROR_INVALID_PARA;
        }
        s.text = clean(new String(text, cs));
        // end of each character in the encoded text, the position unit of QTTSAudioInfo
        s.charEnds = new int[s.text.length()];
        int pos = 0;
        for (int i = 0; i < s.text.length(); i++) {
            pos += s.text.substring(i, i + 1).getBytes(cs).length;
            s.charEnds[i] = pos;
        }
        s.nextChar = 0;
        s.upFlow += text.length;
        return 0;
    }

    /**
     * The audio of the next few characters, or null when all has been handed out; the
     * synthesis status turns 2 with the last block.
     */
    public static synchronized byte[] QTTSAudioGet(char[] handle, MSCSessionInfo info) {
        Session s = session(handle);
        if (s == null) {
            info.errorCode = ERROR_INVALID_HANDLE;
            return null;
        }
        info.errorCode = 0;
        if (s.nextChar >= s.text.length()) {
            info.synthStatus = 2;
            return null;
        }
        int end = Math.min(s.text.length(), s.nextChar + TTS_CHARS_PER_GET);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = s.nextChar; i < end; i++) {
            byte[] pcm = synthChar(s, s.text.charAt(i));
            out.write(pcm, 0, pcm.length);
        }
        s.nextChar = end;
        info.synthStatus = s.nextChar >= s.text.length() ? 2 : 1;
        byte[] audio = out.toByteArray();
        s.downFlow += audio.length;
        return audio;
    }

    /**
     * "ced=N": N is the encoded text position the handed out audio has reached.
     */
    public static synchronized char[] QTTSAudioInfo(char[] handle) {
        Session s = session(handle);
        int ced = 0;
        if (s != null && s.nextChar > 0) {
            ced = s.charEnds[s.nextChar - 1];
        }
        return ("ced=" + ced).toCharArray();
    }

    public static synchronized int QTTSGetParam(char[] handle, byte[] key, MSCSessionInfo info) {
        return getParam(handle, key, info);
    }

    public static synchronized int QTTSSessionEnd(char[] handle, byte[] reason) {
        return endSession(handle);
    }

    /**
     * One character of 16-bit mono PCM at the session's rate: a tone whose frequency follows
     * the character and the pitch, 300 ms at speed 0 down to 100 ms at speed 100, loud as the
     * volume; characters that are not letters or digits give a pause of the same length.
     */
    private static byte[] synthChar(Session s, char c) {
        int rate = intParam(s.params, "rate", 16000);
        int speed = clamp(intParam(s.params, "speed", 50), 0, 100);
        int volume = clamp(intParam(s.params, "volume", 50), 0, 100);
        int pitch = clamp(intParam(s.params, "pitch", 50), 0, 100);
        int samples = rate * (300 - 2 * speed) / 1000;
        byte[] pcm = new byte[samples * 2];
        if (!Character.isLetterOrDigit(c)) {
            return pcm;
        }
        double freq = 150 + pitch * 3 + (c % 64) * 5;
        double amp = 16000.0 * volume / 100;
        int fade = rate / 100;
        for (int i = 0; i < samples; i++) {
            double env = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            int v = (int) (amp * env * Math.sin(2 * Math.PI * freq * i / rate));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    // ---------------------------------------------------------------- sessions

    private static Session newSession(String kind, byte[] params) {
        Session s = new Session();
        sessionCount++;
        s.id = kind + String.format(Locale.US, "%08d", sessionCount);
        s.params = parseParams(params);
        // the sampling rate sits in the audio format, e.g. "auf=audio/L16;rate=16000"
        String auf = s.params.get("auf");
        if (auf != null && auf.indexOf("rate=") >= 0) {
            s.params.put("rate", auf.substring(auf.indexOf("rate=") + 5));
        }
        sessions.put(s.id, s);
        return s;
    }

    private static Session session(char[] handle) {
        return handle == null ? null : sessions.get(new String(handle));
    }

    private static int endSession(char[] handle) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_INVALID_HANDLE;
        }
        sessions.remove(s.id);
        return 0;
    }

    /**
     * audioStatus 4 marks the last block, which may be empty.
     */
    private static int writeAudio(char[] handle, byte[] data, int len, int audioStatus, MSCSessionInfo info) {
        Session s = session(handle);
        if (s == null) {
            info.errorCode = ERROR_INVALID_HANDLE;
            return ERROR_INVALID_HANDLE;
        }
        if (s.audioEnded || len < 0 || (len > 0 && (data == null || len > data.length))) {
            info.errorCode = ERROR_INVALID_PARA;
            return ERROR_INVALID_PARA;
        }
        if (len > 0) {
            s.audio.write(data, 0, len);
            s.upFlow += len;
        }
        if (audioStatus == 4) {
            s.audioEnded = true;
        }
        info.errorCode = 0;
        info.recogStatus = s.audioEnded ? 0 : 1;
        return 0;
    }

    /**
     * Known keys: sid, loginid, upflow and downflow. The value is copied into the caller's
     * buffer when one is given, else a buffer of its size is made.
     */
    private static int getParam(char[] handle, byte[] key, MSCSessionInfo info) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_INVALID_HANDLE;
        }
        String name = key == null ? "" : text(key);
        String value;
        if ("sid".equals(name)) {
            value = s.id;
        } else if ("loginid".equals(name)) {
            value = loginUser == null ? "" : loginUser;
        } else if ("upflow".equals(name)) {
            value = String.valueOf(s.upFlow);
        } else if ("downflow".equals(name)) {
            value = String.valueOf(s.downFlow);
        } else if (s.params.containsKey(name)) {
            value = s.params.get(name);
        } else {
            return ERROR_INVALID_PARA;
        }
        byte[] bytes = value.getBytes(UTF8);
        if (info.buffer == null) {
            info.buffer = bytes;
        } else {
            System.arraycopy(bytes, 0, info.buffer, 0, Math.min(bytes.length, info.buffer.length));
        }
        return 0;
    }

    /**
     * "k1=v1,k2=v2" with a closing NUL; a part without '=' counts as a key with an empty value.
     */
    private static Map<String, String> parseParams(byte[] params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params == null) {
            return map;
        }
        for (String part : text(params).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            } else if (part.trim().length() > 0) {
                map.put(part.trim(), "");
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Bytes up to the first NUL, as UTF-8.
     */
    private static String text(byte[] b) {
        if (b == null) {
            return "";
        }
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, UTF8);
    }

    /**
     * What was said in a session, once its audio has ended; null while audio still comes, and
     * after the result was taken.
     */
    private static String takeSpoken(Session s, MSCSessionInfo info) {
        info.errorCode = 0;
        if (!s.audioEnded) {
            info.rsltStatus = 2;
            return null;
        }
        info.rsltStatus = 5;
        if (s.delivered) {
            return null;
        }
        s.delivered = true;
        return spokenText(s);
    }

    /**
     * The audio of a session read as UTF-8 text.
     */
    private static String spokenText(Session s) {
        return clean(new String(s.audio.toByteArray(), UTF8));
    }

    /**
     * Drops control characters (the silence and padding of the audio) and undecodable bytes.
     */
    private static String clean(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c != '\uFFFD' && c != '\uFEFF') {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    private static int commonLength(String a, String b) {
        int[][] t = new int[a.length() + 1][b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                t[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? t[i - 1][j - 1] + 1
                        : Math.max(t[i - 1][j], t[i][j - 1]);
            }
        }
        return t[a.length()][b.length()];
    }

    // ---------------------------------------------------------------- results

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    /**
     * The result document of a recognized or typed text:
     *
     * <pre>
     * &lt;result&gt;
     *   &lt;focus&gt;schedule&lt;/focus&gt;         the scene it was understood in, "other" if not understood
     *   &lt;speech&gt;明天下午三点提醒我开会&lt;/speech&gt;  the text as said
     *   &lt;content&gt;开会&lt;/content&gt;          what to be reminded of
     *   &lt;datetime&gt;
     *     &lt;date&gt;2016-05-21&lt;/date&gt;  &lt;date_orig&gt;明天&lt;/date_orig&gt;
     *     &lt;time&gt;15:00:00&lt;/time&gt;    &lt;time_orig&gt;下午三点&lt;/time_orig&gt;
     *   &lt;/datetime&gt;
     * &lt;/result&gt;
     * </pre>
     *
     * The date and time said are resolved against the current time; what was not said is left
     * out (a time without a date gives today, or tomorrow once that time has passed). A
     * schedule text without any date or time, and any text in another scene, get focus and
     * speech alone, the focus being "other" or the other scene's name.
     */
    private static String buildResult(String scene, String spoken) {
        StringBuilder xml = new StringBuilder(XML_HEAD);
        xml.append("<result>\n");
        Schedule sc = "schedule".equals(scene) ? Schedule.understand(spoken, Calendar.getInstance()) : null;
        if (sc == null) {
            element(xml, "focus", "schedule".equals(scene) || scene == null ? "other" : scene);
            element(xml, "speech", spoken);
        } else {
            element(xml, "focus", "schedule");
            element(xml, "speech", spoken);
            element(xml, "content", sc.content);
            xml.append("<datetime>\n");
            element(xml, "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(sc.when.getTime()));
            element(xml, "date_orig", sc.dateOrig);
            if (sc.hasTime) {
                element(xml, "time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(sc.when.getTime()));
            }
            element(xml, "time_orig", sc.timeOrig);
            xml.append("</datetime>\n");
        }
        xml.append("</result>\n");
        return xml.toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '<') {
                xml.append("&lt;");
            } else if (c == '>') {
                xml.append("&gt;");
            } else if (c == '&') {
                xml.append("&amp;");
            } else {
                xml.append(c);
            }
        }
        xml.append("</").append(name).append(">\n");
    }

    /**
     * Understanding of a reminder said in Chinese: the date and time it names and what is left
     * once those and the request words are taken out.
     */
    private static class Schedule {
        private static final String NUM = "(?:[0-9０-９]+|[零〇一二两三四五六七八九十]+)";
        private static final Pattern RELATIVE = Pattern.compile("(" + NUM + "|半)个?(小时|钟头|分钟)(?:以后|之后|后)");
        private static final Pattern DAYS_LATER = Pattern.compile("(" + NUM + ")天(?:以后|之后|后)");
        private static final Pattern DAY_WORD = Pattern.compile("大后天|后天|明天|明日|明早|明晚|今天|今日|今早|今晚");
        private static final Pattern WEEKDAY = Pattern.compile("(下个?|这个?|本)?(?:周|星期|礼拜)([一二三四五六日天1-7])");
        private static final Pattern MONTH_DAY = Pattern.compile("(" + NUM + ")月(" + NUM + ")[日号]");
        private static final Pattern DAY_OF_MONTH = Pattern.compile("(" + NUM + ")[日号]");
        private static final Pattern PART_OF_DAY = Pattern.compile("凌晨|清晨|早上|早晨|上午|中午|下午|傍晚|晚上|夜里");
        private static final Pattern CLOCK = Pattern.compile("(" + NUM + ")(?:点钟|点|时|[:：])(半|一刻|三刻|" + NUM + "分?)?");
        private static final String[] REQUEST_WORDS = { "提醒我", "提醒", "叫我", "记得", "帮我" };

        Calendar when;
        boolean hasTime = false;
        String dateOrig = "";
        String timeOrig = "";
        String content = "";

        private final String said;
        // the text with every understood part blanked out, so no part is read twice
        private final StringBuilder rest;
        private final List<int[]> timeSpans = new ArrayList<int[]>();

        private Schedule(String said, Calendar now) {
            this.said = said;
            this.rest = new StringBuilder(said);
            this.when = (Calendar) now.clone();
        }

        /**
         * null when the text names no date or time.
         */
        static Schedule understand(String said, Calendar now) {
            Schedule s = new Schedule(said, now);
            return s.read(now) ? s : null;
        }

        private boolean read(Calendar now) {
            boolean hasDate = false;
            String part = null;
            Matcher m = find(RELATIVE);
            if (m != null) {
                int n = "半".equals(m.group(1)) ? 30 : number(m.group(1));
                when.add(Calendar.MINUTE, "分钟".equals(m.group(2)) || "半".equals(m.group(1)) ? n : n * 60);
                timeOrig = take(m);
                hasTime = true;
                content = contentOf();
                return true;
            }
            if ((m = find(DAYS_LATER)) != null) {
                when.add(Calendar.DAY_OF_MONTH, number(m.group(1)));
                dateOrig = take(m);
                hasDate = true;
            } else if ((m = find(DAY_WORD)) != null) {
                String w = m.group();
                int days = w.startsWith("大后") ? 3 : w.startsWith("后") ? 2 : w.startsWith("明") ? 1 : 0;
                when.add(Calendar.DAY_OF_MONTH, days);
                if (w.endsWith("晚")) {
                    part = "晚上";
                } else if (w.endsWith("早")) {
                    part = "早上";
                }
                dateOrig = take(m);
                hasDate = true;
            } else if ((m = find(WEEKDAY)) != null) {
                String d = m.group(2);
                int target = "日天".indexOf(d) >= 0 ? 7
                        : Character.isDigit(d.charAt(0)) ? d.charAt(0) - '0' : "一二三四五六".indexOf(d) + 1;
                int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                int days = target - today;
                if (m.group(1) != null && m.group(1).startsWith("下")) {
                    days = 7 - today + target;
                } else if (days < 0) {
                    days += 7;
                }
                when.add(Calendar.DAY_OF_MONTH, days);
                dateOrig = take(m);
                hasDate = true;
            } else if ((m = find(MONTH_DAY)) != null) {
                when.set(Calendar.MONTH, number(m.group(1)) - 1);
                when.set(Calendar.DAY_OF_MONTH, number(m.group(2)));
                if (before(when, now)) {
                    when.add(Calendar.YEAR, 1);
                }
                dateOrig = take(m);
                hasDate = true;
            } else if ((m = find(DAY_OF_MONTH)) != null) {
                when.set(Calendar.DAY_OF_MONTH, number(m.group(1)));
                if (before(when, now)) {
                    when.add(Calendar.MONTH, 1);
                }
                dateOrig = take(m);
                hasDate = true;
            }

            if ((m = find(PART_OF_DAY)) != null) {
                part = m.group();
                timeSpans.add(new int[] { m.start(), m.end() });
                take(m);
            }
            if ((m = find(CLOCK)) != null) {
                int hour = number(m.group(1));
                String min = m.group(2);
                int minute = 0;
                if ("半".equals(min)) {
                    minute = 30;
                } else if ("一刻".equals(min)) {
                    minute = 15;
                } else if ("三刻".equals(min)) {
                    minute = 45;
                } else if (min != null) {
                    minute = number(min.replace("分", ""));
                }
                if (part != null && hour < 12 && "下午傍晚晚上夜里".contains(part)) {
                    hour += 12;
                } else if ("中午".equals(part) && hour < 11) {
                    hour += 12;
                } else if ("凌晨".equals(part) && hour == 12) {
                    hour = 0;
                }
                if (hour <= 24 && minute < 60) {
                    timeSpans.add(new int[] { m.start(), m.end() });
                    take(m);
                    when.set(Calendar.HOUR_OF_DAY, hour % 24);
                    when.set(Calendar.MINUTE, minute);
                    when.set(Calendar.SECOND, 0);
                    when.set(Calendar.MILLISECOND, 0);
                    hasTime = true;
                    // a time said without a date that has passed today means tomorrow
                    if (!hasDate && !when.after(now)) {
                        when.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            }
            StringBuilder orig = new StringBuilder();
            for (int[] span : timeSpans) {
                orig.append(said, span[0], span[1]);
            }
            timeOrig = orig.toString();
            content = contentOf();
            return hasDate || hasTime;
        }

        private Matcher find(Pattern p) {
            Matcher m = p.matcher(rest);
            return m.find() ? m : null;
        }

        /**
         * Blanks the match out of the rest and returns the text it covered.
         */
        private String take(Matcher m) {
            for (int i = m.start(); i < m.end(); i++) {
                rest.setCharAt(i, '\u0000');
            }
            return said.substring(m.start(), m.end());
        }

        private String contentOf() {
            String c = rest.toString().replace("\u0000", "");
            for (String w : REQUEST_WORDS) {
                c = c.replace(w, "");
            }
            return c.replaceAll("^[\\s,，。.!！?？、的]+|[\\s,，。.!！?？、]+$", "");
        }

        private static boolean before(Calendar day, Calendar now) {
            return day.get(Calendar.YEAR) * 400 + day.get(Calendar.DAY_OF_YEAR)
                    < now.get(Calendar.YEAR) * 400 + now.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Arabic or Chinese numerals: "15", "１５", "十五", "二十", "两", "零五".
         */
        private static int number(String s) {
            StringBuilder ascii = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                ascii.append(c >= '０' && c <= '９' ? (char) (c - '０' + '0') : c);
            }
            s = ascii.toString();
            if (s.matches("[0-9]+")) {
                return Integer.parseInt(s);
            }
            int ten = s.indexOf('十');
            if (ten >= 0) {
                int high = ten == 0 ? 1 : digits(s.substring(0, ten));
                int low = ten == s.length() - 1 ? 0 : digits(s.substring(ten + 1));
                return high * 10 + low;
            }
            return digits(s);
        }

        private static int digits(String s) {
            int v = 0;
            for (int i = 0; i < s.length(); i++) {
                int d = "零一二三四五六七八九".indexOf(s.charAt(i));
                if (d < 0) {
                    d = s.charAt(i) == '两' ? 2 : 0;
                }
                v = v * 10 + d;
            }
            return v;
        }
    }
}
