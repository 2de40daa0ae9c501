/*
 * Holds a first appeal's description, whether a response came back, and its price, and passes them
 * between components as a Parcel. Fields are read in the order they are written: description, then
 * the response flag as one byte, then the price as a float.
 */
package com.ixrabex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FirstAppealData implements Parcelable {
	public static final Parcelable.Creator<FirstAppealData> CREATOR = new Parcelable.Creator<FirstAppealData>() {
        @Override
        public FirstAppealData createFromParcel(Parcel source) {
            return new FirstAppealData(source);
        }

        @Override
        public FirstAppealData[] newArray(int size) {
            return new FirstAppealData[size];
        }
    };
    private String description = "";
    private boolean gotResponse = false;
	/**
	 * The default price of 199 stays when the constructor gets a null Parcel; a Parcel read
	 * replaces it.
	 */
	private float price = 199;
    
	public FirstAppealData( Parcel parcel){
        if ( parcel == null ){
            return;
        }
        description = parcel.readString();
        gotResponse = parcel.readByte() != 0;
        price = parcel.readFloat();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isGotResponse() {
		return gotResponse;
	}

	public void setGotResponse(boolean gotResponse) {
		this.gotResponse = gotResponse;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is skipped, so nothing is written and flags are unused.
        if (dest == null){
            return;
        }
        dest.writeString(description);
        dest.writeByte((byte) (gotResponse ? 1 : 0));
        dest.writeFloat(price);
    }
}
