/*
 * Stores submitted applications and app notifications in the local SQLite database and reads them
 * back. Every instance shares the singleton MySQLiteHelper, so the database field here points at
 * the same connection as in any other instance. That connection is closed by close() and by the
 * helper methods that close after their own writes. Notifications are tagged "payment" or "blog"
 * on insert, and getNotifications uses the same tags to rebuild the matching subclass.
 */
package com.ixrabex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.data.DataBlogNotification;
import com.ixrabex.android.data.DataNotification;
import com.ixrabex.android.data.DataPaymentNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the shared MySQLiteHelper. Call open() before any method that uses the database field
 * directly. insertNotification is the exception, because it opens the database on demand, also
 * when another DataSource has closed the shared one.
 */
public class DataSource {
    private static final String TAG = "OI:DataSouse";

    // Database fields
    private SQLiteDatabase database;
    /**
     * The process-wide helper returned by getInstance, shared by every DataSource.
     */
    private MySQLiteHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    /**
     * getWritableDatabase creates or upgrades the file on first use, through the helper's onCreate
     * or onUpgrade.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's shared connection, so other DataSource objects lose their open handle
     * too; the database field still refers to the closed object.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Maps an ApplyData onto APP columns, with the app number as the text primary key. DATE is
     * left out so its CURRENT_TIMESTAMP default fills it, and PAYMENT_ATTEMPT and DESCRIPTION stay
     * null.
     */
    public ContentValues getContentValue(ApplyData data) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COL_ID, data.getAppNo());
        values.put(MySQLiteHelper.COL_FNAME, data.getFirstName());
        values.put(MySQLiteHelper.COL_LNAME, data.getLastName());
        values.put(MySQLiteHelper.COL_EMAIL, data.getEmail());
        values.put(MySQLiteHelper.COL_PHONE, data.getMobile());
        return values;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example a second insert with
     * an app number already stored.
     */
    public long insertApplication(ApplyData data) {
        return database.insert(MySQLiteHelper.TABLE_APP,
                null, getContentValue(data));
    }

    /**
     * Goes straight to the helper and never reads the database field, so it does not depend on
     * open().
     */
    public long updateApplication(ApplyData data) {
        return dbHelper.updateApplication(data);
    }

    public Cursor getAllApplicatrionCursor() {
        String date = "datetime(DATE,'DD-MM-YYYY') AS date ";
        String[] allColumns = {MySQLiteHelper.COL_ID,
                MySQLiteHelper.COL_FNAME,
                MySQLiteHelper.COL_LNAME,
                MySQLiteHelper.COL_EMAIL,
                MySQLiteHelper.COL_PHONE,
                date};

        // Selects _id, names, email and DATE but not PHONE; keeping _id in the list lets the
        // cursor back a CursorAdapter, which requires that column.
        String query = "select " + MySQLiteHelper.COL_ID + ", "
                + MySQLiteHelper.COL_FNAME + ", "
                + MySQLiteHelper.COL_LNAME + ", "
                + MySQLiteHelper.COL_EMAIL + ", "
                + MySQLiteHelper.COL_DATE + "  from "
                + MySQLiteHelper.TABLE_APP;

        // The caller owns the returned cursor and has to close it.
        return database.rawQuery(query, null);
    }

    public List<ApplyData> getAllApplications() {
        List<ApplyData> applyData = new ArrayList<>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_APP,
                null, null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ApplyData data = ApplyData.getApplyData(cursor);
            applyData.add(data);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        return applyData;
    }

    /**
     * Returns the new row id, -1 if SQLite rejects the row, or 0 when data is neither a payment
     * nor a blog notification, in which case nothing is written.
     */
    public long insertNotification(DataNotification data) {
        long insertId = 0;

        // Reopens when the shared connection was closed, for example by myInsertApplication or
        // updateAppPaymentReceived, which both close it after writing.
        if (database == null || !database.isOpen())
            open();

        if (data instanceof DataPaymentNotification) {
            ContentValues values = new ContentValues();

            DataPaymentNotification paymentNotification = (DataPaymentNotification) data;
            values.put(MySQLiteHelper.COL_APP_ID, paymentNotification.getAppId());
            // getNotifications compares against this exact tag to rebuild a
            // DataPaymentNotification.
            values.put(MySQLiteHelper.COL_NOTIFICATION_TYPE, "payment");
            values.put(MySQLiteHelper.COL_NOTIFICATION_TITLE, data.getNotificationTitle());
            values.put(MySQLiteHelper.COL_NOTIFICATION_DESC, data.getNotificationDesc());
            values.put(MySQLiteHelper.COL_PAYMENT_STATUS, paymentNotification.getPayStatus());
            // The timestamp fills the NOT NULL integer DATE column and is the sort key for
            // getNotifications.
            values.put(MySQLiteHelper.COL_DATE, data.getTimestamp());
            values.put(MySQLiteHelper.COL_EMAIL, paymentNotification.getEmail());
            values.put(MySQLiteHelper.COL_PHONE, paymentNotification.getPhone());
            insertId = database.insert(MySQLiteHelper.TABLE_NOTIFICATION, null, values);

        } else if (data instanceof DataBlogNotification) {
            // Blog rows carry no app id, email or phone; STATUS gets its schema default of 0.
            ContentValues values = new ContentValues();

            values.put(MySQLiteHelper.COL_NOTIFICATION_TYPE, "blog");
            values.put(MySQLiteHelper.COL_NOTIFICATION_TITLE, data.getNotificationTitle());
            values.put(MySQLiteHelper.COL_NOTIFICATION_DESC, data.getNotificationDesc());
            values.put(MySQLiteHelper.COL_URL, ((DataBlogNotification) data).getBlogURL());

            values.put(MySQLiteHelper.COL_DATE, data.getTimestamp());
            insertId = database.insert(MySQLiteHelper.TABLE_NOTIFICATION, null, values);
        }

        return insertId;
    }

    public long updateAppPaymentReceived(String appId) {
        // The helper closes the shared connection after updating, so call open() again before any
        // method here that reads the database field.
        return dbHelper.updateAppPaymentReceived(appId);
    }

    public void deleteNotification(int id) {

        // The id is an int, so only digits reach the concatenated WHERE clause; an id with no row
        // deletes nothing.
        database.delete(MySQLiteHelper.TABLE_NOTIFICATION,
                MySQLiteHelper.COL_ID + " =" + id, null);
    }

    public void deleteAllNotification() {

        // A null WHERE clause removes every row; AUTOINCREMENT keeps counting, so later
        // notifications get higher ids.
        database.delete(MySQLiteHelper.TABLE_NOTIFICATION, null, null);
    }

    public List<DataNotification> getNotifications() {
        List<DataNotification> allNotifications = new ArrayList<>();

        // Newest first by stored timestamp, capped at 100 rows; older rows stay in the table but
        // are not returned.
        String RAW_QUERY = " select * from " + MySQLiteHelper.TABLE_NOTIFICATION + " order by " + MySQLiteHelper.COL_DATE + " desc limit 100;";
        Cursor cur = database.rawQuery(RAW_QUERY, null);
        // moveToFirst is only the emptiness check; moveToPosition(-1) rewinds so the first
        // moveToNext lands on row 0 instead of skipping it.
        if (cur != null && cur.moveToFirst()) {
            cur.moveToPosition(-1);
            while (cur.moveToNext()) {
                // NOTIFICATION_TYPE is declared not null, so each row yields a string; rows tagged
                // neither "payment" nor "blog" are skipped.
                String notificationType = cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_NOTIFICATION_TYPE));
                if (notificationType.equals("payment")) {
                    DataPaymentNotification data = new DataPaymentNotification();

                    data.setNotificationId(cur.getInt(cur.getColumnIndex(MySQLiteHelper.COL_ID)));
                    data.setAppId(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_APP_ID)));
                    data.setNotificationTitle(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_NOTIFICATION_TITLE)));
                    data.setNotificationDesc(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_NOTIFICATION_DESC)));
                    // 0 until updateAppPaymentReceived sets it to 1 for this row's app id.
                    data.setPayStatus(cur.getInt(cur.getColumnIndex(MySQLiteHelper.COL_PAYMENT_STATUS)));
                    data.setTimestamp(cur.getLong(cur.getColumnIndex(MySQLiteHelper.COL_DATE)));
                    data.setEmail(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_EMAIL)));
                    data.setPhone(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_PHONE)));
                    allNotifications.add(data);
                } else if (notificationType.equals("blog")) {
                    DataBlogNotification data = new DataBlogNotification();

                    data.setNotificationId(cur.getInt(cur.getColumnIndex(MySQLiteHelper.COL_ID)));
                    data.setNotificationTitle(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_NOTIFICATION_TITLE)));
                    data.setNotificationDesc(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_NOTIFICATION_DESC)));
                    data.setTimestamp(cur.getLong(cur.getColumnIndex(MySQLiteHelper.COL_DATE)));
                    data.setBlogURL(cur.getString(cur.getColumnIndex(MySQLiteHelper.COL_URL)));

                    allNotifications.add(data);
                }

            }
        }
        if (cur != null) {
            cur.close();
        }

        return allNotifications;
    }

    public long myInsertApplication(ApplyData data) {
        // Works without open(), but the helper closes the shared connection afterwards, leaving
        // this instance's database field closed.
        return dbHelper.myInsertApplication(data);
    }
}
