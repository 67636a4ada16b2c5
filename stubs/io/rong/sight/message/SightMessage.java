// Stand-in for the RongCloud sight (short video) message (io.rong.sight.message.SightMessage),
// object name "RC:SightMsg"; JSON form {"sightUrl", "duration", "user"}.
package io.rong.sight.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:SightMsg")
public class SightMessage extends MessageContent {

    private Uri sightUrl;
    private int duration;

    /**
     * The SDK's sight message also carries a base64 thumbnail under "content" plus size and name;
     * this stub keeps none.
     */
    public SightMessage(byte[] data) {
        JSONObject json = parse(data);
        sightUrl = optUri(json, "sightUrl");
        duration = json.optInt("duration");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "sightUrl", sightUrl == null ? null : sightUrl.toString());
        put(json, "duration", duration);
        return toBytes(json);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel source) {
            return new SightMessage(source.createByteArray());
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
