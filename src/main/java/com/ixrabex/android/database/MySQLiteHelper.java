/*
 * Defines the schema of the local database, with tables for a profile, submitted applications and
 * notifications, and hands out one shared helper through getInstance. SQLiteOpenHelper calls
 * onCreate when the file does not exist yet and onUpgrade when DATABASE_VERSION is above the
 * stored version. The upgrade drops every table and recreates it empty. The write methods here
 * take the shared writable connection and close it when done, which also closes it for DataSource
 * instances holding it.
 */
package com.ixrabex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrabex.android.data.ApplyData;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "online_rti.db";
    /**
     * Raising this wipes installed data: a device at version 5 opening with 6 gets onUpgrade(db,
     * 5, 6), which drops all three tables and rebuilds them empty.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String TAG = "OI:DBHelper";
    public static final String TABLE_APP = "APP";
    public static final String TABLE_NOTIFICATION = "NOTIFICATION";
    public static final String TABLE_PROFILE = "profile";

    // Common column names
    public static final String COL_ID = "_id";

    // table application and profile columns
    public static final String COL_FNAME = "FNAME";
    public static final String COL_LNAME = "LNAME";
    public static final String COL_EMAIL = "EMAIL";
    public static final String COL_PHONE = "PHONE";
    public static final String COL_PIN = "PINCODE";
    public static final String COL_ADDRESS = "ADDRESS";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    /**
     * Used by two tables with different types: in APP a datetime filled by CURRENT_TIMESTAMP, in
     * NOTIFICATION a required integer timestamp.
     */
    public static final String COL_DATE = "DATE";
    public static final String COL_PAYMENT_ATTEMPT = "PAYMENT_ATTEMPT";

    // table Notification columns
    public static final String COL_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String COL_NOTIFICATION_TITLE = "TITLE";
    public static final String COL_NOTIFICATION_DESC = "DESC";
    /**
     * Integer flag, 0 by default and 1 once updateAppPaymentReceived has run for the row's app id.
     */
    public static final String COL_PAYMENT_STATUS = "STATUS";
    public static final String COL_APP_ID = "APP_ID";
    public static final String COL_URL = "URL";

    private Context mContext;
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static MySQLiteHelper mInstance;


    // Table Profile Create statements
    private static final String CREATE_TABLE_PROFILE = "create table "
            + TABLE_PROFILE
            + "( "
            + COL_ID + " integer primary key autoincrement, "
            + COL_FNAME + " text not null, "
            + COL_LNAME + " text not null, "
            + COL_PHONE + " text not null, "
            + COL_EMAIL + " text not null, "
            + COL_ADDRESS + " text not null, "
            + COL_PIN + " text not null "
            + " );";

    /**
     * _id is a text primary key holding the app number, so inserting the same number twice fails.
     */
    private static final String CREATE_TABLE_APPLICATIONS = "create table "
            + TABLE_APP
            + "( "
            + COL_ID + " text primary key, "
            + COL_FNAME + " text not null, "
            + COL_LNAME + " text not null, "
            + COL_EMAIL + " text not null, "
            + COL_PHONE + " text not null, "
            + COL_PAYMENT_ATTEMPT + " text, "
            + COL_DATE + " datetime default CURRENT_TIMESTAMP, "
            + COL_DESCRIPTION + " text "
            + " );";

    /**
     * DATE is NOT NULL with no default, so every insert has to supply a timestamp.
     */
    private static final String CREATE_TABLE_NOTIFICATIONS = "create table "
            + TABLE_NOTIFICATION
            + "( "
            + COL_ID + " integer primary key autoincrement, "
            + COL_NOTIFICATION_TYPE + " text not null, "
            + COL_NOTIFICATION_TITLE + " text not null, "
            + COL_NOTIFICATION_DESC + " text not null, "
            + COL_APP_ID + " text, "
            + COL_PAYMENT_STATUS + " integer default 0, "
            + COL_DATE + " integer not null, "
            + COL_URL + " text, "
            + COL_EMAIL + " text, "
            + COL_PHONE + " text"
            + " );";

    /**
     * Also runs from onUpgrade after the drops, so changes here apply to fresh installs and
     * upgrades alike.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i("datbaseHelper", "--------------------------------- creating Table:" + CREATE_TABLE_NOTIFICATIONS);

        db.execSQL(CREATE_TABLE_PROFILE);
        db.execSQL(CREATE_TABLE_APPLICATIONS);
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);

        onCreate(db);
    }

    /**
     * Wraps the application context, so the singleton does not keep any Activity alive.
     */
    public static MySQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySQLiteHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Private so callers go through getInstance; the null factory selects the default cursor
     * factory.
     */
    private MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * Writes the same columns as DataSource.getContentValue and returns the new row id, or -1 on
     * failure such as a duplicate app number.
     */
    public long myInsertApplication(ApplyData data) {

        ContentValues values = new ContentValues();

        SQLiteDatabase db = this.getWritableDatabase();

        values.put(COL_ID, data.getAppNo());
        values.put(COL_FNAME, data.getFirstName());
        values.put(COL_LNAME, data.getLastName());
        values.put(COL_EMAIL, data.getEmail());
        values.put(COL_PHONE, data.getMobile());

        // Inserting Row
        long row = db.insert(TABLE_APP, null, values);

        // getWritableDatabase returns the helper's cached connection, so this close ends it for
        // every holder, including DataSource objects.
        db.close();

        return row;
    }

    public long updateApplication(ApplyData data) {

        ContentValues values = new ContentValues();

        return 0;
    }

    /**
     * Sets STATUS to 1 on every notification whose APP_ID matches and returns how many rows
     * changed. Two payment notifications for app "A1" give 2. Blog rows have no APP_ID and never
     * match, so an unknown id gives 0.
     */
    public long updateAppPaymentReceived(String appId) {

        SQLiteDatabase db = this.getWritableDatabase();

        com.ixrabex.android.util.Log.i(TAG, "Database-------------------------------------->updating notification.........:" + appId);
        com.ixrabex.android.util.Log.d(TAG, "Database-------------------------------------->updating notification.........:" + appId);

        ContentValues values = new ContentValues();
        values.put(COL_PAYMENT_STATUS, 1);

        // The id is bound through the "?" placeholder rather than pasted into the SQL.
        long result = db.update(TABLE_NOTIFICATION, values, MySQLiteHelper.COL_APP_ID + " = ?", new String[]{appId});
        db.close();
        return result;
    }
}
