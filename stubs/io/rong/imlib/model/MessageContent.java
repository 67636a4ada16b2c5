// Stand-in for the RongCloud IM SDK's message content base (io.rong.imlib.model.MessageContent).
// A content is stored and sent in its JSON form (encode(), and a constructor taking those bytes in
// each subclass); that JSON carries the sender's user info when it is attached. It is Parcelable
// through the same bytes, so each subclass has a CREATOR that calls its byte[] constructor.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The JSON form of this content, as stored in RCT_MESSAGE.content. */
    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    /** Parses the JSON bytes; the user info in it, if any, becomes this content's. */
    protected JSONObject parse(byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null ? "{}" : new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            String portrait = user.optString("portrait", null);
            userInfo = new UserInfo(user.optString("id", null), user.optString("name", null),
                    TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        }
        return json;
    }

    /** Adds this content's user info to the JSON and returns its bytes. */
    protected byte[] toBytes(JSONObject json) {
        if (userInfo != null) {
            JSONObject user = new JSONObject();
            put(user, "id", userInfo.getUserId());
            put(user, "name", userInfo.getName());
            put(user, "portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
            put(json, "user", user);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected static Uri optUri(JSONObject json, String key) {
        String value = json.optString(key, null);
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }
}
