/*
 * Static helpers that the screens call without sharing any state of their own: preferences,
 * validation and file handling all go through the default SharedPreferences, the application
 * context or app folders resolved on each call. Every preference write goes through prefs and
 * apply, and the login getters read the same keys that resetLoginDetails removes. Field checks all
 * go through check, which marks or clears the field's error and moves focus to it when invalid.
 * Picking an image is a two-step flow: getPickImageChooserIntent tells the camera to write to the
 * capture file, and getPickImageResultUri falls back to that same file, whose uri updateTempImage
 * then copies into the temp image sent by the upload screens.
 */
package com.ixrabex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrabex.android.AppController;
import com.ixrabex.android.Constants;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.QueryDescriptionActivity.Query;
import com.ixrabex.android.R;
import com.ixrabex.android.fragments.Page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers shared by the screens: JSON readers, the default SharedPreferences, the stored
 * login, form validation, analytics events, picked and captured files, and small UI helpers.
 * JSON readers give "", 0, false or null for a missing key or a null object.
 */
public class Util {

    private static final String TAG = Constants.TAG + "Util";

    /**
     * Any failure, including null text or a JSON array such as "[1]", is logged and gives null, so
     * callers must check the result before use.
     */
    public static JSONObject getJSONFromString(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "Not a JSON object: " + json, e);
            return null;
        }
    }

    /**
     * A JSON null counts as missing.
     */
    public static String getStringFromJson(JSONObject obj, String key) {
        // Without the isNull test, optString would return the text "null" for a JSON null; a
        // missing key or null object gives "".
        return obj == null || obj.isNull(key) ? "" : obj.optString(key);
    }

    /**
     * Numbers sent as text are parsed, e.g. "12" gives 12.
     */
    public static int getIntFromJson(JSONObject obj, String key) {
        // A missing key, a null object or text that is not a number all give 0.
        return obj == null ? 0 : obj.optInt(key);
    }

    public static boolean getBooleanFromJson(JSONObject obj, String key) {
        // optBoolean accepts a boolean or the text "true" in any case; anything else, or a missing
        // key, is false.
        return obj != null && obj.optBoolean(key);
    }

    public static JSONObject getJSONFromJson(JSONObject obj, String key) {
        // A value of another type, such as a string, gives null just as a missing key does.
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static JSONArray getJSONArrayFromJson(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }

    public static String getString(Cursor cursor, String column) {
        // The column must be in the cursor's projection and the cursor must be on a row; an
        // unknown column gives index -1.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * 0 when the text is missing or not a number.
     */
    public static int parseInt(String text) {
        try {
            // The trim lets " 42 " parse as 42; null text throws inside the try, and so does
            // overflow such as "99999999999", and both give 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringFromPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putStringToPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanFromPref(Context context, String key) {
        return getBooleanFromPref(context, key, false);
    }

    public static boolean getBooleanFromPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanToPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a copy that the caller may change and store again.
     */
    public static Set<String> getStringSetFromPref(Context context, String key) {
        // The copy matters because the set returned by getStringSet must not be modified in place.
        return new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSetToPref(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static String getEmail(Context context) {
        return getStringFromPref(context, Constants.PREFKEY_EMAIL);
    }

    public static String getToken(Context context) {
        return getStringFromPref(context, Constants.PREFKEY_TOKEN);
    }

    public static String getDisplayName(Context context) {
        // The trim drops the joining space when one part is empty: first "Ann" and last "" give
        // "Ann", and both empty give "".
        return (getStringFromPref(context, Constants.PREFKEY_FNAME) + " "
                + getStringFromPref(context, Constants.PREFKEY_LNAME)).trim();
    }

    public static String getProfilePicURL(Context context) {
        return getStringFromPref(context, Constants.PREFKEY_PROFILE_PIC_URL);
    }

    /**
     * True when the stored login is the shared guest account.
     */
    public static boolean isGuestLogin() {
        // Uses the application context, so it needs no caller context; calling equals on the
        // constant avoids a null check on the stored email.
        return Constants.GUEST_EMAIL.equals(getEmail(AppController.getInstance()));
    }

    /**
     * Forgets the stored login, and the device registration made with it.
     */
    public static void resetLoginDetails(Context context) {
        // All keys are removed in one editor and applied together; other preferences, such as the
        // rate prompt counters and opt-out, are kept.
        prefs(context).edit().remove(Constants.PREFKEY_FNAME).remove(Constants.PREFKEY_LNAME)
                .remove(Constants.PREFKEY_EMAIL).remove(Constants.PREFKEY_TOKEN)
                .remove(Constants.PREFKEY_USER_ID).remove(Constants.PREFKEY_ACCOUNT_TYPE)
                .remove(Constants.PREFKEY_PROFILE_PIC_URL).remove(Constants.PREF_KEY_GCM_REGISTER)
                .apply();
    }

    /**
     * The checks below return true when the field is valid, else mark it with the error.
     */
    private static boolean check(EditText editText, boolean valid, String error) {
        // Passing null clears an earlier error, so a field corrected since the last check loses
        // its mark.
        editText.setError(valid ? null : error);
        if (!valid) {
            // When checks are chained with &, each runs and the last invalid field keeps focus;
            // with && evaluation stops at the first invalid one.
            editText.requestFocus();
        }
        return valid;
    }

    private static String text(EditText editText) {
        // Trimmed, so a field of only spaces counts as empty and " 560001 " passes the pincode
        // check.
        return editText.getText().toString().trim();
    }

    /**
     * True when the field is filled in.
     */
    public static boolean isFilled(Context context, EditText editText) {
        return check(editText, !text(editText).isEmpty(), "This field is required");
    }

    public static boolean isEmpty(String text) {
        // Works on plain text and touches no view, unlike the field checks.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmail(Context context, EditText editText) {
        return check(editText, Patterns.EMAIL_ADDRESS.matcher(text(editText)).matches(),
                "Enter a valid email address");
    }

    /**
     * An Indian mobile number: 10 digits starting with 6 to 9.
     */
    public static boolean isPhone(Context context, EditText editText) {
        // matches needs the whole text to fit, so "9876543210" passes while "+919876543210" and
        // "98765 43210" fail.
        return check(editText, text(editText).matches("[6-9]\\d{9}"),
                "Enter a valid 10 digit mobile number");
    }

    public static boolean isAddress(Context context, EditText editText) {
        return check(editText, !text(editText).isEmpty(), "Enter the address");
    }

    public static boolean isPincode(Context context, EditText editText) {
        // Exactly six digits: "110001" passes, "11001" fails.
        return check(editText, text(editText).matches("\\d{6}"), "Enter a valid 6 digit pincode");
    }

    /**
     * By the content type the resolver reports, else by the file extension.
     */
    public static boolean isImage(Context context, Uri uri) {
        // When the resolver reports no type, the lowercased path decides, so ".../photo.JPG"
        // counts as an image; String.valueOf turns a null path into "null", which matches no
        // extension.
        String type = context.getContentResolver().getType(uri);
        return type != null ? type.startsWith("image/")
                : String.valueOf(uri.getPath()).toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    /**
     * Adds http:// when no scheme is given; "" when the text is no web address.
     */
    public static String getValidWebsite(String url) {
        // A null url throws NullPointerException here.
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return Patterns.WEB_URL.matcher(url).matches() ? url : "";
    }

    public static void trackEvent(String category, String action) {
        AppController.tracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).build());
    }

    public static void trackEvent(String category, String action, String label) {
        AppController.tracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * A click on a screen element, named by label.
     */
    public static void analyticsUIEvent(String label) {
        // Every click shares the "UI" category and the click action, so reports tell them apart by
        // label alone.
        trackEvent("UI", Analytics.ACTION_CLICK, label);
    }

    public static boolean isConnectingToInternet(Context context) {
        // getActiveNetworkInfo returns null with no network; a network still connecting counts as
        // available.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Volley cannot send null values: they become "".
     */
    public static Map<String, String> checkParams(Map<String, String> params) {
        // Changes the caller's map in place and returns the same map, so the map must support
        // setValue.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return params;
    }

    public static void displayMap(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.d(TAG, entry.getKey() + " = " + entry.getValue());
        }
    }

    public static void printIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // extras.get reads a value of any type, logged through its string form.
                Log.d(TAG, key + " = " + extras.get(key));
            }
        }
    }

    /**
     * A file in the app's own external pictures folder (internal files when there is none).
     */
    private static File appFile(String name) {
        Context context = AppController.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(Constants.IMAGE_DIRECTORY_NAME);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the folder when missing; only the File is returned, the file itself is not
        // created.
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * The one image that the upload screens send; picked or shown images are copied here.
     */
    public static File getTempImage() {
        // A fixed name, so each new pick or shown image overwrites the last one.
        return appFile("temp_image.jpg");
    }

    /**
     * A new file for a photo or a signature.
     */
    public static File getImageMediaFile() {
        // The millisecond time makes names distinct unless two calls fall in the same millisecond.
        return appFile("IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private static File getCaptureFile() {
        // The same fixed name is used by the chooser and by the result, which is how the camera's
        // output is found afterwards.
        return appFile("capture.jpg");
    }

    /**
     * The uri under which another app (the camera) may write a file of the app's folders; a file uri
     * handed to another app throws.
     */
    public static Uri getContentUri(File file) {
        // The authority must match the provider declared for the app and the file must lie under a
        // folder it shares, else FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(AppController.getInstance(), "com.ixrabex.android.fileprovider", file);
    }

    /**
     * The copy of the picked document that the attachment screen sends.
     */
    public static File getTempPdf() {
        // No extension, so a PDF or a Word document is stored under the same name and each pick
        // overwrites the previous one.
        return appFile("temp_document");
    }

    private static boolean copy(Context context, Uri uri, File file) {
        // try-with-resources closes both streams even when the copy fails; any exception is logged
        // and reported as false.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not copy " + uri, e);
            return false;
        }
    }

    public static boolean updateTempImage(Context context, Uri uri) {
        return copy(context, uri, getTempImage());
    }

    /**
     * Writes the shown image to the temp image; false when none is shown or writing fails.
     */
    public static boolean updateTempImage(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // A vector, colour or placeholder drawable, or no drawable at all, cannot be written as a
        // bitmap and gives false.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(getTempImage())) {
            // JPEG at quality 90 of 100; compress itself returns false when it cannot write.
            return ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "Could not write the temp image", e);
            return false;
        }
    }

    public static boolean updateTempPdf(Context context, Uri uri) {
        return copy(context, uri, getTempPdf());
    }

    /**
     * A chooser of the gallery and the camera; the camera writes to the capture file.
     */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, getContentUri(getCaptureFile()));
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        // The gallery is the main intent and the camera is added as an initial intent, so both
        // appear in one chooser.
        return Intent.createChooser(gallery, context.getString(R.string.upload_file_from))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
    }

    /**
     * The picked image, or the capture file when the camera answered (it returns no data).
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // A null intent also yields the capture file, so a cancelled pick must be caught by the
        // caller's result code before this is called.
        return data == null || data.getData() == null ? Uri.fromFile(getCaptureFile()) : data.getData();
    }

    public static Intent getPickPdfChooserIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        return Intent.createChooser(intent, context.getString(R.string.select_a_document));
    }

    public static Uri getPickPdfResultUri(Intent data) {
        return data == null ? null : data.getData();
    }

    /**
     * The file path of a file: or content: uri. Content without a path column is copied to a
     * cache file under its display name; null if that copy fails.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name used when the provider offers no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The DATA column gives a direct path where the provider exposes one; when
                    // absent or null the display name is tried next.
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (data >= 0 && cursor.getString(data) != null) {
                        return cursor.getString(data);
                    }
                    int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0 && cursor.getString(display) != null) {
                        name = cursor.getString(display);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // getName keeps only the part after the last slash, so the copy lands directly in the
        // cache folder; a later copy with the same name overwrites it.
        File file = new File(context.getCacheDir(), new File(name).getName());
        return copy(context, uri, file) ? file.getPath() : null;
    }

    /**
     * The query kind of an RTI type's display text; new_rti for any other text.
     */
    public static Query getQueryForItem(Context context, String item) {
        // names and queries are parallel arrays: entry i of one matches entry i of the other, so
        // both must change together; the text of R.string.fir_status gives Query.fir_status.
        int[] names = {R.string.passport_delay, R.string.income_tax, R.string.answer_copy,
                R.string.fir_status, R.string.epf_status, R.string.road_work, R.string.mp_fund,
                R.string.mla_fund, R.string.gram_panchayat, R.string.pension_application};
        Query[] queries = {Query.passport_delay, Query.it_refund, Query.exam_paper, Query.fir_status,
                Query.epf_status, Query.road_work, Query.mp_fund, Query.mla_fund, Query.gram_panchayat,
                Query.pension_application};
        for (int i = 0; i < names.length; i++) {
            // An exact, case-sensitive match against the text in the current locale.
            if (context.getString(names[i]).equals(item)) {
                return queries[i];
            }
        }
        return Query.new_rti;
    }

    public static Query getQueryForItem(String item) {
        // Resolves the strings through the application context.
        return getQueryForItem(AppController.getInstance(), item);
    }

    /**
     * Shows an apply page; the apply pages live in MainActivity.
     */
    public static void setApplyFragment(Activity activity, Page page) {
        ((MainActivity) activity).switchApplyFragment(page);
    }

    public static void setPrice(Context context, TextView textView, int price) {
        // The text of R.string.Rs, a space and the price, e.g. 500 is shown after the currency
        // text as " 500".
        textView.setText(context.getString(R.string.Rs) + " " + price);
    }

    /**
     * Server texts break lines with &lt;br&gt; tags.
     */
    public static String replaceBr(String text) {
        // Case-insensitive, with optional spaces and slash, so <br>, <BR/> and <br /> each become
        // a line break.
        return text.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    public static void toast(String message) {
        // Uses the application context, so the toast does not depend on any activity; it must be
        // called from a thread with a Looper, normally the main thread.
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        Toast.makeText(AppController.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyBoard(Context context, View view) {
        // The same as hideKeyboard under the other spelling.
        hideKeyboard(context, view);
    }

    public static void showKeyBoard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void shareMessage(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message);
        // The chooser is shown even when only one app can share.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_launcher_64_64;
    }

    public static int apiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, e.g. 16dp at density 2.0 gives 32px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getVersionName(Context context) {
        try {
            // The version name set for the installed package; "" when the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceUniqueID(Context context) {
        // The platform's per-device ANDROID_ID value, which a factory reset can change.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        // Manufacturer and model joined with a space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
