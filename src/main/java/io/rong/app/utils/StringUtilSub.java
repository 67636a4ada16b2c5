/*
 * Static helpers for a chat client: shortening display text, spotting CJK characters, checking
 * links, emails and passwords, editing member lists kept as JSON array strings, turning @mentions
 * into names, serializing objects to Base64 text, HMAC-SHA1 signing and joining URL paths. Most
 * methods keep no state; the only shared state is the singleton and its databaseUtil, which
 * getInstance creates and replaceUuid reads. Member lists pass as JSON array text through
 * addNewMemberUuid, removeOldMemberUuid and judgeExist, while splitString builds a plain comma
 * list instead. replaceUuid writes an extra of the form {"at":[ids]} that checkExtra later reads
 * to tell whether the current user was mentioned.
 */
package io.rong.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.BaseUtil;

import io.rong.app.model.GroupCreateInfo;
import io.rong.app.model.SortModelHaveCheck;
import io.rong.imkit.RongContext;
import io.rong.message.TextMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtilSub {
        /**
         * Way codes picked by the truncation methods: 0 and 1 both keep the head of the string,
         * and 2 (SubStringAddCH only) keeps the tail.
         */
        public static final int WAY_STATE0 = 0;
        public static final int WAY_STATE1 = 1;
        public static final int WAY_STATE2 = 2;
        public static final String TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
        /**
         * Created lazily by getInstance with no locking; creating it is also the only place
         * databaseUtil gets assigned.
         */
        private static StringUtilSub stringUtil = null;
        /**
         * Static but assigned only in the private constructor, so replaceUuid needs getInstance to
         * have run at least once before it is called.
         */
        private static DatabaseUtil  databaseUtil;


    private StringUtilSub() {
            databaseUtil = new DatabaseUtil();
        }

        public static StringUtilSub getInstance() {
            if (stringUtil == null) {
                stringUtil = new StringUtilSub();
            }
            return stringUtil;
        }

        /**
         * Since length() is never negative, this returns true only for null; an empty string
         * counts as present.
         */
        public static boolean checkNull(String string) {
            boolean isNull = true;
            if (string != null && (string.length() >= 0)) {
                isNull = false;
            }
            return isNull;
        }

        /**
         * Way 0 and way 1 act the same: when sonStrLenght is below the length, substring(0,
         * sonStrLenght - 1) keeps sonStrLenght - 1 chars, so "abcdef" with 4 gives "abc". Any
         * other way value, or a null input, returns null, and a sonStrLenght of 0 gives end index
         * -1 and substring throws.
         */
        public String subSting(int way, String oldStr, int sonStrLenght) {
            if (!checkNull(oldStr)) {
                StringBuffer strBur = new StringBuffer(oldStr);
                int strBufLength = strBur.length();
                if (way == WAY_STATE0) {
                    if (sonStrLenght < strBufLength) {
                        oldStr = strBur.substring(0, sonStrLenght - 1).toString();
                        return oldStr;
                    } else if (sonStrLenght >= strBufLength) {
                        return oldStr;
                    }
                } else if (way == WAY_STATE1) {
                    if (sonStrLenght < strBufLength) {
                        oldStr = strBur.substring(0, sonStrLenght - 1).toString();
                        return oldStr;
                    } else if (sonStrLenght >= strBufLength) {
                        return oldStr;
                    }
                }
            }
            return null;
        }

        /**
         * Same head cut as subSting plus "..": "abcdef" with 4 and way 0 gives "abc..". Way 2
         * keeps the last sonStrLenght chars behind "..": start = 6 - 4 = 2, giving "..cdef".
         * Strings that already fit come back unchanged, and an unknown way or null input returns
         * null.
         */
        public static String SubStringAddCH(int way, String oldStr, int sonStrLenght) {
            if (!checkNull(oldStr)) {
                StringBuffer strBur = new StringBuffer(oldStr);
                int strBufLength = strBur.length();
                if (way == WAY_STATE0) {
                    if (sonStrLenght < strBufLength) {
                        oldStr = strBur.substring(0, sonStrLenght-1).toString() + "..";
                        return oldStr;
                    } else if (sonStrLenght >= strBufLength) {
                        return oldStr;
                    }
                } else if (way == WAY_STATE1) {
                    if (sonStrLenght < strBufLength) {
                        oldStr = strBur.substring(0, sonStrLenght - 1).toString() + "..";
                        return oldStr;
                    } else if (sonStrLenght >= strBufLength) {
                        return oldStr;
                    }
                } else if (way == WAY_STATE2) {
                    if (sonStrLenght < strBufLength) {
                        int start = strBufLength-sonStrLenght;
                        oldStr = ".." + strBur.substring(start>0?start:0, strBufLength).toString();
                        return oldStr;
                    } else if (sonStrLenght >= strBufLength) {
                        return oldStr;
                    }
                }
            }
            return null;
        }

        public static String replaceBlank(String text){
          return  BaseUtil.replaceBlank(text) ;
        }

        /**
         * True only when first is non-null and equals second; a null second simply yields false
         * through equals.
         */
        public static boolean judgeSame(String first, String second) {
            boolean state = false;
            if (!checkNull(first)) {
                if (first.equals(second)) {
                    state = true;
                    return state;
                }
            } else {
                state = false;
            }
            return state;
        }

        /**
         * Strips a leading "<userName><one separator char>" from a push text. With userName "Tom"
         * and "Tom:hi", subSting(0, ..., 4) gives "Tom", which matches, and substring(4) returns
         * "hi". The prefix is compared on the blank-stripped text but cut from the original. A
         * null userName returns "", and a null message is logged and returns null.
         */
        public String notificationContextCheck(String userName, String pushMessage) {
            if (userName != null) {
                int userNameLength = userName.length();
                if (!checkNull(pushMessage)) {
                    String pushMessageSub = subSting(StringUtilSub.WAY_STATE0, replaceBlank(pushMessage), userNameLength + 1);
                    if (judgeSame(userName, pushMessageSub)) {
                        pushMessage = pushMessage.substring(userNameLength + 1, pushMessage.length());
                        return pushMessage;
                    } else {
                        return pushMessage;
                    }
                } else {
                    Log.e("StringUtilSub", "pushMessage is null");
                }
            } else {
                return "";
            }
            return null;
        }

        /**
         * Counts CJK punctuation, full-width forms and general punctuation as Chinese too, so a
         * full-width comma alone returns true.
         */
        private static boolean isChinese(char c) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
            if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
                return true;
            }
            return false;
        }

        /**
         * True as soon as any single char passes the char check, so mixed text such as "abc中"
         * counts; a null argument throws at toCharArray.
         */
        public static boolean isChinese(String strName) {
            char[] ch = strName.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                char c = ch[i];
                if (isChinese(c)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Narrower than isChinese: only the U+4E00 to U+9FBF ideograph range, found anywhere in
         * the trimmed text, with no punctuation; null returns false.
         */
        public static boolean isChineseByREG(String str) {
            if (str == null) {
                return false;
            }
            Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
            return pattern.matcher(str.trim()).find();
        }

        /**
         * optString turns missing keys into "" and optInt turns them into 0, so a sparse group
         * JSON still yields a filled object rather than throwing.
         */
        public static GroupCreateInfo SqlToObj(JSONObject result) {
            GroupCreateInfo group = new GroupCreateInfo();
            group.setId((result.optString("id")));
            group.setName(result.optString("name"));
            group.setIntroduce(result.optString("introduce"));
            group.setNumber(result.optInt("number"));
            group.setMax_number(result.optInt("max_number"));
            group.setCreate_user_id(result.optString("create_user_id"));
            group.setCreate_dateTime(result.optString("create_dateTime"));
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // stores "" instead of the text "null".
            if (result.isNull("avatar")) {
                group.setPortraitUri("");
            } else {
                group.setPortraitUri(result.optString("avatar"));
            }
            JSONArray array = result.optJSONArray("groupMembers");
            // Members are kept as the array's JSON text, which is the format the member-uuid
            // helpers below parse and edit.
            group.setGourpMembers(array == null ? "" : array.toString());
            return group;
        }

        public static String getPhotoFileName() {
            Date date = new Date(System.currentTimeMillis());
            // The quoted 'IMG' stays literal and HH is the 24-hour clock, so names look like
            // IMG_yyyyMMdd_HHmmss.jpg and are unique per second only.
            SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
            return dateFormat.format(date) + ".jpg";
        }

        /**
         * Reads one string from the manifest meta-data of the given package; an unknown package is
         * logged and gives "", and a missing key gives null from the Bundle.
         */
        public static String getApplicationMeteData(Context context, String packageName, String metaTarget) {
            String msg = "";
            try {
                ApplicationInfo appi = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                msg = appi.metaData.getString(metaTarget);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return msg;
        }

        public static String getRongCloudDatabasePath(Context context) {
            // The stored uuid defaults to "", which leaves an empty path segment between the app
            // key and "storage".
            String uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
            // Resolves to <data dir>/data/<package>/files/<RONG_CLOUD_APP_KEY
            // meta-data>/<uuid>/storage, a per-app-key, per-user folder.
            String path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/files/" + StringUtilSub.getApplicationMeteData(context, context.getPackageName(), "RONG_CLOUD_APP_KEY")+"/"+uuid+"/storage";
            return path;
        }

        /**
         * Returns the last char as a string, e.g. "abc" gives "c"; null and "" both give "".
         */
        public static String getEndword(String originalStr){
            int len;
            String result = "";
            if(null != originalStr){
                len = originalStr.length();
                if(len>=1){
                    result = originalStr.substring(len-1, len);
                }else{
                    result = originalStr;
                }
            }
            return result;
        }

        /**
         * Parses a JSON array of uuids and copies every entry not equal to uuid, so duplicates all
         * go; only String entries can match. Unparsable input returns null.
         */
        public static String removeOldMemberUuid(String mApiResult, String uuid) {
            try {
                JSONArray json = new JSONArray(mApiResult);
                JSONArray newJson = new JSONArray();
                for (int i = 0; i < json.length(); i++) {
                    if (!json.get(i).equals(uuid)) {
                        newJson.put(json.get(i));
                    }
                }
                return newJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Joins the users' uuids with commas and no trailing comma: three users give "a,b,c", one
         * gives "a", an empty list gives "".
         */
        public static String splitString(List<SortModelHaveCheck> userList){
            StringBuffer stringBuffer = new StringBuffer();
            int size = userList.size();
            // The size >= 1 guard is needed because with size 0 the loop bound size - 1 would be
            // -1.
            for (int i = 0;size >= 1 && i < size -1; i++) {
                stringBuffer.append(userList.get(i).getSortModel().getUserInfo().getUuid() + ",");
            }
            if(size > 0){
                stringBuffer.append(userList.get(size-1).getSortModel().getUserInfo().getUuid());
            }
            return stringBuffer.toString();
        }

        /**
         * Scans the whole array even after a hit; unparsable JSON is logged and treated as not
         * found, and a null target throws at equals.
         */
        public static boolean judgeExist(String target, String uuids){
            JSONArray jsonArray = null;
            boolean bool = false;
            try {
                jsonArray = new JSONArray(uuids);
                for(int j = 0;j<jsonArray.length();j++){
                    if (target.equals(jsonArray.get(j))) {
                        bool = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bool;
        }

        /**
         * Adds uuid as a string to the array text unless checkContain already finds it, so repeats
         * are ignored. Works on the raw text and expects it to end with ']': ["a"] plus b becomes
         * ["a","b"].
         */
        public static String addNewMemberUuid(String mApiResult, String uuid) {
            if(!checkContain(mApiResult, uuid)) {
                String quoted = "\"" + uuid;
                String quotedEnd = quoted + "\"";
                StringBuffer strBuffer = new StringBuffer(mApiResult);
                // drop the closing ']' and append the new quoted entry
                String newStrBuffer = strBuffer.substring(0, (strBuffer.length() - 1));
                newStrBuffer = new StringBuffer(newStrBuffer).append(',').toString();
                newStrBuffer += quotedEnd + "]";
                mApiResult = newStrBuffer;
                return mApiResult;
            }else{
                return mApiResult;
            }
        }

        /**
         * Parse failures are logged and reported as not contained, which makes addNewMemberUuid go
         * ahead with the text append.
         */
        private static boolean checkContain(String membersArray, String addStr) {
            try {
                JSONArray jsonArray = new JSONArray(membersArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.get(i).equals(addStr)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    /**
     * <p/>
     * 验证电话链接（tel: 加数字）。
     *
     * @param text 待验证字符串
     * @return 是否匹配成功， 成功返回 true, 失败返回 false
     */
    public static boolean isTelPhoneLink(String text) {
        // matches() needs the whole string to fit, and [0-9]* allows zero digits, so "tel:" alone
        // passes while "tel:+86" fails.
        Pattern pattern = Pattern.compile("tel:[0-9]*");
        Matcher isnum = pattern.matcher(text);
        return isnum.matches();
    }

    /**
     * <p/>
     * 验证邮箱。
     *
     * @param text 待验证字符串
     * @return 是否匹配成功， 成功返回 true, 失败返回 false
     */
    public static boolean isEmailLink(String text) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher ismail = pattern.matcher(text);
        return ismail.matches();
    }


    /**
     * 验证密码。
     * <p/>
     *
     * @param text 待验证字符串
     * @return 是否匹配成功， 成功返回true, 失败返回 false
     */
    public static boolean isPassword(String text) {
        // 6-16位字母和数字，且字母和数字至少各一个
        Pattern pattern = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,16}$");
        Matcher isPass = pattern.matcher(text);
        return isPass.matches();
    }

    /**
     * 姓名格式验证(只能有大小写字母和数字)
     *
     * @param name
     * @return
     */
    public static boolean nameFormat(String name) {
        // Empty or null is rejected up front; otherwise only ASCII letters and digits are allowed,
        // so spaces, underscores and CJK names fail.
        if(TextUtils.isEmpty(name))
            return false ;
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]+$");
        Matcher isPass = pattern.matcher(name);
        return isPass.matches();
    }

    /**
     * 判断是否是网络地址
     *
     * @param string
     * @return
     */
    public static boolean isNetWorkAddr(String string) {
        Pattern pattern = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");
        Matcher isNetWorkAddr = pattern.matcher(string);
        return isNetWorkAddr.matches();
    }

    /**
     * 判断@是否存在
     */
    public static Matcher isAt(String string){

        // Returns a fresh Matcher that has not searched yet; callers must call find. \w stops at
        // chars such as '-' or '.', and the mention only counts when whitespace follows it.
        Pattern pattern = Pattern.compile("\\@\\w+\\s");
        Matcher matcher = pattern.matcher(string);

    return matcher ;
    }

    public static TextMessage replaceUuid(String content){
        Matcher matcher = StringUtilSub.isAt(content);
        String uuidStr;
        String uuid;
        UserInfo userInfo ;
        JSONArray uuids = new JSONArray();
        JSONObject atJson = new JSONObject();
        try {
        while (matcher.find()){
            uuidStr = matcher.group();
                if(!TextUtils.isEmpty(uuidStr)) {
                    // Drops the leading '@' and the one trailing whitespace char: "@u12 " gives
                    // "u12".
                    uuid = uuidStr.substring(1, uuidStr.length() - 1);
                    System.out.println("uuid = " + uuid);
                    userInfo = databaseUtil.queryUserInfoByid(uuid);
                    // replaceAll treats the id as a pattern and replaces every occurrence in the
                    // text; an id with no stored user is removed, leaving a bare '@'.
                    content = content.replaceAll(uuid, userInfo!=null ? userInfo.getName() : "");
                    // Repeat mentions add the id again, so the "at" array can hold duplicates.
                    uuids.put(uuid);
                }
            }
           atJson.put("at",uuids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setExtra(atJson.toString());
        Log.d("replaceUuid",content);
        return textMessage ;
    }

    /**
     * 判断是否是自己被@
     * @param string
     * @return
     */
        public static boolean checkExtra(String string){
            JSONObject jsonObject = null;
            JSONArray jsonArray;
            try {
                if(!TextUtils.isEmpty(string)) {
                    jsonObject = new JSONObject(string);
                    jsonArray = jsonObject.getJSONArray("at");
                    for (int i =0;i<jsonArray.length();i++){
                       io.rong.imlib.model.UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
                       String currentUuid = userInfo.getUserId();
                        if (jsonArray.getString(i).equals(currentUuid)) {
                            return true;
                        }
                    }
                    return false ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false ;
    }

    /**
     * Uses Java serialization, so obj must be Serializable; otherwise the IOException is logged
     * and null is returned, as it is for a null obj.
     */
    public static String base64(Object obj){
            String base64 = null ;
            try {
            if(obj != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(obj);
                base64 = new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray()));
                byteArrayOutputStream.close();
                objectOutputStream.close();
            }
            } catch (IOException e) {
                e.printStackTrace();
            }
           return base64;

    }

    /**
     * Reverses base64: Base64 decoding, then readObject. Empty input, bad data or an unknown class
     * all give null, so callers must cast and null-check.
     */
    public static Object getEncodeBase64(String base64){
        Object o = null ;
        try {
            if(!TextUtils.isEmpty(base64)) {
                byte[] pb = Base64.decodeBase64(base64.getBytes());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pb);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                o = objectInputStream.readObject();
                byteArrayInputStream.close();
                objectInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
        e.printStackTrace();
    }
        return o ;
    }


    public static String matcher(String matcheredStr , String matcherStr){
        List<String> list = new ArrayList<>();
        Matcher matcher;
        String result;
        Pattern pattern = Pattern.compile(".*"+matcherStr+".*");
        matcher = pattern.matcher(matcheredStr);
        while (matcher.find()){
            result = matcher.group();
            if(!TextUtils.isEmpty(result)) {list.add(result);}
        }
        return null;
    }

    /**
     * 采用hmacSha1签名，结果为Base64编码
     *
     * @param original 原始字符串
     * @param secret   secret字符串
     * @return
     */
    public static String hmacSha1(String original, String secret)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // Key and message bytes use the platform default charset, and Base64.DEFAULT wraps lines
        // and ends with a newline, so a 20-byte digest becomes 28 chars plus "\n".
        String type = "HmacSHA1";
        SecretKeySpec secretK = new SecretKeySpec(secret.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secretK);
        byte[] bytes = mac.doFinal(original.getBytes());
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);

    }

    /**
     * Two lowercase hex digits per byte; Formatter maps a negative byte by adding 256, so -1
     * prints "ff" and a 20-byte HMAC gives 40 chars.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * 生成签名函数
     * @param data
     * @param key
     * @return
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String calculateRFC2104HMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException,
                InvalidKeyException
    {
        // Same HmacSHA1 computation as hmacSha1, but the digest is returned as hex rather than
        // Base64, so the two outputs differ for the same inputs.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        return toHexString(mac.doFinal(data.getBytes()));
    }

    /**
     * 为字符串指定结尾路径拼接，主要是为了处理路径可能多出 “/”,或者没有
     * @param host
     * @param path
     * @return
     */
    public static String dealSeparator(String host, String path) {
        // Makes exactly one '/' sit between host and path.
        int length = host.length();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            // When exactly one side has the slash, plain joining already gives one: "h/" + "a"
            // gives "h/a".
            if (host.charAt(length-1) == '/' && path.charAt(0) != '/' || host.charAt(length-1) != '/' && path.charAt(0) == '/') {
                return host + path;
            }
            if (host.charAt(length-1) == '/' && path.charAt(0) == '/') {
                // When both sides have the slash, path's leading '/' is dropped: "h/" + "/a" gives
                // "h/a".
                return host + path.substring(1,path.length());
            }
            if (host.charAt(length-1) != '/' && path.charAt(0) != '/') {
                // When neither side has a slash, File.separator is put between them, which is '/'
                // on Android; an empty host or path makes the method return null.
                return host + File.separator + path;
            }
        }
        return null;
    }
}
