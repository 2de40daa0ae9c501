package com.ixrabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixrabex.android.adapter.EndlessAdapterMoreInfo;
import com.ixrabex.android.data.MoreInfoNeededData;

import java.util.List;

/**
 * List of applications that need more information, paged like EndlessListView: when the last row
 * comes into view it shows the loading footer and asks the listener for more, until
 * setNoMoreItems is called. An empty list never asks.
 */
public class EndlessListMoreInfo extends ListView implements AbsListView.OnScrollListener {
    private View mFooter;
    private EndlessAdapterMoreInfo mAdapter;
    private EndlessListener mListener;
    /**
     * True from loadData until the page arrives, fails or turns out to be the last.
     */
    private boolean mLoading;
    private boolean mNoMoreItems;

    public EndlessListMoreInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadingView(int resId) {
        mFooter = LayoutInflater.from(getContext()).inflate(resId, this, false);
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    public void setAdapter(EndlessAdapterMoreInfo adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoading || mNoMoreItems || totalItemCount == 0
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        mLoading = true;
        // Posted: during a layout pass the list ignores the relayout that would show the footer.
        post(new Runnable() {
            @Override
            public void run() {
                // Not selectable, so a tap on the footer never reaches the item click listener.
                addFooterView(mFooter, null, false);
                mListener.loadData();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the list given, which may be the adapter's own list, and allows the next page again.
     */
    public void addNewData(List<MoreInfoNeededData> data) {
        removeFooterProgress();
        mNoMoreItems = false;
        mAdapter.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void setNoMoreItems() {
        mNoMoreItems = true;
        removeFooterProgress();
    }

    public void removeFooterProgress() {
        removeFooterView(mFooter);
        mLoading = false;
    }

    public interface EndlessListener {
        void loadData();
    }
}
