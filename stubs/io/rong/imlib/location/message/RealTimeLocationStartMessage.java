// Stand-in for the RongCloud IM SDK's "real-time location started" message
// (io.rong.imlib.location.message.RealTimeLocationStartMessage), object name "RC:RLStart";
// JSON form {"content", "user"}. RongIMClient.startRealTimeLocation sends it.
package io.rong.imlib.location.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:RLStart")
public class RealTimeLocationStartMessage extends MessageContent {

    private String content;

    public RealTimeLocationStartMessage(byte[] data) {
        JSONObject json = parse(data);
        content = json.optString("content", null);
    }

    public static RealTimeLocationStartMessage obtain(String content) {
        RealTimeLocationStartMessage message = new RealTimeLocationStartMessage(null);
        message.content = content;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "content", content);
        return toBytes(json);
    }

    public static final Creator<RealTimeLocationStartMessage> CREATOR = new Creator<RealTimeLocationStartMessage>() {
        @Override
        public RealTimeLocationStartMessage createFromParcel(Parcel source) {
            return new RealTimeLocationStartMessage(source.createByteArray());
        }

        @Override
        public RealTimeLocationStartMessage[] newArray(int size) {
            return new RealTimeLocationStartMessage[size];
        }
    };
}
