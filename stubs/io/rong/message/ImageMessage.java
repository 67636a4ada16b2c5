// Stand-in for the RongCloud IM SDK's image message (io.rong.message.ImageMessage), object name
// "RC:ImgMsg"; JSON form {"imageUri", "extra", "user"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {

    private Uri remoteUri;
    private String extra;

    /**
     * The SDK's image message also carries a base64 thumbnail under "content"; this stub reads and
     * keeps none.
     */
    public ImageMessage(byte[] data) {
        JSONObject json = parse(data);
        remoteUri = optUri(json, "imageUri");
        extra = json.optString("extra", null);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "imageUri", remoteUri == null ? null : remoteUri.toString());
        put(json, "extra", extra);
        return toBytes(json);
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
