/*
 * Holds one application's applicant details, query and filing state, and moves them between
 * components as a Parcel or builds a partial record from a database Cursor. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so any field added, removed or
 * moved must change in both places together. Fields with initial values keep them when the
 * constructor is given null, and getApplyData starts from such an instance. toString lists every
 * declared field by reflection for logging.
 */
package com.ixrabex.android.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrabex.android.QueryDescriptionActivity;
import com.ixrabex.android.util.States;
import com.ixrabex.android.util.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ApplyData implements Parcelable, Serializable {
	/**
	 * Android rebuilds instances through this creator, which goes through the Parcel constructor,
	 * so that constructor's read order is the one that matters.
	 */
	public static final Creator<ApplyData> CREATOR = new Creator<ApplyData>() {
		@Override
		public ApplyData createFromParcel(Parcel parcel) {
			return new ApplyData(parcel);
		}

		@Override
		public ApplyData[] newArray(int i) {
			return new ApplyData[i];
		}
	};
	/**
	 * Default for government. It is kept when the instance is built without a Parcel, while a
	 * Parcel read replaces it with whatever string was written.
	 */
	public static final String DONT_KNOW = "Don't Know";
	private String firstName;
	private String lastName;
	private String email;
	private String mobile;
	private String address;
	private String pincode;
	private String query;
	private String description;
	private String government = DONT_KNOW;
	private String govtAddress;
	private String productType;
    /**
     * Starts as true and keeps that value on the null-Parcel path; the Parcel path reads it back
     * from a byte instead.
     */
    private boolean expertDraft = true;
	private String merchantName;
	private String logoURL;
	private String themeColor;
	private int queryPosition;
	private boolean knowPIOAddress;
	private String pIOAddress;
	private ArrayList<String> queryStrings;
	private String attachmentPath;
	private States state;
	private String appNo;
	private int paymentAttempt;
	/**
	 * Starts as NONE and stays NONE until setEnumRTIType is called.
	 */
	private EnumRTIType enumRTIType = EnumRTIType.NONE;
	private String filedDate;
    private double serviceTax;
    /**
     * Package-visible. setQuery keeps it in step with query, and setQueryType can overwrite it on
     * its own.
     */
    QueryDescriptionActivity.Query queryType;

	/**
	 * A null Parcel returns at once, leaving every field at its initial value: null, zero, false,
	 * or the defaults declared above.
	 */
	public ApplyData(Parcel parcel) {
		if ( parcel == null ){
			return;
		}
		firstName = parcel.readString();
		lastName = parcel.readString();
		email = parcel.readString();
		mobile = parcel.readString();
		address = parcel.readString();
		pincode = parcel.readString();
		query = parcel.readString();
		description = parcel.readString();
		government = parcel.readString();
		govtAddress = parcel.readString();
		productType = parcel.readString();
		merchantName = parcel.readString();
		logoURL = parcel.readString();
		themeColor = parcel.readString();
		queryPosition = parcel.readInt();
		// Booleans travel as one byte. writeToParcel writes 1 or 0, and any non-zero byte reads
		// back as true.
		knowPIOAddress = parcel.readByte() != 0;
		pIOAddress = parcel.readString();
		// readArrayList with the String class loader pairs with writeList, and a list written as
		// null reads back as null.
		queryStrings = parcel.readArrayList(String.class.getClassLoader());
		attachmentPath = parcel.readString();

		expertDraft = parcel.readByte() != 0;
		// state is written with writeValue, so it comes back as a generic object and has to be
		// cast to States here.
		state = (States) parcel.readValue(States.class.getClassLoader());
		appNo = parcel.readString();
		paymentAttempt = parcel.readInt();
        serviceTax = parcel.readDouble();
	}

	public EnumRTIType getEnumRTIType() {
		return enumRTIType;
	}

	public void setEnumRTIType(EnumRTIType enumRTIType) {
		this.enumRTIType = enumRTIType;
	}

    public QueryDescriptionActivity.Query getQueryType() {
        return queryType;
    }

    public void setQueryType(QueryDescriptionActivity.Query queryType) {
        this.queryType = queryType;
    }

	public String getFiledDate() {
		return filedDate;
	}

	public void setFiledDate(String filedDate) {
		this.filedDate = filedDate;
	}

	public int getPaymentAttempt() {
		return paymentAttempt;
	}

	public void setPaymentAttempt(int paymentAttempt) {
		this.paymentAttempt = paymentAttempt;
	}

	public String getAppNo() {
		return appNo;
	}

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public boolean isExpertDraft() {
		return expertDraft;
	}

	public void setExpertDraft(boolean expertDraft) {
		this.expertDraft = expertDraft;
	}

	public States getState() {
		return state;
	}

	public void setState(States state) {
		this.state = state;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
        // Each new query also recomputes queryType through Util.getQueryForItem, so a value set
        // earlier with setQueryType is replaced.
        queryType = Util.getQueryForItem(query);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGovernment() {
		return government;
	}

	public void setGovernment(String government) {
		this.government = government;
	}

	public String getGovtAddress() {
		return govtAddress;
	}

	public void setGovtAddress(String govtAddress) {
		this.govtAddress = govtAddress;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

	public int getQueryPosition() {
		return queryPosition;
	}

	public void setQueryPosition(int queryPosition) {
		this.queryPosition = queryPosition;
	}

	public boolean isKnowPIOAddress() {
		return knowPIOAddress;
	}

	public void setKnowPIOAddress(boolean knowPIOAddress) {
		this.knowPIOAddress = knowPIOAddress;
	}

	public String getPIOAddress() {
		return pIOAddress;
	}

	public void setPIOAddress(String PIOAddress) {
		pIOAddress = PIOAddress;
	}

	public ArrayList<String> getQueryStrings() {
		return queryStrings;
	}

	public void setQueryStrings(ArrayList<String> queryStrings) {
		this.queryStrings = queryStrings;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(firstName);
		parcel.writeString(lastName);
		parcel.writeString(email);
		parcel.writeString(mobile);
		parcel.writeString(address);
		parcel.writeString(pincode);
		parcel.writeString(query);
		parcel.writeString(description);
		parcel.writeString(government);
		parcel.writeString(govtAddress);
		parcel.writeString(productType);
		parcel.writeString(merchantName);
		parcel.writeString(logoURL);
		parcel.writeString(themeColor);
		parcel.writeInt(queryPosition);
        parcel.writeByte((byte) (knowPIOAddress ? 1 : 0));
		parcel.writeString(pIOAddress);
		parcel.writeList(queryStrings);
		parcel.writeString(attachmentPath);

		parcel.writeByte((byte) (expertDraft ? 1 : 0));
		parcel.writeValue(state);
		parcel.writeString(appNo);
		parcel.writeInt(paymentAttempt);
        parcel.writeDouble(serviceTax);
	}

	/**
	 * Builds a partial record from the cursor's current row. Only app number, first and last name,
	 * email, phone and filed date are filled, and a null cursor gives null.
	 */
	public static ApplyData getApplyData(Cursor applicationCursor){
        if ( applicationCursor == null ){
            return null;
        }

        ApplyData applyData = new ApplyData(null);
        // The _id column becomes the app number.
        applyData.setAppNo(Util.getString(applicationCursor, "_id"));
        applyData.setFirstName(Util.getString(applicationCursor, "FNAME"));
        applyData.setLastName(Util.getString(applicationCursor, "LNAME"));
        applyData.setEmail(Util.getString(applicationCursor, "EMAIL"));
        applyData.setMobile(Util.getString(applicationCursor, "PHONE"));
        // DATE is read as a timestamp with seconds and reformatted as day-month-year without the
        // time, so a value shaped yyyy-MM-dd HH:mm:ss is stored as dd-MM-yyyy.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(Util.getString(applicationCursor, "DATE"));
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            applyData.setFiledDate(simpleDateFormat.format(date));
        } catch (ParseException e) {
            // When the text does not match the input pattern, the raw DATE value is stored
            // unchanged rather than left unset.
            applyData.setFiledDate(Util.getString(applicationCursor, "DATE"));
        }
        return applyData;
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
		for ( Field field : fields  ) {
			result.append("  ");
			try {
				result.append(field.getName());
				result.append(": ");
				//requires access to private field:
				result.append(field.get(this));
			} catch ( IllegalAccessException ex ) {
				System.out.println(ex);
			}
			result.append(newLine);
		}
		result.append("}");

		return result.toString();
	}
}
