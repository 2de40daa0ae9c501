package com.ixrabex.android;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrabex.android.util.NetworkUtil;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

/**
 * Application controller that does the following
 * 1. Volley Initialization & Retrieval of request queue, image loader, tag.
 * 2. Adding/canceling requests to Volley
 * 3. Inits Google analytics
 */


public class AppController extends Application {


    public static final String TAG = Constants.TAG + AppController.class.getSimpleName();
    /**
     * 200000 ms is 200 seconds. The field is not final, so a change applies to every request
     * queued afterwards.
     */
    public static int SOCKET_LONG_WAIT_TIMEOUT_MS = 200000; // Big socket wait time in case of large server operation
    private static AppController mInstance; // A singleton instance of the application class for easy access in other places
    // Volley items
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;


    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    // ---------------------------------------Google Analytics

    /**
     * Initialize google analyitics and the mInstance singleton
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        mInstance = this;
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Clears any pending Glide load, so a recycled view does not later receive an old
                // image.
                Glide.clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //define different placeholders for different imageView targets
                //default tags are accessible via the DrawerImageLoader.Tags
                //custom ones can be checked via string
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }
                // Any other tag falls back to the library's default placeholder.
                return super.placeholder(ctx, tag);
            }
        });
    }

    // --------------------------------------- Volley
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {
            // Created on first use with the application context, so the queue does not hold on to
            // an Activity. Every URL goes to the server chosen on the Settings screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return NetworkUtil.getServerUrl(url);
                }
            }));
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the ImageLoader below reads mRequestQueue directly and needs
        // it to exist.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        setTimeOutAndAddToQueue(req);
    }

    /**
     * Apply time out (no retries) and add to queue
     * @param req The Volley request
     */
    public <T> void setTimeOutAndAddToQueue(Request<T> req) {
        // Zero retries: a request that times out after SOCKET_LONG_WAIT_TIMEOUT_MS fails at once,
        // and the backoff multiplier has no effect.
        req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_LONG_WAIT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }


    public <T> void addToRequestQueue(Request<T> req) {
        // set the default tag
        req.setTag(TAG);
        setTimeOutAndAddToQueue(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is nothing to cancel, and no queue is created just
        // for this call.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
