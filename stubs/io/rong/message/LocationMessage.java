// Stand-in for the RongCloud IM SDK's location message (io.rong.message.LocationMessage), object
// name "RC:LBSMsg"; JSON form {"latitude", "longitude", "poi", "user"}.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:LBSMsg")
public class LocationMessage extends MessageContent {

    private double lat;
    private double lng;
    private String poi;

    /**
     * The SDK's location message also carries a base64 map thumbnail under "content" and an
     * "extra" string; this stub keeps neither.
     */
    public LocationMessage(byte[] data) {
        JSONObject json = parse(data);
        lat = json.optDouble("latitude", 0);
        lng = json.optDouble("longitude", 0);
        poi = json.optString("poi", null);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "latitude", lat);
        put(json, "longitude", lng);
        put(json, "poi", poi);
        return toBytes(json);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            return new LocationMessage(source.createByteArray());
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
