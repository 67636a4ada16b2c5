// Stand-in for the RongCloud IM SDK's contact (friend request) notice
// (io.rong.message.ContactNotificationMessage), object name "RC:ContactNtf";
// JSON form {"message", "user"}.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Only "message" is kept here, while the SDK class also carries the operation, the source and
 * target user ids and extra, and has an obtain factory.
 */
@MessageTag("RC:ContactNtf")
public class ContactNotificationMessage extends MessageContent {

    private String message;

    public ContactNotificationMessage(byte[] data) {
        JSONObject json = parse(data);
        message = json.optString("message", null);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "message", message);
        return toBytes(json);
    }

    public String getMessage() {
        return message;
    }

    public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel source) {
            return new ContactNotificationMessage(source.createByteArray());
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };
}
