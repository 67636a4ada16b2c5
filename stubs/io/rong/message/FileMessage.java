// Stand-in for the RongCloud IM SDK's file message (io.rong.message.FileMessage), object name
// "RC:FileMsg"; JSON form {"name", "size", "fileUrl", "user"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The size is parsed but has no getter here, and there is no obtain or local path, unlike the SDK
 * class.
 */
@MessageTag("RC:FileMsg")
public class FileMessage extends MessageContent {

    private String name;
    private long size;
    private Uri fileUrl;

    public FileMessage(byte[] data) {
        JSONObject json = parse(data);
        name = json.optString("name", null);
        size = json.optLong("size");
        fileUrl = optUri(json, "fileUrl");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "name", name);
        put(json, "size", size);
        put(json, "fileUrl", fileUrl == null ? null : fileUrl.toString());
        return toBytes(json);
    }

    public String getName() {
        return name;
    }

    public Uri getFileUrl() {
        return fileUrl;
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source.createByteArray());
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
