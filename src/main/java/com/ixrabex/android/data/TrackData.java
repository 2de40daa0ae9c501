/*
 * Holds one tracked record, filled either from a JSON object or from an Android Parcel, with a
 * getter and setter for each field. getTrackData builds an empty instance through the Parcel
 * constructor with null, then copies every KEY_ entry into it using the Util JSON helpers.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with the
 * same types, and CREATOR hands incoming Parcels to that constructor. copyTrackData refreshes only
 * the FA and SA fields from another instance, and toString lists the declared fields by
 * reflection.
 */
package com.ixrabex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrabex.android.util.Util;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Track data parser
 */
@SuppressWarnings("WeakerAccess")
public class TrackData implements Parcelable {

	private static final String TAG = "OI:TrackData";

	/**
	 * JSON key names read by getTrackData, one for each data field; changing a value changes which
	 * JSON key fills that field, and the key strings don't always match the field names.
	 */
	public static final String KEY_ID                   = "id";
	public static final String KEY_FNAME                = "fname";
	public static final String KEY_LNAME                = "lname";
	public static final String KEY_EMAIL                = "email";
	public static final String KEY_ADDRESS              = "address";
	public static final String KEY_PHONE                = "phone";
	public static final String KEY_TITLE                = "title";
	public static final String KEY_TITLE_MODIFIED       = "title_modified";
	public static final String KEY_DESCRIPTION          = "description";
	public static final String KEY_DESCRIPTION_MODIFIED = "description_modified";
	public static final String KEY_REGISTEREDDATE       = "registeredDate";
	public static final String KEY_FILEDDATE            = "filedDate";
	/**
	 * The JSON key is "currentState" although the field and accessors say currentStatus, so a
	 * payload with a "currentStatus" key would not fill this field.
	 */
	public static final String KEY_CURRENT_STATUS       = "currentState";
	public static final String KEY_EXPECTEDDATE         = "expectedDate";
	public static final String KEY_STATUS               = "status";
	public static final String KEY_STATUS_IMAGE         = "status_image";
	public static final String KEY_FILEUPLOADED         = "fileUploaded";
	public static final String KEY_UPLOADFILE           = "uploadFile";
	public static final String KEY_PAYMENT              = "payment";
	public static final String KEY_PAYMENTURL           = "paymentUrl";
	public static final String KEY_GOVTDATE             = "govtDate";
	public static final String KEY_TRACKINGNUMBER       = "trackingNumber";
	public static final String KEY_ISFILED              = "isFiled";
	public static final String KEY_IPONUMBER            = "ipoNumber";
	public static final String KEY_CANVIEW              = "canView";
	public static final String KEY_NEEDSAPPROVAL        = "needsApproval";
	public static final String KEY_NEEDSINFO            = "needsInfo";
	public static final String KEY_FA_PAID              = "fa_paid";
	public static final String KEY_FA_PAID_DATE         = "fa_paid_date";
	public static final String KEY_FA_FILED_DATE        = "fa_filed_date";
	public static final String KEY_SA_PAID              = "sa_paid";
	public static final String KEY_IS_SA_FILED          = "isSAFiled";
	public static final String KEY_SA_PAID_DATE         = "sa_paid_date";
	public static final String KEY_SA_FILED_DATE        = "sa_filed_date";
	public static final String KEY_FA_EXPECTED_DATE     = "fa_expectedDate";

	/**
	 * Each boolean field below is flattened as a single byte and each int with writeInt, so
	 * changing a field's type means changing both writeToParcel and the Parcel constructor.
	 */
	private int id;
	private String firstName;
	private String lastName;
	private String email;
	private String address;
	private String phone;
	private String title;
	private String modifiedTitle;
	private String description;
	private String modifiedDesription;
	private String registeredDate;
	private String filedDate;
	private String currentStatus;
	private String expectedDate;
	private String status;
	private String status_image;
	private boolean fileUploaded;
	private String uploadFile;
	private int payment;
	private String paymentUrl;
	private String govtDate;
	private boolean isFiled;
	private String trackingNumber;
	private int ipoNumber;
	private boolean canView;
	private boolean needsInfo;
	private boolean needsApproval;

	/* Fa related info */
	private int faPaid;
	private String faExpectedDate;
	private String faPaidDate;
	private String faFiledDate;

	/* SA related info */
	private int saPaid;
	/**
	 * Unlike isFiled, this flag is an int: getTrackData reads it with getIntFromJson and the
	 * Parcel methods use writeInt and readInt, so it can hold values other than 0 and 1.
	 */
	private int isSaFiled;
	private String saPaidDate;
	private String saFiledDate;

	public int getIsSaFiled() {
		return isSaFiled;
	}

	public void setIsSaFiled(int isSaFiled) {
		this.isSaFiled = isSaFiled;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	public int getSaPaid() {
		return saPaid;
	}

	public void setSaPaid(int saPaid) {
		this.saPaid = saPaid;
	}

	public String getSaPaidDate() {
		return saPaidDate;
	}

	public void setSaPaidDate(String saPaidDate) {
		this.saPaidDate = saPaidDate;
	}

	public String getSaFiledDate() {
		return saFiledDate;
	}

	public void setSaFiledDate(String saFiledDate) {
		this.saFiledDate = saFiledDate;
	}

	@Override
	public String toString() {
		// Builds the class name, then one line per field declared in this class, as two spaces,
		// the name, ": " and the value, each ended by the platform line separator and closed with
		// "}".
		StringBuilder result = new StringBuilder();
		// Uses the JVM's line separator property rather than a fixed "\n", so the text breaks
		// lines the platform's way.
		String newLine = System.getProperty("line.separator");

		result.append( this.getClass().getName() );
		result.append( " Object {" );
		result.append(newLine);

		//determine fields declared in this class only (no fields of superclass)
		Field[] fields = this.getClass().getDeclaredFields();

		//print field names paired with their values
		for ( Field field : fields  ) {
			// getDeclaredFields also returns static fields, so the KEY_ constants, TAG and CREATOR
			// appear in the output next to the instance fields; field.get ignores this for
			// statics.
			result.append("  ");
			try {
				result.append( field.getName() );
				result.append(": ");
				//requires access to private field:
				result.append( field.get(this) );
			} catch (IllegalAccessException ex) {
				// If a field can't be read, the exception is printed to standard output and that
				// entry keeps only its name and ": " before the line break, so the rest of the
				// fields are still listed.
				System.out.println(ex);
			}
			result.append(newLine);
		}
		result.append("}");
		return result.toString();
	}

	public int getId() { return id; }

	public String getFirstName() { return firstName; }

	public String getLastName() { return lastName; }

	public String getEmail() { return email; }

	public String getPhone() { return phone; }

	public String getAddress() { return address; }

	public String getTitle() { return title; }

	public String getModifiedTitle() { return modifiedTitle; }

	public String getDescription() { return description; }

	public String getModifiedDesription() { return modifiedDesription; }

	public String getRegisteredDate() { return registeredDate; }

	public String getFiledDate() { return filedDate; }

	public String getExpectedDate() { return expectedDate; }

	public String getStatus() { return status; }

	public String getStatus_image() { return status_image; }

	public boolean isFileUploaded() { return fileUploaded; }

	public String getUploadFile() { return uploadFile; }

	public int getPayment() { return payment; }

	public String getPaymentUrl() { return paymentUrl; }

	public String getGovtDate() { return govtDate; }

	public boolean isFiled() { return isFiled; }

	public String getTrackingNumber() { return trackingNumber; }

	public int getIpoNumber() { return ipoNumber; }

	public boolean isCanView() { return canView; }

	public boolean isNeedsApproval() { return needsApproval;	}

	public boolean isNeedsInfo() { return needsInfo; }

	public void setId(int id) { this.id = id; }

	public void setFirstName(String firstName) { this.firstName = firstName; }

	public void setLastName(String lastName) { this.lastName = lastName; }

	public void setEmail(String email) { this.email = email; }

	public void setPhone(String phone) { this.phone = phone; }

	public void setAddress(String address) { this.address = address; }

	public void setTitle(String title) { this.title = title; }

	public void setModifiedTitle(String modifiedTitle) { this.modifiedTitle = modifiedTitle; }

	public void setDescription(String description) { this.description = description; }

	public void setModifiedDesription(String modifiedDesription) { this.modifiedDesription = modifiedDesription; }

	public void setRegisteredDate(String registeredDate) { this.registeredDate = registeredDate; }

	public void setFiledDate(String filedDate) { this.filedDate = filedDate; }

	public void setExpectedDate(String expectedDate) { this.expectedDate = expectedDate; }

	public void setStatus(String status) { this.status = status; }

	public void setStatus_image(String status_image) { this.status_image = status_image; }

	public void setFileUploaded(boolean fileUploaded) { this.fileUploaded = fileUploaded; }

	public void setUploadFile(String uploadFile) { this.uploadFile = uploadFile; }

	public void setPayment(int payment) { this.payment = payment; }

	public void setPaymentUrl(String paymentUrl) { this.paymentUrl = paymentUrl; }

	public void setGovtDate(String govtDate) { this.govtDate = govtDate; }

	/**
	 * Assigns the isFiled field, which the isFiled() getter returns; setter and getter names
	 * differ from the usual pattern.
	 */
	public void setFiled(boolean filed) { isFiled = filed; }

	public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }

	public void setIpoNumber(int ipoNumber) { this.ipoNumber = ipoNumber; }

	public void setCanView(boolean canView) { this.canView = canView; }

	public void setNeedsApproval(boolean needsApproval) { this.needsApproval = needsApproval; }

	public void setNeedsInfo(boolean needsInfo) { this.needsInfo = needsInfo; }

	public int getFaPaid() {
		return faPaid;
	}

	public void setFaPaid(int faPaid) {
		this.faPaid = faPaid;
	}

	public String getFaExpectedDate() {
		return faExpectedDate;
	}

	public void setFaExpectedDate(String faExpectedDate) {
		this.faExpectedDate = faExpectedDate;
	}

	public String getFaPaidDate() {
		return faPaidDate;
	}

	public void setFaPaidDate(String faPaidDate) {
		this.faPaidDate = faPaidDate;
	}

	public String getFaFiledDate() {
		return faFiledDate;
	}

	public void setFaFiledDate(String faFiledDate) {
		this.faFiledDate = faFiledDate;
	}

	/**
	 * Copies the FA and SA fields from trackData. Every other field of this object keeps its
	 * current value. A null argument throws NullPointerException.
	 */
	public void copyTrackData(TrackData trackData) {
		this.setFaPaid(trackData.getFaPaid());
		this.setFaExpectedDate(trackData.getFaExpectedDate());
		this.setFaFiledDate(trackData.getFaFiledDate());
		this.setFaPaidDate(trackData.getFaPaidDate());
		this.setSaPaid(trackData.getSaPaid());
		this.setIsSaFiled(trackData.getIsSaFiled());
		this.setSaFiledDate(trackData.getSaFiledDate());
		this.setSaPaidDate(trackData.getSaPaidDate());
	}

	/**
	 * Declares throws Exception so whatever the Util helpers raise on a key they can't read
	 * reaches the caller, and no partly filled object is returned in that case.
	 */
	public static TrackData getTrackData(JSONObject obj) throws Exception {
		// Passing null makes the Parcel constructor return at once, leaving every field at its
		// Java default (0, false, null) until the setters below overwrite it.
		TrackData data = new TrackData(null);
		data.setId(Util.getIntFromJson(obj, KEY_ID));
		data.setFirstName(Util.getStringFromJson(obj, KEY_FNAME));
		data.setLastName(Util.getStringFromJson(obj, KEY_LNAME));
		data.setEmail(Util.getStringFromJson(obj, KEY_EMAIL));
		data.setAddress(Util.getStringFromJson(obj, KEY_ADDRESS));
		data.setPhone(Util.getStringFromJson(obj, KEY_PHONE));
		data.setTitle(Util.getStringFromJson(obj, KEY_TITLE));
		data.setDescription(Util.getStringFromJson(obj, KEY_DESCRIPTION));
		data.setModifiedTitle(Util.getStringFromJson(obj, KEY_TITLE_MODIFIED));
		data.setModifiedDesription(Util.getStringFromJson(obj, KEY_DESCRIPTION_MODIFIED));
		data.setRegisteredDate(Util.getStringFromJson(obj, KEY_REGISTEREDDATE));
		data.setFiledDate(Util.getStringFromJson(obj, KEY_FILEDDATE));
		data.setExpectedDate(Util.getStringFromJson(obj, KEY_EXPECTEDDATE));
		data.setStatus(Util.getStringFromJson(obj, KEY_STATUS));
		data.setStatus_image(Util.getStringFromJson(obj, KEY_STATUS_IMAGE));
		data.setUploadFile(Util.getStringFromJson(obj, KEY_UPLOADFILE));
		data.setPaymentUrl(Util.getStringFromJson(obj, KEY_PAYMENTURL));
		data.setGovtDate(Util.getStringFromJson(obj, KEY_GOVTDATE));
		data.setTrackingNumber(Util.getStringFromJson(obj, KEY_TRACKINGNUMBER));

		// Flags and numbers are read with the boolean and int helpers, so these JSON keys must
		// hold values those helpers accept.
		data.setFiled(Util.getBooleanFromJson(obj, KEY_ISFILED));
		data.setPayment(Util.getIntFromJson(obj, KEY_PAYMENT));
		data.setFileUploaded(Util.getBooleanFromJson(obj, KEY_FILEUPLOADED));
		data.setIpoNumber(Util.getIntFromJson(obj, KEY_IPONUMBER));
		data.setCanView(Util.getBooleanFromJson(obj, KEY_CANVIEW));
		data.setNeedsApproval(Util.getBooleanFromJson(obj, KEY_NEEDSAPPROVAL));
		data.setNeedsInfo(Util.getBooleanFromJson(obj, KEY_NEEDSINFO));

		// FA values: faPaid is an int, and the three FA dates are kept as strings exactly as the
		// JSON gives them.
		data.setFaPaid(Util.getIntFromJson(obj, KEY_FA_PAID));
		data.setFaExpectedDate(Util.getStringFromJson(obj, KEY_FA_EXPECTED_DATE));
		data.setFaFiledDate(Util.getStringFromJson(obj, KEY_FA_FILED_DATE));
		data.setFaPaidDate(Util.getStringFromJson(obj, KEY_FA_PAID_DATE));

		// SA values and currentStatus are read last; the order of setter calls here has no effect,
		// because each one sets a separate field.
		data.setSaPaid(Util.getIntFromJson(obj, KEY_SA_PAID));
		data.setIsSaFiled(Util.getIntFromJson(obj, KEY_IS_SA_FILED));
		data.setSaFiledDate(Util.getStringFromJson(obj, KEY_SA_FILED_DATE));
		data.setSaPaidDate(Util.getStringFromJson(obj, KEY_SA_PAID_DATE));
		data.setCurrentStatus(Util.getStringFromJson(obj, KEY_CURRENT_STATUS));
		return data;
	}

	/* Parcelling */
	protected TrackData(Parcel in) {
		// The null guard is what lets getTrackData make an empty instance; without it the first
		// readInt would throw a NullPointerException.
		if (in == null) return;

		// A Parcel carries no field names, so these reads must match writeToParcel one for one;
		// reading phone and address in swapped order, for example, would put each value in the
		// other field, and a missing read would shift every later value.
		id = in.readInt();
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		phone = in.readString();
		address = in.readString();
		title = in.readString();
		modifiedTitle = in.readString();
		description = in.readString();
		modifiedDesription = in.readString();
		registeredDate = in.readString();
		filedDate = in.readString();
		expectedDate = in.readString();
		status = in.readString();
		status_image = in.readString();

		// Booleans come back from one byte each; 1 (or any non-zero byte) gives true and 0 gives
		// false, matching the 1/0 written by writeToParcel.
		fileUploaded = in.readByte() != 0;
		uploadFile = in.readString();
		payment = in.readInt();
		paymentUrl = in.readString();
		govtDate = in.readString();
		isFiled = in.readByte() != 0;
		trackingNumber = in.readString();
		ipoNumber = in.readInt();
		canView = in.readByte() != 0;
		needsApproval = in.readByte() != 0;
		needsInfo = in.readByte() != 0;
		// FA fields in parcel order: faPaid, faPaidDate, faFiledDate, faExpectedDate; this differs
		// from the JSON parse order but matches writeToParcel, which is what counts.
		faPaid = in.readInt();
		faPaidDate = in.readString();
		faFiledDate = in.readString();
		faExpectedDate = in.readString();

		// SA fields and currentStatus end the stream; a new field has to be added at the same
		// position here and in writeToParcel.
		saPaid = in.readInt();
		isSaFiled = in.readInt();
		saPaidDate = in.readString();
		saFiledDate = in.readString();
		currentStatus = in.readString();
	}

	// Flattening
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes every field in the exact order the Parcel constructor reads them; flags is not
		// used, since all values are plain ints, strings and bytes.
		dest.writeInt(id);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeString(title);
		dest.writeString(modifiedTitle);
		dest.writeString(description);
		dest.writeString(modifiedDesription);
		dest.writeString(registeredDate);
		dest.writeString(filedDate);
		dest.writeString(expectedDate);
		dest.writeString(status);
		dest.writeString(status_image);

		// Each boolean is written as one byte, 1 for true and 0 for false, e.g. canView true
		// becomes byte 1 and is read back as 1 != 0, that is true.
		dest.writeByte((byte) (fileUploaded ? 1 : 0));
		dest.writeString(uploadFile);
		dest.writeInt(payment);
		dest.writeString(paymentUrl);
		dest.writeString(govtDate);
		dest.writeByte((byte) (isFiled ? 1 : 0));
		dest.writeString(trackingNumber);
		dest.writeInt(ipoNumber);
		dest.writeByte((byte) (canView ? 1 : 0));
		dest.writeByte((byte) (needsApproval ? 1 : 0));
		dest.writeByte((byte) (needsInfo ? 1 : 0));

		// faPaid is written as an int, then the FA dates in the order paid, filed, expected, the
		// same as the reads.
		dest.writeInt(faPaid);
		dest.writeString(faPaidDate);
		dest.writeString(faFiledDate);
		dest.writeString(faExpectedDate);

		// isSaFiled is written as an int like saPaid, and currentStatus is the last value in the
		// stream.
		dest.writeInt(saPaid);
		dest.writeInt(isSaFiled);
		dest.writeString(saPaidDate);
		dest.writeString(saFiledDate);
		dest.writeString(currentStatus);
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors, only ints, strings and bytes.
	 */
	@Override
	public int describeContents() { return 0; }

	/**
	 * Android finds this public static CREATOR field by name to rebuild TrackData objects;
	 * createFromParcel calls the protected Parcel constructor, and newArray returns an array of
	 * the given size whose entries are all null.
	 */
	public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
		@Override
		public TrackData createFromParcel(Parcel in) {
			return new TrackData(in);
		}

		@Override
		public TrackData[] newArray(int size) {
			return new TrackData[size];
		}
	};

}
