// Stand-in for the RongCloud IM SDK's voice message (io.rong.message.VoiceMessage), object name
// "RC:VcMsg"; JSON form {"uri", "duration", "user"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {

    private Uri uri;
    private int duration;

    /**
     * The SDK's voice message carries the recording itself as base64 under "content"; this stub
     * reads only a "uri" key.
     */
    public VoiceMessage(byte[] data) {
        JSONObject json = parse(data);
        uri = optUri(json, "uri");
        duration = json.optInt("duration");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "uri", uri == null ? null : uri.toString());
        put(json, "duration", duration);
        return toBytes(json);
    }

    public Uri getUri() {
        return uri;
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
