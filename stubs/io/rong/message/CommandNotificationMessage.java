// Stand-in for the RongCloud IM SDK's command notice (io.rong.message.CommandNotificationMessage),
// object name "RC:CmdNtf"; JSON form {"name", "data", "user"}.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * This stub can only build the notice from JSON bytes, while the SDK class also has obtain(name,
 * data).
 */
@MessageTag("RC:CmdNtf")
public class CommandNotificationMessage extends MessageContent {

    private String name;
    private String data;

    public CommandNotificationMessage(byte[] bytes) {
        JSONObject json = parse(bytes);
        name = json.optString("name", null);
        data = json.optString("data", null);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "name", name);
        put(json, "data", data);
        return toBytes(json);
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public static final Creator<CommandNotificationMessage> CREATOR = new Creator<CommandNotificationMessage>() {
        @Override
        public CommandNotificationMessage createFromParcel(Parcel source) {
            return new CommandNotificationMessage(source.createByteArray());
        }

        @Override
        public CommandNotificationMessage[] newArray(int size) {
            return new CommandNotificationMessage[size];
        }
    };
}
