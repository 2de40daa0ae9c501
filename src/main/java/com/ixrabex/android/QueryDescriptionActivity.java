/*
 * Collects the details for one RTI request type in a form and returns them to the calling
 * activity. initialiseUI reads the type, title, query and any earlier values from the launching
 * intent. It then inflates the layout for that type and gathers its inputs into mFields in a fixed
 * order. On OK, the click handler copies the field texts in that order and calls getDescription,
 * which fills a type-specific string resource. mFields is shared by the watcher, validation,
 * description and result code, so the field order chosen for each type must match the format
 * arguments getDescription passes for it.
 */
package com.ixrabex.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ixrabex.android.data.EnumRTIType;
import com.ixrabex.android.util.Util;

import java.util.ArrayList;

public class QueryDescriptionActivity extends FragmentActivity {
    public static final String KEY_INTENT_QUERY = "KEY_INTENT_QUERY";
    /**
     * Carries field values in both directions. It is read to prefill the fields when
     * KEY_INTENT_SHOW_LAST_VALUES is true, and written on OK with the entered texts in mFields
     * order, so a caller can pass a returned list straight back in.
     */
    public static final String KEY_INTENT_DATA_LIST = "KEY_INTENT_DATA_LIST";
    public static final String KEY_INTENT_DESCRIPTION = "KEY_INTENT_DESCRIPTION";
    /**
     * Read as an int that defaults to -1 when absent, then mapped through EnumRTIType.getEnum; if
     * the mapped type is NONE the screen closes with RESULT_CANCELED.
     */
    public static final String KEY_INTENT_RTI_TYPE = "KEY_INTENT_RTI_TYPE";
    public static final String KEY_INTENT_TITLE = "KEY_INTENT_TITLE";
    public static final String KEY_INTENT_SHOW_LAST_VALUES = "KEY_INTENT_SHOW_LAST_VALUES";
    public static final String KEY_INTENT_APPLY_DATA = "KEY_INTENT_APPLY_DATA";

    /**
     * Stays NONE until initialiseUI maps the type from the intent.
     */
    private EnumRTIType mEnumRTIType = EnumRTIType.NONE;
    private Button mButtonCancel;
    private Button mButtonOK;
    private Query mQuery;
    /**
     * Replaced by the intent's list, which can be null, so the prefill step checks for null before
     * indexing it.
     */
    private ArrayList<String> mDataList = new ArrayList<String>();
    private boolean mShowLastValues = false;
    /**
     * One entry per input of the current layout, in the order getDescription consumes them; a
     * fresh list is built on every initialiseUI call.
     */
    ArrayList<EditText> mFields;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.trackEvent("Apply RTI", "RTI Details Dialogue", "Opened");
        // Tints the content root so the form is drawn over the app's tint background colour.
        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.tint_background));
        initialiseUI(getIntent());
    }

    /**
     * Re-running initialiseUI replaces the layout, fields and state with values from the new
     * intent instead of keeping the old form.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initialiseUI(intent);
    }

    private void initialiseUI(Intent intent) {
        if (intent == null) {
            return;
        }
        // May be null when the extra is absent; it is only compared with Query.new_rti, to decide
        // whether OK validates the fields.
        mQuery = (Query) intent.getSerializableExtra(KEY_INTENT_QUERY);
        String title = intent.getStringExtra(KEY_INTENT_TITLE);
        setTitle(title);
        mDataList = intent.getStringArrayListExtra(KEY_INTENT_DATA_LIST);
        mEnumRTIType = EnumRTIType.getEnum(intent.getIntExtra(KEY_INTENT_RTI_TYPE, -1));
        mShowLastValues = intent.getBooleanExtra(KEY_INTENT_SHOW_LAST_VALUES, false);
        // Returns before setContentView, so no layout or buttons are set up and the activity just
        // finishes.
        if (mEnumRTIType == EnumRTIType.NONE) {
            Util.toast(R.string.please_select_rti_type);
            finishNoResult();
            return;
        }
        // A new list each call ensures fields from a previously inflated layout are not kept.
        mFields = new ArrayList<EditText>();
        switch (mEnumRTIType) {
            case PASSPORT_DELAY:
                setContentView(R.layout.query_passport_delay);
                mFields.add((EditText) findViewById(R.id.name_of_application));
                mFields.add((EditText) findViewById(R.id.passport_application_no));
                mFields.add((EditText) findViewById(R.id.passport_office));
                mFields.add((EditText) findViewById(R.id.pasprt_app_sub_date));
                mFields.add((EditText) findViewById(R.id.addtnal_info));
                break;
            case INCOME_TAX:
                setContentView(R.layout.query_it_refund);
                mFields.add((EditText) findViewById(R.id.pan_no));
                mFields.add((EditText) findViewById(R.id.finantial_year));
                mFields.add((EditText) findViewById(R.id.ward_circle_no));
                mFields.add((EditText) findViewById(R.id.refund_amount));
                mFields.add((EditText) findViewById(R.id.district_it_office));
                mFields.add((EditText) findViewById(R.id.application_date));
                break;
            case ANSWER_COPY:
                setContentView(R.layout.query_exam_paper);
                mFields.add((EditText) findViewById(R.id.name_of_application));
                mFields.add((EditText) findViewById(R.id.roll_no));
                mFields.add((EditText) findViewById(R.id.name_of_exam));
                mFields.add((EditText) findViewById(R.id.date_of_exam));
                break;
            case FIR_STATUS:
                setContentView(R.layout.query_fir);
                mFields.add((EditText) findViewById(R.id.fir_no));
                mFields.add((EditText) findViewById(R.id.police_station));
                mFields.add((EditText) findViewById(R.id.date_of_fir));
                break;
            case EPF_STATUS:
                setContentView(R.layout.query_epf);
                mFields.add((EditText) findViewById(R.id.epf_acc_no));
                mFields.add((EditText) findViewById(R.id.previous_employer));
                mFields.add((EditText) findViewById(R.id.current_employer));
                mFields.add((EditText) findViewById(R.id.EPF_holding_old_account));
                mFields.add((EditText) findViewById(R.id.EPF_holding_new_account));
                mFields.add((EditText) findViewById(R.id.transfer_application_date));
                mFields.add((EditText) findViewById(R.id.addtnal_info));
                break;
            case ROAD_WORK:
                setContentView(R.layout.query_road);
                mFields.add((EditText) findViewById(R.id.road_name));
                mFields.add((EditText) findViewById(R.id.road_starting_address));
                mFields.add((EditText) findViewById(R.id.road_ending_address));
                mFields.add((EditText) findViewById(R.id.city));
                mFields.add((EditText) findViewById(R.id.maintained_by));
                mFields.add((EditText) findViewById(R.id.addtnal_info));
                break;
            // MP_FUND and MLA_FUND share the same layout and field order and differ only in the
            // description string chosen later.
            case MP_FUND:
                setContentView(R.layout.query_mla_mp);
                mFields.add((EditText) findViewById(R.id.constituency));
                mFields.add((EditText) findViewById(R.id.district));
                mFields.add((EditText) findViewById(R.id.from_year));
                mFields.add((EditText) findViewById(R.id.to_year));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            case MLA_FUND:
                setContentView(R.layout.query_mla_mp);
                mFields.add((EditText) findViewById(R.id.constituency));
                mFields.add((EditText) findViewById(R.id.district));
                mFields.add((EditText) findViewById(R.id.from_year));
                mFields.add((EditText) findViewById(R.id.to_year));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            case GRAM_PANCHAYAT:
                setContentView(R.layout.query_grampanchayat);
                mFields.add((EditText) findViewById(R.id.gram_panchayat));
                mFields.add((EditText) findViewById(R.id.scheme));
                mFields.add((EditText) findViewById(R.id.district));
                mFields.add((EditText) findViewById(R.id.taluk));
                mFields.add((EditText) findViewById(R.id.year));
                break;
            case PERNSION_APPLICATION:
                setContentView(R.layout.query_pention);
                mFields.add((EditText) findViewById(R.id.name_of_application));
                mFields.add((EditText) findViewById(R.id.application_no));
                mFields.add((EditText) findViewById(R.id.date_of_application));
                break;
            case FUND_UTILIZATION:
                setContentView(R.layout.query_fund_utilization);
                mFields.add((EditText) findViewById(R.id.name_of_scheme));
                mFields.add((EditText) findViewById(R.id.name_of_place));
                mFields.add((EditText) findViewById(R.id.name_of_district));
                mFields.add((EditText) findViewById(R.id.from_year));
                mFields.add((EditText) findViewById(R.id.to_year));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            case MARKSHEET_VERIFICATION:
                setContentView(R.layout.query_marks_sheet_verification);
                mFields.add((EditText) findViewById(R.id.name_of_course));
                mFields.add((EditText) findViewById(R.id.name_of_collage));
                mFields.add((EditText) findViewById(R.id.roll_no));
                mFields.add((EditText) findViewById(R.id.year));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            case OCCUPANCY_CERTIFICATE:
                setContentView(R.layout.query_occupancy_certificate);
                mFields.add((EditText) findViewById(R.id.address));
                mFields.add((EditText) findViewById(R.id.survey_no));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            case TENDER_DETAILS:
                setContentView(R.layout.query_tender_details);
                mFields.add((EditText) findViewById(R.id.tender_no));
                mFields.add((EditText) findViewById(R.id.date));
                mFields.add((EditText) findViewById(R.id.department));
                mFields.add((EditText) findViewById(R.id.village_or_town));
                mFields.add((EditText) findViewById(R.id.district));
                mFields.add((EditText) findViewById(R.id.more_info));
                break;
            // Any type without its own case, such as OTHER_RTI, gets a single free-text field.
            // This is the only layout whose paste button gets a listener.
            default:
                setContentView(R.layout.query_new_rti);
                mFields.add((EditText) findViewById(R.id.query));
                ((Button) findViewById(R.id.button_paste)).setOnClickListener(mClickListner);
                break;
        }
        // i counts values taken from mDataList and advances only when a field is actually filled.
        // Null fields therefore don't use up a value: with five fields and three saved values, the
        // first three non-null fields get values 0 to 2 and the last two keep their layout text.
        int i = 0;
        for (EditText editText : mFields) {
            if (editText == null) {
                continue;
            }
            // The watcher is attached before setText runs, so prefilling also fires onTextChanged,
            // which clears errors and requests focus on the filled field.
            editText.addTextChangedListener(mTextWatcher);
            editText.setOnFocusChangeListener(mOnFocusChangeListener);
            if (mShowLastValues && mDataList != null) {
                if (i < mDataList.size()) {
                    editText.setText(mDataList.get(i));
                    i++;
                }
            }
        }


        // Looked up after setContentView, so every layout chosen above has to contain both
        // button_ok and button_cancel.
        mButtonOK = (Button) findViewById(R.id.button_ok);
        mButtonOK.setText(android.R.string.ok);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonCancel.setText(android.R.string.cancel);
        mButtonOK.setOnClickListener(mClickListner);
        mButtonCancel.setOnClickListener(mClickListner);
    }

    /**
     * Shared by the cancel button and the missing-type path; the caller receives RESULT_CANCELED
     * with an intent that has no extras.
     */
    private void finishNoResult() {
        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Scroll the focused field into view
            if (hasFocus) {
                // Scrolls the holder so its vertical offset equals the field's top within its
                // parent view.
                findViewById(R.id.scroll_holder).scrollTo(0, v.getTop());
            }
        }
    };

    /**
     * Stops at the first field that Util.isFilled rejects; only called for new_rti queries.
     */
    private boolean validate() {
        for (EditText editText : mFields) {
            if (!Util.isFilled(getApplicationContext(), editText)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each case passes the field texts in mFields order as format arguments, so every index used
     * must exist for that type. For FIR_STATUS, fir_no, police_station and date_of_fir become the
     * three arguments of query_desc_fir. Types with no case here return an empty string.
     */
    private String getDescription() {
        String description = "";
        switch (mEnumRTIType) {
            case PASSPORT_DELAY:
                description = getString(R.string.query_desc_passport_delay, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(),
                        mFields.get(2).getText().toString(), mFields.get(3).getText().toString(), mFields.get(4).getText().toString());
                break;
            case INCOME_TAX:
                description = getString(R.string.query_desc_it_refunt, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(),
                        mFields.get(2).getText().toString(), mFields.get(3).getText().toString(), mFields.get(4).getText().toString(), mFields.get(5).getText().toString());
                break;
            case ANSWER_COPY:
                description = getString(R.string.query_desc_exam_paper, mFields.get(0).getText().toString(),
                        mFields.get(1).getText().toString(), mFields.get(2).getText().toString(), mFields.get(3).getText().toString());
                break;
            case FIR_STATUS:
                description = getString(R.string.query_desc_fir, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString());
                break;
            case EPF_STATUS:
                description = getString(R.string.query_desc_epf, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString(), mFields.get(5).getText().toString(), mFields.get(6).getText().toString());
                break;
            case ROAD_WORK:
                description = getString(R.string.query_desc_road, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString(), mFields.get(5).getText().toString());
                break;
            case MP_FUND:
                description = getString(R.string.query_desc_mp, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString());
                break;
            case MLA_FUND:
                description = getString(R.string.query_desc_mla, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString());
                break;
            case GRAM_PANCHAYAT:
                description = getString(R.string.query_desc_gramapanchayat, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(),
                        mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString());
                break;
            case PERNSION_APPLICATION:
                description = getString(R.string.query_desc_pension, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString());
                break;
            case FUND_UTILIZATION:
                description = getString(R.string.query_desc_fund_utilization, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString(), mFields.get(5).getText().toString());
                break;
            case MARKSHEET_VERIFICATION:
                description = getString(R.string.query_desc_marks_sheet_verification, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(),
                        mFields.get(3).getText().toString(), mFields.get(4).getText().toString());
                break;
            case OCCUPANCY_CERTIFICATE:
                description = getString(R.string.query_desc_occupancy_certificate, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString());
                break;
            case TENDER_DETAILS:
                description = getString(R.string.query_desc_tender_details, mFields.get(0).getText().toString(), mFields.get(1).getText().toString(), mFields.get(2).getText().toString(), mFields.get(3).getText().toString(), mFields.get(4).getText().toString(), mFields.get(5).getText().toString());
                break;
            case OTHER_RTI:
                description = mFields.get(0).getText().toString();
                break;
        }
        return description;
    }

    /**
     * Only new_rti is compared in this class, and that comparison decides whether the OK handler
     * runs validate.
     */
    public enum Query {
        new_rti,
        passport_delay,
        it_refund,
        exam_paper,
        fir_status,
        scolarship,
        epf_status,
        road_work,
        mp_fund,
        mla_fund,
        gram_panchayat,
        pension_application
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            for (EditText editText : mFields) {
                // Finds the edited field by comparing the hash code of each field's text with that
                // of the changed text. The matching field has its error cleared and is given
                // focus, which also triggers the scroll in the focus listener.
                if (editText.getText().hashCode() == str.hashCode()) {
                    editText.setError(null);
                    editText.requestFocus();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    };
    /**
     * A single listener shared by the paste, cancel and OK buttons, dispatched on the clicked
     * view's id.
     */
    private View.OnClickListener mClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            switch (v.getId()) {
                case R.id.button_paste:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    // An empty clipboard, or a first item with no text, leaves the query field
                    // unchanged.
                    if (clipData == null) {
                        break;
                    }
                    // Only the first clip item is used; its text is appended after whatever is
                    // already typed.
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item.getText() == null) {
                        break;
                    }
                    CharSequence text = item.getText().toString();
                    EditText editText = (EditText) findViewById(R.id.query);
                    if (editText != null) {
                        editText.append(text);
                    }
                    break;
                case R.id.button_cancel:
                    Util.trackEvent("Apply RTI", "RTI Details Dialogue", "Cancel Clicked");
                    finishNoResult();
                    break;
                case R.id.button_ok:
                    Util.trackEvent("Apply RTI", "RTI Details Dialogue", "OK Clicked");
                    // Only new_rti queries are validated; for every other query the entered texts
                    // are returned as typed, including empty ones.
                    if (mQuery == Query.new_rti && !validate()) {
                        return;
                    }
                    // Built in mFields order, the same order initialiseUI uses to prefill, so a
                    // caller can reopen the form with these values.
                    ArrayList<String> dataList = new ArrayList<String>();
                    for (EditText field : mFields) {
                        dataList.add(field.getText().toString());
                    }
                    mIntent.putExtra(KEY_INTENT_DATA_LIST, dataList);
                    mIntent.putExtra(KEY_INTENT_DESCRIPTION, getDescription());
                    setResult(RESULT_OK, mIntent);
                    finish();
                    break;
            }
        }
    };

}
