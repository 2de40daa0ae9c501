/*
 * Carries a name, an email and a question through Intents as a Parcelable. The parcel constructor
 * reads the three strings in the same order that writeToParcel writes them. The only constructor
 * takes a Parcel, so code that builds a new query passes null and then fills the fields through
 * the setters.
 */
package com.ixrabex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question for the contact/ form. The constructor and writeToParcel keep the same field order;
 * a null parcel gives an empty object.
 */
public class QueryData implements Parcelable {
    public static final Creator<QueryData> CREATOR = new Creator<QueryData>() {
        @Override
        public QueryData createFromParcel(Parcel parcel) {
            // Reads the fields back in the order writeToParcel wrote them.
            return new QueryData(parcel);
        }

        @Override
        public QueryData[] newArray(int i) {
            // The array's slots start out null; the framework fills them.
            return new QueryData[i];
        }
    };

    private String name;
    private String email;
    private String query;

    public QueryData(Parcel parcel) {
        if (parcel == null) {
            // With a null parcel all three fields stay null until the setters are called.
            return;
        }
        name = parcel.readString();
        email = parcel.readString();
        query = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Reordering these writes without changing the constructor's reads would swap the fields
        // after unparcelling.
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(query);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
