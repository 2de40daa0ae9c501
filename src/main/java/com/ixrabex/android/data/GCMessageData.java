/*
 * Carries one push message's display fields, destination code and optional JSON payload.
 * getGcMessageData builds it from an incoming Intent, and it is passed between components as a
 * Parcel. The Parcel constructor reads hash tag, icon, title, message and destination in the order
 * writeToParcel writes them, so the two must change together. A null Parcel gives an instance
 * where only the destination is preset, to NONE, and the other fields are zero or null.
 */
package com.ixrabex.android.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class GCMessageData implements Parcelable {

    public static final Creator<GCMessageData> CREATOR = new Creator<GCMessageData>() {
        @Override
        public GCMessageData createFromParcel(Parcel source) {
            return new GCMessageData(source);
        }

        @Override
        public GCMessageData[] newArray(int size) {
            return new GCMessageData[size];
        }
    };
    private static final String TAG = "OI:GCMessageData";
    /**
     * Integer taken from the hash_tag extra through Util.parseInt.
     */
    private int hashTAG;
    private String notificationIcon;
    private String notificationTitle;
    private String notificationMessage;
    private EnumGCMessageWhere enumGCMessageWhere = EnumGCMessageWhere.NONE;
    /**
     * JSON parsed from the data extra. It is set only when that extra is non-empty.
     */
    private JSONObject data;


    public GCMessageData(Parcel source) {
        if (source == null) {
            return;
        }
        hashTAG = source.readInt();
        notificationIcon = source.readString();
        notificationTitle = source.readString();
        notificationMessage = source.readString();

        // The destination is written with writeValue, so it comes back as a generic object and is
        // cast.
        enumGCMessageWhere = (EnumGCMessageWhere) source.readValue(EnumGCMessageWhere.class.getClassLoader());
    }

    public int getHashTAG() {
        return hashTAG;
    }

    public void setHashTAG(int hashTAG) {
        this.hashTAG = hashTAG;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public EnumGCMessageWhere getEnumGCMessageWhere() {
        return enumGCMessageWhere;
    }

    public void setEnumGCMessageWhere(EnumGCMessageWhere enumGCMessageWhere) {
        this.enumGCMessageWhere = enumGCMessageWhere;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(String notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    /**
     * Builds a message from a received Intent. The data extra becomes JSON, the where extra
     * becomes an integer mapped through EnumGCMessageWhere.getEnum, and the icon, body and title
     * extras are copied as strings. intent.getExtras() is called several times here, so the intent
     * needs an extras bundle.
     */
    public static GCMessageData getGcMessageData(Intent intent) {

        GCMessageData gcMessageData = new GCMessageData(null);
        Log.d(TAG, "inside getGcMessageData : " + intent.getStringExtra("data"));
        // TextUtils.isEmpty treats both null and an empty string as empty, so neither one is
        // parsed as JSON.
        if ( !TextUtils.isEmpty(intent.getStringExtra("data"))){
            gcMessageData.setData(Util.getJSONFromString(intent.getStringExtra("data")));
        }
        gcMessageData.setHashTAG(Util.parseInt(intent.getExtras().getString("hash_tag")));
        // For example, a where value of 4 becomes PAY_NOW, and any number Util.parseInt returns
        // outside 1 to 5 becomes NONE.
        gcMessageData.setEnumGCMessageWhere(EnumGCMessageWhere.getEnum(Util.parseInt(intent.getExtras().getString("where"))));
        Log.d(TAG, "====== gcMessageData.getEnumGCMessageWhere() " + gcMessageData.getEnumGCMessageWhere());
        Log.d(TAG, "====== intent.getExtras().getString(\"where\")))) " + intent.getExtras().getString("where"));
        gcMessageData.setNotificationIcon(intent.getExtras().getString("notification_icon"));
        // The notification_body extra fills the message field.
        gcMessageData.setNotificationMessage(intent.getExtras().getString("notification_body"));
        gcMessageData.setNotificationTitle(intent.getExtras().getString("notification_title"));
        return gcMessageData;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing, and the flags argument is ignored.
        if (dest == null) {
            return;
        }
        dest.writeInt(hashTAG);
        dest.writeString(notificationIcon);
        dest.writeString(notificationTitle);
        dest.writeString(notificationMessage);
        dest.writeValue(enumGCMessageWhere);
    }
}
