/*
 * Shows the user's applications page by page in an endless list. Each load posts email, token and
 * a page number taken from the shared page counter. Rows from each page are appended to
 * mApplicationDataList, which the adapter also holds, and an empty page marks the end. Scrolling,
 * the retry view and a RESULT_OK return from ActivityTrackData all start a load. A return clears
 * the list first, so the load starts again from page 1.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.AppController;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplicationData;
import com.ixrabex.android.data.ResponseData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;
import com.ixrabex.android.view.EndlessAdapter;
import com.ixrabex.android.view.EndlessListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMyApplicationList extends Fragment {

    private static final String TAG = "OI:MyApplicationsFragment";
    private EndlessListView mListView;
    /**
     * Kept so onActivityResult can tell the adapter the list was cleared.
     */
    private EndlessAdapter adp;
    private View mEmptyView;
    /**
     * Shown only by the error listener; showEmptyView hides it again.
     */
    private View mTapToRetry;
    private Context mContext;
    /**
     * Matched in onActivityResult to spot a return from ActivityTrackData.
     */
    public static final int REQUEST_CODE_APP = 2567;
    private List<ApplicationData> mApplicationDataList = new ArrayList<ApplicationData>();

    /**
     * Set on the retry view in init.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The failed page was given back to the counter, so the retried request asks for it
            // again.
            loadApplicationList();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_application, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist before the load, because the callbacks touch mListView, mEmptyView and
        // mTapToRetry.
        init(getView());

        Log.d(TAG, "inside onActivityCreated ");
        loadApplicationList();
    }


    /**
     * Last page number requested. Each request pre-increments it once, so starting from 0 the
     * first request sends "1". A failed request gives its page back.
     */
    int page = 0;

    private void loadApplicationList() {
        // An empty list means a fresh start, such as after onActivityResult clears it, so the next
        // request asks for page 1.
        if (mApplicationDataList.size() == 0) {
            page = 0;
        }

        // Offline, only a message is set: no request is made, progress is not shown and page is
        // not advanced.
        if (!Util.isConnectingToInternet(mContext)) {
            setErrorMessage(R.string.no_internet);
            return;
        }
        Util.trackEvent("My_Application", "My_Application_Request");
        showProgress(true);
        // Captured as final so the callbacks and getParams keep this page even if later loads move
        // page on.
        final int requestPage = ++page;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://portal.example/mobile/get_user_applications", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response : " + response);
                showProgress(false);

                try {
                    // Any exception from parsing or from converting an item is caught below and
                    // shows the empty view.
                    final ResponseData responseData = ResponseData.parse(response);
                    if (responseData.isOK()) {
                        Util.trackEvent("My_Application", "My_Application_Request_SUCCESS");
                        // An empty page marks the end of the data. The empty view appears only if
                        // nothing was loaded at all; else the list shows, also after a retry.
                        if (responseData.getJsonArrayResult().length() <= 0) {
                            mListView.setNoMoreItems();
                            showEmptyView(mApplicationDataList.size() == 0);
                            return;
                        }
                        // Items are appended in server order after the rows of earlier pages.
                        for (int i = 0; i < responseData.getJsonArrayResult().length(); i++) {
                            ApplicationData applicationData = ApplicationData.
                                    getApplicationData(responseData.getJsonArrayResult().getJSONObject(i));
                            mApplicationDataList.add(applicationData);
                        }

                        // The whole accumulated list is passed, not just the new page.
                        mListView.addNewData(mApplicationDataList);
                        showEmptyView(false);
                    } else {
                        // A reply that is not OK also ends paging; the empty view appears only if
                        // nothing was loaded.
                        showEmptyView(mApplicationDataList.size() == 0);
                        mListView.setNoMoreItems();
                    }
                    // Shows the empty view whenever no rows have been loaded, whichever branch ran
                    // above.
                    if (mApplicationDataList.size() == 0) {
                        showEmptyView(true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    mListView.removeFooterProgress();
                    showEmptyView(true);
                }

            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, " Error " + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                setErrorMessage(mContext.getString(R.string.error));
                showProgress(false);
                Util.trackEvent("My_Application", "My_Application_Request_FAILED");
                // For example, if the request for page 3 fails, page goes back to 2, so the retry
                // sends 3 again.
                page = requestPage - 1;
                mListView.removeFooterProgress();
                // Only the retry view stays visible, so the user can start the same page again.
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mTapToRetry.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", Util.getEmail(mContext));
                params.put("token", Util.getToken(mContext));
                // The page was counted when the request was made, so a body Volley builds again
                // asks for the same page. From page 0 this sends "1", so the next scroll sends "2".
                params.put("page", "" + requestPage);
                Util.displayMap(params);
                return Util.checkParams(params);
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest, "");

    }

    EndlessListView.EndlessListener mEndlessListener = new EndlessListView.EndlessListener() {

        @Override
        public void loadData() {
            // Runs when the list scrolls to its end and asks for the next page.
            loadApplicationList();
        }
    };

    private void showEmptyView(boolean show) {
        // Any successful or empty result hides the retry view.
        mTapToRetry.setVisibility(View.GONE);
        if (mListView != null)
            mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void init(View view) {
        mListView = (EndlessListView) view.findViewById(R.id.endless_application_list);
        mEmptyView = view.findViewById(R.id.text_empty);
        mTapToRetry = view.findViewById(R.id.click_to_retry);
        mTapToRetry.setOnClickListener(mOnClickListener);

        adp = new EndlessAdapter(mContext, mApplicationDataList);
        mListView.setLoadingView(R.layout.progress);
        mListView.setAdapter(adp);
        mListView.setListener(mEndlessListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at this position gives the app id and email for the tracking screen.
                Log.d(TAG, "ONITEM Click " + position);
                Intent intent = new Intent(getActivity(), ActivityTrackData.class);
                intent.putExtra("app_no", mApplicationDataList.get(position).getAppId());
                intent.putExtra("key_email", mApplicationDataList.get(position).getEmail());

                // Started for a result so that onActivityResult can reload the list.
                startActivityForResult(intent, REQUEST_CODE_APP);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and results are ignored. Clearing before the load makes
        // loadApplicationList reset the page, and notifying the adapter drops the old rows at
        // once.
        if (requestCode == REQUEST_CODE_APP && resultCode == Activity.RESULT_OK) {
            mApplicationDataList.clear();
            adp.notifyDataSetChanged();
            loadApplicationList();
        }
    }

    /**
     * These helpers cast the host to MainActivity directly, so they need that host; when detached
     * they do nothing.
     */
    private void setInfoMessage(String text) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).setMessage(text);

    }

    private void setErrorMessage(int resId) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).setErrorMessage(resId);
    }

    private void setErrorMessage(String text) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).setErrorMessage(text);
    }

    private void showProgress(boolean visible) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).showProgress(visible);
    }

    private void clearMessage() {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).clearErrorMessage();
    }
}
