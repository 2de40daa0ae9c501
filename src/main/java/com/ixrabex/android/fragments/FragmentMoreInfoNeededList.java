/*
 * Fetches, with a single POST, the list of applications that need more information, and shows it
 * in an endless list. Tapping a row opens ActivityMoreInfoNeeded for that row. onActivityCreated
 * builds the views first, then starts the request. The response handler parses a bare JSON array
 * into mMoreInfoNeededDataList, the list that the adapter and the click handler both use. The
 * endless listener never asks for a second page. The message and progress helpers forward to the
 * host only when it is a MainActivity.
 */
package com.ixrabex.android.fragments;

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
import com.ixrabex.android.ActivityMoreInfoNeeded;
import com.ixrabex.android.AppController;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.adapter.EndlessAdapterMoreInfo;
import com.ixrabex.android.data.MoreInfoNeededData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;
import com.ixrabex.android.view.EndlessListMoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentMoreInfoNeededList extends Fragment {

    private static final String TAG = "OI:FragmentMoreInfoNeededList";
    /**
     * Set in onAttach; used for the adapter, the email and token lookups, and the error string.
     */
    protected Context mContext;
    private EndlessListMoreInfo mListView;
    private View mNoRecordsView;
    /**
     * Number of requests still open, kept by requestSent and responseGot; updateProgress shows
     * progress while it is above zero.
     */
    private int mRequestCount;

    /**
     * One list instance shared with the adapter built in initViews; row positions in the click
     * handler index into it.
     */
    private List<MoreInfoNeededData> mMoreInfoNeededDataList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * True before attach and after detach; every helper checks it so late callbacks do nothing.
     */
    private boolean isNullActivity() {
        return (getActivity() == null);
    }

    /**
     * Does nothing when the host is not a MainActivity.
     */
    public void showProgress(boolean visible) {
        if(isNullActivity())
            return;
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgress(visible);
        }
    }

    public void setErrorMessage(int resId) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(resId);
        }
    }

    public void setErrorMessage(String message) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(message);
        }
    }

    public void setInfoMessage(int resId) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setInfoMessage(resId);
        }
    }

    public void setInfoMessage(String message) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setInfoMessage(message);
        }
    }

    public void showErrorMessage(boolean visible) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showErrorMessage(visible);
        }
    }

    public void setProgressMessage(String text) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setProgressViewMessage(text);
        }
    }

    public void setProgressMessage(int resId) {
        if(isNullActivity())
            return;

        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setProgressViewMessage(resId);
        }
    }

    public void showNoInternetErrorMessage() {
        setErrorMessage(R.string.network_error);
    }

    /**
     * Each sent request should be matched by one responseGot so the count returns to zero.
     */
    public void requestSent() {
        mRequestCount++;
        updateProgress();
    }

    public void responseGot() {
        mRequestCount--;
        updateProgress();
    }

    /**
     * Progress hides only at zero. For example, two requests sent and one answered leaves 1, so
     * progress stays visible.
     */
    public void updateProgress() {
        if(getActivity() == null)
            return;

        if(mRequestCount == 0) {
            ((MainActivity) getActivity()).showProgress(false);
        }else{
            ((MainActivity) getActivity()).showProgress(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_info_needed_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist before the load starts, because both response callbacks use mListView
        // and mNoRecordsView.
        initViews(getView());

        loadMoreInfoAppListFromServer();
    }

    private void initViews(View view) {
        mListView = (EndlessListMoreInfo) view.findViewById(R.id.endless_more_info_list);
        EndlessAdapterMoreInfo adp = new EndlessAdapterMoreInfo(mContext, mMoreInfoNeededDataList);
        // The loading layout is the footer that removeFooterProgress takes away on empty or failed
        // loads.
        mListView.setLoadingView(R.layout.progress);
        mListView.setAdapter(adp);
        mListView.setListener(mEndlessListener);

        mNoRecordsView = view.findViewById(R.id.empty_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // startActivity returns at once, so the progress shown here is hidden again right
                // away.
                showProgress(true);
                Intent intent = new Intent(getActivity(), ActivityMoreInfoNeeded.class);
                intent.putExtra("email", Util.getEmail(mContext));
                intent.putExtra("app_id", mMoreInfoNeededDataList.get(pos).getAppId());
                startActivity(intent);
                showProgress(false);
            }
        });
    }

    /**
     * The data comes as one full list, so when the list asks for more it is only told there are no
     * more items.
     */
    EndlessListMoreInfo.EndlessListener mEndlessListener = new EndlessListMoreInfo.EndlessListener() {

        @Override
        public void loadData() {
            if(mListView!=null) {
                mListView.setNoMoreItems();
            }
        }
    };

    private void loadMoreInfoAppListFromServer() {

        Util.trackEvent("MORE_INFO_NEEDED", "MORE_INFO_NEEDED_Request");

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST ,"https://portal.example/mobile/moreinfoneededlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response : " + response);
                Util.trackEvent("MORE_INFO_NEEDED", "MORE_INFO_NEEDED_Request_SUCCESS");

                // Progress is hidden before parsing so it also goes away when parsing fails.
                showProgress(false);
                try{
                    JSONArray jsonArray = new JSONArray(response);

                    loadMoreInfoList(jsonArray);

                }catch(JSONException e){
                    // A body that is not a JSON array ends here: the footer is removed and the
                    // empty view is shown.
                    Util.trackEvent("MORE_INFO_NEEDED", "Failed JSON Parse Exception");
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
                // On a network or server error only a message is set; the empty view is not shown,
                // so the list stays in place.
                setErrorMessage(mContext.getString(R.string.error));
                showProgress(false);
                mListView.removeFooterProgress();

                Util.trackEvent("MORE_INFO_NEEDED", "MORE_INFO_NEEDED_Request_FAILED");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the email and token are read at
                // send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", Util.getEmail(mContext));
                params.put("token", Util.getToken(mContext));
                Util.displayMap(params);
                return Util.checkParams(params);
            }

        };
        // Hidden again in either the success or the error callback.
        showProgress(true);
        AppController.getInstance().addToRequestQueue(stringRequest ,"");

    }

    /**
     * A null or empty array shows the empty view. Otherwise the list is cleared and refilled, so a
     * repeated load replaces rows rather than adding to them.
     */
    private void loadMoreInfoList(JSONArray jsonArray)
    {
        if(jsonArray!=null && jsonArray.length()>0){

            mMoreInfoNeededDataList.clear();

            for(int i=0; i<jsonArray.length(); i++) {
                try {
                    MoreInfoNeededData moreInfoNeededData = MoreInfoNeededData.
                            getMoreInfoNeededData(jsonArray.getJSONObject(i));

                    mMoreInfoNeededDataList.add(moreInfoNeededData);
                }
                catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }

            }
            mListView.addNewData(mMoreInfoNeededDataList);

        }else{

            mListView.removeFooterProgress();
            showEmptyView(true);

        }
    }

    /**
     * The list and the empty view are shown one at a time, never both.
     */
    private void showEmptyView(boolean show) {
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        mNoRecordsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


}
