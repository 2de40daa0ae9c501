/*
 * Runs the app's main screen: a toolbar with a navigation drawer and account header, one container
 * (R.id.container) whose fragment is swapped among instances held in fields, and a shared message
 * line and progress spinner that fragments drive through public methods. A drawer click turns its
 * item identifier into an EnumFragment, and switchForDrawerItems dispatches it to a helper that
 * sets mContent and mTitle before applyContent commits the replace. onCreate must run first: it
 * finds the views, builds the drawer (which installs the action bar), registers with GCM while a
 * preference flag says it has not been done, shows a rating prompt and starts a Play in-app update
 * check. A notification badge in the options menu is filled from default SharedPreferences when
 * the menu is made and refreshed by a local broadcast while the activity is started.
 */
package com.ixrabex.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.RecyclerViewCacheUtil;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.data.GCMessageData;
import com.ixrabex.android.data.ResponseData;
import com.ixrabex.android.fragments.ApplyFragmentFourNew;
import com.ixrabex.android.fragments.ApplyFragmentOne;
import com.ixrabex.android.fragments.ApplyFragmentThree;
import com.ixrabex.android.fragments.ApplyFragmentTwo;
import com.ixrabex.android.fragments.ContactFragment;
import com.ixrabex.android.fragments.EnumFragment;
import com.ixrabex.android.fragments.FragmentAboutUs;
import com.ixrabex.android.fragments.FragmentMain;
import com.ixrabex.android.fragments.FragmentMessage;
import com.ixrabex.android.fragments.FragmentMoreInfoNeededList;
import com.ixrabex.android.fragments.FragmentMyApplicationList;
import com.ixrabex.android.fragments.FragmentPricingNew;
import com.ixrabex.android.fragments.FragmentUpload;
import com.ixrabex.android.fragments.FragmentUploadAttachment;
import com.ixrabex.android.fragments.FragmentUploadSignatureNew;
import com.ixrabex.android.fragments.Page;
import com.ixrabex.android.fragments.QueryFragment;
import com.ixrabex.android.fragments.TrackDataFragment;
import com.ixrabex.android.fragments.TrackFragment;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.RateThisApp;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * mContent always names the fragment last committed to R.id.container; onBackPressed branches on
 * its type, so every method here sets it before committing a replace.
 */
public class MainActivity extends AppCompatActivity
{
    private static final String ANALYTICS_STRING = "MainActivity:";
    private static final String TAG = "OI:MainActivity";

    /**
     * Set by each screen helper and read by applyContent and onBackPressed; it starts as the main
     * fragment in onCreate.
     */
    private Fragment mContent;
    /**
     * Title that applyContent puts on the action bar; helpers must assign it before calling
     * applyContent.
     */
    private CharSequence mTitle;
    /**
     * Application context from onCreate, used for preferences, GCM calls, the update manager and
     * notification building; it is null before onCreate.
     */
    private Context mContext;
    DrawerLayout mDrawerLayout;
    /**
     * One form object shared by the apply pages: switchApplyFragment passes this same field to
     * whichever page it shows, so the pages see one set of data.
     */
    private ApplyData mApplyData = new ApplyData(null);
    /**
     * Identifier of the "Log out!" entry in the account header; onProfileChanged compares against
     * it to start performLogout.
     */
    public static final int ID_LOG_OUT = 1000;
    /**
     * Used three ways: as the broadcast action the receiver is registered for, as the int extra
     * holding the count, and as the default SharedPreferences key read in onCreateOptionsMenu.
     */
    public static final String KEY_NOTIFICATION_COUNT = "notification_count";


    public ApplyData getApplyData()
    {
        return mApplyData;
    }

    /**
     * Only page switches made after this call hand the new object to the page fragments.
     */
    public void setApplyData(ApplyData applyData)
    {
        this.mApplyData = applyData;
    }

    //region Progress Views
    private View mProgressView;
    /**
     * One TextView serves both info messages (green) and errors (red); every method that touches
     * it returns early while it is null, that is before onCreate finds it.
     */
    private TextView mTextViewErrorMessage;
    /**
     * Text under the progress spinner, set through setProgressViewMessage.
     */
    private TextView mProgressViewMessage;
    //endregion Progress Views

    private AccountHeader headerResult = null;
    /**
     * Drawer built in setUpDrawer; onBackPressed calls it, so it must exist before a back press,
     * which holds once onCreate has run.
     */
    private Drawer result = null;

    /**
     * Each screen is one instance created with the activity and reused on every switch, so a
     * fragment shown twice is the same object both times.
     */
    private TrackFragment mTrackFragment = new TrackFragment();
    private TrackDataFragment mTrackDataFragment = new TrackDataFragment();
    private FragmentUploadAttachment mFragmentUploadAttachment = new FragmentUploadAttachment();
    private ContactFragment mContactFragment = new ContactFragment();
    private FragmentPricingNew mPricingFragment = new FragmentPricingNew();
    private QueryFragment mQueryFragment = new QueryFragment();
    private FragmentAboutUs mFragmentAboutUs = new FragmentAboutUs();
    private ApplyFragmentOne mApplyFragmentOne = new ApplyFragmentOne();
    private ApplyFragmentTwo mApplyFragmentTwo = new ApplyFragmentTwo();
    private ApplyFragmentThree mApplyFragmentThree = new ApplyFragmentThree();
    private ApplyFragmentFourNew mApplyFragmentFour = new ApplyFragmentFourNew();

    private FragmentMessage mFragmentMessage = new FragmentMessage();
    private FragmentMain mFragmentMain = new FragmentMain();
    private FragmentMyApplicationList mFragmentMyApplicationList = new FragmentMyApplicationList();
    private FragmentUploadSignatureNew mFragmentUploadSignature = new FragmentUploadSignatureNew();
    private FragmentMoreInfoNeededList mFragmentMoreInfoNeededList = new FragmentMoreInfoNeededList();
    /**
     * Created in onCreate and used again in onResume, which always follows onCreate, so it is set
     * by then.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Request code for the immediate update flow; onActivityResult finishes the activity when this
     * flow comes back with RESULT_CANCELED.
     */
    public static final int KEY_UPDATE_REQUEST_CODE = 984205;

    /**
     * Maps an EnumFragment to the instance held here; UPLOAD and UPLOAD_ATTACHMENT both give the
     * attachment fragment, and values with no case, such as APPLY or ABOUT_US, give null, so
     * callers must check the result.
     */
    public Fragment getFragment(EnumFragment fragment)
    {
        switch (fragment)
        {

            case APPLY_ONE:
                return mApplyFragmentOne;
            case MAIN:
                return mFragmentMain;
            case PRICE:
                return mPricingFragment;
            case CONTACT:
                return mContactFragment;
            case QUERY:
                return mQueryFragment;
            case TRACK:
                return mTrackFragment;
            case TRACK_DATA:
                return mTrackDataFragment;
            case MESSAGE:
                return mFragmentMessage;
            case APPLY_FOUR:
                return mApplyFragmentFour;
            case UPLOAD:
                return mFragmentUploadAttachment;
            case UPLOAD_ATTACHMENT:
                return mFragmentUploadAttachment;
            case MY_APPLICATIONS:
                return mFragmentMyApplicationList;
            case UPLOAD_SIGNATURE:
                return mFragmentUploadSignature;
            case MORE_INFO_NEEDED:
                return mFragmentMoreInfoNeededList;
            default:
                return null;
        }
    }

    /**
     * The receiver is only registered between onStart and onStop. Counts broadcast while the
     * activity is stopped are not received here, so the menu is made again and its badge shows
     * the stored count.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationCountReceiver,
                new IntentFilter(KEY_NOTIFICATION_COUNT));
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Undoes the registration made in onStart, so each start and stop leaves the receiver
        // registered exactly once while visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must provide error_message, progress_wheel, progress_message, toolbar,
        // content_holder and container, since the code below and setUpDrawer look them up by these
        // ids.
        setContentView(R.layout.test_activity_main);
        mContext = getApplicationContext();
        // Both GCM checks run before registerToGCM so registration is only tried on a device and
        // manifest that pass them.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        // Registration runs only while PREF_KEY_GCM_REGISTER is false; that flag turns true only
        // in the server success handler, so after one stored registration onCreate skips this
        // step.
        if (! Util.getBooleanFromPref(mContext, "PREF_KEY_GCM_REGISTER", false))
            registerToGCM();
        // When PAYMENT_SUCCESS is set and the user has not opted out through rta_opt_out, the
        // apply rating dialog is shown; in every other case the general RateThisApp flow runs
        // instead.
        if (Util.getBooleanFromPref(mContext, "PAYMENT_SUCCESS") && !(Util.getBooleanFromPref(getApplicationContext(), "rta_opt_out")))
        {
            RateThisApp.showRateDialogForApply(this);
        }
        else
        {
            RateThisApp.onStart(this);
            RateThisApp.showRateDialogIfNeeded(this);
        }
        // Views are found before showProgress(false) and before any fragment can call the message
        // methods, which do nothing while these fields are null.
        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);
        mProgressView = findViewById(R.id.progress_wheel);
        mProgressViewMessage = (TextView) findViewById(R.id.progress_message);
        showProgress(false);
        // setUpDrawer installs the toolbar as the support action bar, so getSupportActionBar()
        // below depends on this call coming first.
        setUpDrawer(savedInstanceState);
        // The main fragment is the starting screen; mContent is set so onBackPressed sees its
        // type.
        mContent = mFragmentMain;
        mTitle = getString(R.string.app_name);
        getSupportActionBar().setTitle(mTitle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
        // The update info arrives asynchronously; the listener starts the flow only when an update
        // is available and the immediate type is allowed, otherwise the app carries on.
        appUpdateManager = AppUpdateManagerFactory.create(mContext);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            {
                startAppUpdate(appUpdateInfo);
            }
        });
    }

    /**
     * Starts Play's blocking update screen; its outcome returns to onActivityResult under
     * KEY_UPDATE_REQUEST_CODE, and a SendIntentException is only printed, leaving the app running
     * without the update.
     */
    private void startAppUpdate(AppUpdateInfo appUpdateInfo)
    {
        try
        {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, KEY_UPDATE_REQUEST_CODE);
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    private void showBlogNotification()
    {
        Intent intentData = new Intent();
        intentData.putExtra("data", "{'url':'http://blog.rti-portal.example/stories/pending-stipend/', 'app_id':'78309'" +
                "      }");
        intentData.putExtra("hash_tag", 12123);
        intentData.putExtra("where", 5);
        intentData.putExtra("notification_icon", -1);
        intentData.putExtra("notification_body", "Meera joined Lady Hardinge Medical College as an MBBS Intern. After working long hours and sleepless nights, she was surprised when she didn’t receive her stipend on time.");
        intentData.putExtra("notification_title", "I got my pending stipend thanks to IxraBex");
        GCMessageData gcData = GCMessageData.getGcMessageData(intentData);
        Intent intentBlog = new Intent(MainActivity.this, ActivityViewURL.class);
        intentBlog.putExtra("KEY_URL", "" + Util.getStringFromJson(gcData.getData(), "url"));
        PendingIntent pBlogIntent = PendingIntent.getActivity(MainActivity.this, Util.getIntFromJson(gcData.getData(), "app_id"), intentBlog, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification =
                new NotificationCompat.Builder(mContext)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(Util.getNotificationIcon())
                        .setContentIntent(pBlogIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(gcData.getNotificationMessage()))
                        .setContentTitle(gcData.getNotificationTitle())
                        .setContentText(gcData.getNotificationMessage())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(mContext);

        // Issue the notification with the notification manager.
        notificationManager.notify(gcData.getHashTAG(), notification);
    }

    private void showNotification()
    {
        Intent intentData = new Intent();
        intentData.putExtra("data", "{'email':'user@mail.example', 'app_id':'78309', 'phone':'5550100000'}");
        intentData.putExtra("hash_tag", 12123);
        intentData.putExtra("where", 5);
        intentData.putExtra("notification_icon", -1);
        intentData.putExtra("notification_body", "You are just one step away from filing an RTI.\nApp No 253036");
        intentData.putExtra("notification_title", "Complete Your Transaction");
        GCMessageData gcData = GCMessageData.getGcMessageData(intentData);
        Intent notificationIntent = new Intent(mContext, ActivityTrackData.class);
        Intent paymentIntent = new Intent(mContext, ActivityPayment.class);
        notificationIntent.putExtra("app_no", "" + Util.getIntFromJson(gcData.getData(), "app_id"));
        notificationIntent.putExtra("key_email", "" + Util.getStringFromJson(gcData.getData(), "email"));
        notificationIntent.putExtra("phone", "" + Util.getStringFromJson(gcData.getData(), "phone"));
        paymentIntent.putExtra("app_no", "" + Util.getStringFromJson(gcData.getData(), "app_id"));
        paymentIntent.putExtra("key_email", "" + Util.getStringFromJson(gcData.getData(), "email"));
        paymentIntent.putExtra("phone", "" + Util.getStringFromJson(gcData.getData(), "phone"));
        PendingIntent pIntent = PendingIntent.getActivity(MainActivity.this, Util.getIntFromJson(gcData.getData(), "app_id"), paymentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntentSeeMore = PendingIntent.getActivity(MainActivity.this, Util.getIntFromJson(gcData.getData(), "app_id"), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification =
                new NotificationCompat.Builder(mContext)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(Util.getNotificationIcon())
                        .addAction(R.drawable.ic_action_rupee, getString(R.string.pay_now_caps), pIntent)
                        .addAction(R.drawable.ic_action_summary, getString(R.string.see_more_caps), pIntentSeeMore)
                        .setContentIntent(pIntentSeeMore)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(gcData.getNotificationMessage()))
                        .setContentTitle(gcData.getNotificationTitle())
                        .setContentText(gcData.getNotificationMessage())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(mContext);

        // Issue the notification with the notification manager.
        notificationManager.notify(gcData.getHashTAG(), notification);
    }

    /**
     * Builds the toolbar action bar, an account header with the user's profile and a log out
     * entry, and the drawer whose item identifiers are EnumFragment numbers that the click
     * listener turns back into screens.
     */
    private void setUpDrawer(Bundle savedInstanceState)
    {
        // retrieve views
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // set Toolbar as ActionBar
        setSupportActionBar(toolbar);
        // The signed-in profile shows the picture loaded from the stored profile picture URL;
        // identifier 100 is what setActiveProfile below selects.
        ProfileDrawerItem profileDrawerItem = new
                ProfileDrawerItem().withName(Util.getDisplayName
                (mContext)).withEmail(Util
                .getEmail(mContext)).withIcon
                (Uri.parse(Util
                        .getProfilePicURL(mContext)))
                .withIdentifier(100);

        // Guest sessions keep the same name and email but use the bundled profile icon in place of
        // the picture URL.
        if(Util.isGuestLogin()) {
            profileDrawerItem = new
                    ProfileDrawerItem().withName(Util.getDisplayName
                    (mContext)).withEmail(Util
                    .getEmail(mContext)).withIcon
                    (R.drawable.ic_profile)
                    .withIdentifier(100);
        }

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .addProfiles(
                        profileDrawerItem,
                        new ProfileSettingDrawerItem().withName("Log out!").withDescription("Sign Out of the Application").withIcon(android.R.drawable.ic_lock_power_off).withIdentifier(ID_LOG_OUT)
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener()
                {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile)
                    {
                        // Only the log out entry reacts; selecting the profile itself does nothing
                        // here, and false is returned in every case so the header's own handling
                        // stays in place.
                        if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == ID_LOG_OUT)
                        {
                            performLogout();
                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // Stable ids let the drawer keep item identity across rebuilds; the header built above is
        // attached so it sits on top of the item list.
        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(MainActivity.this).withToolbar(toolbar).withHasStableIds(true)
                .withSliderBackgroundColor(getResources().getColor(R.color.md_white_1000)).withAccountHeader(headerResult);
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
        {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
            {
                // The item identifier is an EnumFragment number; fromMenu is true so
                // switchForDrawerItems can send an analytics event, e.g. the Pricing item maps
                // back to PRICE, opens pricing and tracks NAV_MENU_PRICING.
                if (drawerItem != null)
                {
                    switchForDrawerItems(EnumFragment.getEnum(drawerItem.getIdentifier()), true);
                }
                return false;
            }
        });
        // setItems picks the item list for guest or signed-in users, and the saved state lets the
        // drawer restore its selection after recreation.
        result = setItems(drawerBuilder.withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(false)).build();
        // Helper method: caches the first items in the layout manager, then disables the cache
        RecyclerViewCacheUtil.getInstance().withCacheSize(2).init(result);

        // Only a fresh start selects the profile; after recreation the header restores its own
        // state through withSavedInstance.
        if (savedInstanceState == null)
        {
            //activate the first profile as default
            headerResult.setActiveProfile(profileDrawerItem);
        }
        result.keyboardSupportEnabled(this, true);
        // Reads the theme's action bar height and pads content_holder by it so content sits below
        // the toolbar; e.g. a 56dp bar at density 2 gives 112 px, and a missing attribute gives 0
        // and no padding.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        View contentView = findViewById(R.id.content_holder);
        contentView.setPadding(0, mActionBarSize, 0, 0);
        // The TypedArray is recycled only after getDimension has read it.
        styledAttributes.recycle();
    }

    /**
     * Guest sessions get seven primary items plus the Info section; signed-in users also get My
     * applications and More info needed, nine in all. The signature and attachment items carry
     * SIGNATURE_READ_DATA and UPLOAD_READ_DATA, which open the track fragment on its signature or
     * upload page rather than the upload fragments directly.
     */
    private DrawerBuilder setItems(DrawerBuilder builder)
    {
        if(Util.isGuestLogin())
            return builder.addDrawerItems(new PrimaryDrawerItem().withName(R.string.apply).withIcon(R.drawable.apply).withIdentifier(EnumFragment.APPLY.getNumVal()).withSelectable(true),
                    new PrimaryDrawerItem().withName(R.string.upload_signature).withIcon(R.drawable.upload_signature).withIdentifier(EnumFragment.SIGNATURE_READ_DATA.getNumVal()).withSelectable(true)
                    , new PrimaryDrawerItem().withName(R.string.upload_attachment).withIcon(R.drawable.upload_attachment).withIdentifier(EnumFragment.UPLOAD_READ_DATA.getNumVal()).withSelectable(true),
                    new SectionDrawerItem().withName(R.string.info), new PrimaryDrawerItem().withName(R.string.query).withIcon(R.drawable.query).withIdentifier(EnumFragment.QUERY.getNumVal()).withSelectable(true),
                    new PrimaryDrawerItem().withName(R.string.pricing).withIcon(R.drawable.pricing).withIdentifier(EnumFragment.PRICE.getNumVal()).withSelectable(true), new PrimaryDrawerItem().withName(R.string.contact).withIcon(R.drawable.contact).withIdentifier(EnumFragment.CONTACT.getNumVal()).withSelectable(true),
                    new PrimaryDrawerItem().withName(R.string.about_us).withIcon(R.drawable.about_us).withIdentifier(EnumFragment.ABOUT_US.getNumVal()).withSelectable(true));

        return builder.addDrawerItems(new PrimaryDrawerItem().withName(R.string.apply).withIcon(R.drawable.apply).withIdentifier(EnumFragment.APPLY.getNumVal()).withSelectable(true),
                new PrimaryDrawerItem().withName(R.string.upload_signature).withIcon(R.drawable.upload_signature).withIdentifier(EnumFragment.SIGNATURE_READ_DATA.getNumVal()).withSelectable(true)
                , new PrimaryDrawerItem().withName(R.string.upload_attachment).withIcon(R.drawable.upload_attachment).withIdentifier(EnumFragment.UPLOAD_READ_DATA.getNumVal()).withSelectable(true),
                new PrimaryDrawerItem().withName(R.string.my_applications).withIcon(R.drawable.my_applications).withIdentifier(EnumFragment.MY_APPLICATIONS.getNumVal()).withSelectable(true),
                new PrimaryDrawerItem().withName(R.string.more_info_needed).withIcon(R.drawable.more_info_needed).withIdentifier(EnumFragment.MORE_INFO_NEEDED.getNumVal()).withSelectable(true),
                new SectionDrawerItem().withName(R.string.info), new PrimaryDrawerItem().withName(R.string.query).withIcon(R.drawable.query).withIdentifier(EnumFragment.QUERY.getNumVal()).withSelectable(true),
                new PrimaryDrawerItem().withName(R.string.pricing).withIcon(R.drawable.pricing).withIdentifier(EnumFragment.PRICE.getNumVal()).withSelectable(true), new PrimaryDrawerItem().withName(R.string.contact).withIcon(R.drawable.contact).withIdentifier(EnumFragment.CONTACT.getNumVal()).withSelectable(true),
                new PrimaryDrawerItem().withName(R.string.about_us).withIcon(R.drawable.about_us).withIdentifier(EnumFragment.ABOUT_US.getNumVal()).withSelectable(true));
    }

    /**
     * A guest is signed out entirely: login details are reset, the sign-in screen opens and this
     * activity finishes. Other users only get the profile view through launchProfile, and this
     * activity stays.
     */
    private void performLogout()
    {
        Log.d("Mass", "Inside performLogout");
        if(Util.isGuestLogin()) {
            Util.resetLoginDetails(mContext);
            Intent intent = new Intent(this, ActivityGenericSignin.class);
            startActivity(intent);
            finish();
            return;
        }
        launchProfile();
    }

    /**
     * Three outcomes: with no stored GCM id it asks GCM to register; with an id that the server
     * has not stored it sends the id to the server; with both done it does nothing.
     */
    private void registerToGCM()
    {
        Log.d("Mass", " inside registerGCM");
        // Kept in the regId field as well as passed on to registerGCMDeviceToOurServer.
        regId = GCMRegistrar.getRegistrationId(MainActivity.this);
        Log.d("Mass ", " inside regId " + regId);
        if (regId.equals(""))
        {
            Log.d("Mass ", " inside if register " + regId);
            // Automatically registers application on startup.
            GCMRegistrar.register(MainActivity.this, "YOUR_GCM_SENDER_ID");
        }
        // Device is already registered on GCM; register it on the server unless already done.
        else if (!GCMRegistrar.isRegisteredOnServer(mContext))
        {
            registerGCMDeviceToOurServer(regId);
        }
    }

    /**
     * Posts the device and GCM id as a JSON body to the registration endpoint through the app's
     * shared Volley queue. On failure nothing is stored, so the next onCreate finds the flag
     * false, the id present and the server flag unset, and sends it again.
     */
    private void registerGCMDeviceToOurServer(final String regId)
    {
        Log.d("Mass", " registerGCMDeviceToOurServer ");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkUtil.URL_REGISTER_GCM_DEVICE, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                showProgress(false);
                Log.d("Mass", " Response " + response);
                // Both flags are set only when the server has stored the id. The preference is what
                // onCreate checks before registering again.
                ResponseData responseData = ResponseData.parse(response);
                if (responseData != null && responseData.isOK())
                {
                    GCMRegistrar.setRegisteredOnServer(mContext, true);
                    Util.putBooleanToPref(mContext, "PREF_KEY_GCM_REGISTER", true);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The error is only logged; both registration flags keep their old values.
                Log.d(TAG, " Error " + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showProgress(false);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Util.checkParams gets the final say on the map before it is used as the body.
                Map<String, String> params = new HashMap<String, String>();

                params.put("deviceId", Util.getDeviceUniqueID(mContext));
                params.put("gcm_id", regId);
                params.put("deviceName", Util.getDeviceName());
                params.put("email", Util.getEmail(mContext));
                params.put("token", Util.getToken(mContext));

                // returning parameter
                return Util.checkParams(params);
            }

            @Override
            public byte[] getBody()
            {
                // JsonObjectRequest does not build its body from getParams, so this turns the same
                // map into a JSON object and encodes it with the platform default charset, e.g.
                // {"deviceId":…,"gcm_id":…,"deviceName":…,"email":…,"token":…}.
                return new JSONObject(getParams()).toString().getBytes();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "");
    }

    /**
     * The id is an EnumFragment number, as the drawer items carry.
     */
    public void switchTab(int id)
    {
        // Goes through the one-argument overload, so no analytics event is sent for switches made
        // this way.
        switchForDrawerItems(EnumFragment.getEnum(id));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * CLEAR_TOP means an existing sign-in activity in the task is brought forward with the
     * activities above it removed; VIEW_PROFILE asks it for the profile view.
     */
    private void launchProfile()
    {
        Log.d(TAG, "inside launchProfile");
        Intent intent = new Intent(MainActivity.this, ActivityGenericSignin.class);
        intent.putExtra("VIEW_PROFILE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Each helper below sets mContent and mTitle first because applyContent reads both when it
     * commits.
     */
    private void fragmentUploadSignature()
    {
        mContent = mFragmentUploadSignature;
        mTitle = getString(R.string.signature);
        applyContent();
    }

    /**
     * Starts the separate apply activity; mContent and the title stay as they were, so the screen
     * behind is unchanged on return.
     */
    private void fragmentApplyOne()
    {
        Intent intentApply = new Intent(MainActivity.this, ActivityApply.class);
        startActivity(intentApply);
    }

    private void fragmentAboutUS()
    {
        mContent = mFragmentAboutUs;
        mTitle = getString(R.string.about_us);
        applyContent();
    }

    private void fragmentQuery()
    {
        mContent = mQueryFragment;
        mTitle = getString(R.string.query);
        applyContent();
    }

    private void fragmentPricing()
    {
        mContent = mPricingFragment;
        mTitle = getString(R.string.pricing);
        applyContent();
    }

    private void fragmentContact()
    {
        mContent = mContactFragment;
        mTitle = getString(R.string.contact);
        applyContent();
    }

    /**
     * One TrackFragment serves four screens: setLaunchPage chooses track, first appeal, signature
     * upload or upload before it is shown, and each caller sets its own title.
     */
    private void fragmentTrack()
    {
        mTrackFragment.setLaunchPage(TrackFragment.LaunchPage.TRACK_PAGE);
        mContent = mTrackFragment;
        mTitle = getString(R.string.track);
        applyContent();
    }

    private void fragmentUpload()
    {
        mTitle = getString(R.string.upload);
        mContent = mFragmentUploadAttachment;
        applyContent();
    }

    private void fragmentFirstAppeal()
    {
        Log.wtf("inside fragmentFirstAppeal()");
        mTrackFragment.setLaunchPage(TrackFragment.LaunchPage.FIRST_APPEAL);
        mTitle = getString(R.string.first_appeal);
        mContent = mTrackFragment;
        applyContent();
    }

    private void fragmentTrackForSignatureUpload()
    {
        mTrackFragment.setLaunchPage(TrackFragment.LaunchPage.UPLOAD_SIGNATURE);
        mTitle = getString(R.string.signature);
        mContent = mTrackFragment;
        applyContent();
    }

    /**
     * Reached from the drawer's attachment item (UPLOAD_READ_DATA) and from a back press on the
     * attachment fragment.
     */
    private void fragmentTrackForUpload()
    {
        mTrackFragment.setLaunchPage(TrackFragment.LaunchPage.UPLOAD_PAGE);
        mTitle = getString(R.string.upload);
        mContent = mTrackFragment;
        applyContent();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // If an immediate update the app started is still in progress, e.g. after the user left
        // its screen, the same flow is resumed with the same request code so a cancel still
        // finishes the activity.
        super.onResume();
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    {
                        try
                        {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, KEY_UPDATE_REQUEST_CODE);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void fragmentMyApplications()
    {
        mTitle = getString(R.string.my_applications);
        mContent = mFragmentMyApplicationList;
        applyContent();
    }

    /**
     * Shared end step of the screen helpers: the title goes on the action bar, then the container
     * is replaced with mContent; commit is asynchronous, so the new fragment appears on a later
     * main-thread pass.
     */
    private void applyContent()
    {
        getSupportActionBar().setTitle(mTitle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    /**
     * The chosen page receives the shared mApplyData before it is shown; an unmatched page leaves
     * mContent unchanged and re-commits it. The title is set through setTitle, so mTitle keeps its
     * previous value.
     */
    public void switchApplyFragment(final Page page)
    {
        switch (page)
        {
            case PAGE_ONE:
                mApplyFragmentOne.setData(mApplyData);
                mContent = mApplyFragmentOne;

                break;
            case PAGE_TWO:
                mApplyFragmentTwo.setData(mApplyData);
                mContent = mApplyFragmentTwo;

                break;
            case PAGE_THREE:
                mApplyFragmentThree.setData(mApplyData);
                mContent = mApplyFragmentThree;

                break;
            case PAGE_FOUR:
                mApplyFragmentFour.setData(mApplyData);
                mContent = mApplyFragmentFour;

                break;
            default:
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
        setTitle(R.string.apply);
    }

    @Override
    public void onBackPressed()
    {
        // Track results return to the track page and the attachment fragment returns to the track
        // upload page; elsewhere the first back press opens the drawer and one with the drawer
        // open goes to the default handling, which closes the activity since no transaction here
        // is added to the back stack.
        if (mContent instanceof TrackDataFragment)
        {
            fragmentTrack();
        }
        else if (mContent instanceof FragmentUploadAttachment)
        {
            fragmentTrackForUpload();
        }
        else if (result.isDrawerOpen())
            super.onBackPressed();
        else
            result.openDrawer();
    }

    /**
     * Programmatic switch: fromMenu is false, so no analytics event is sent.
     */
    public void switchForDrawerItems(EnumFragment fragment)
    {

        switchForDrawerItems(fragment, false);
    }

    /**
     * Clears the message line and progress first so nothing from the last screen carries over,
     * then dispatches. An event is sent only when fromMenu is true and the case set a screen name,
     * e.g. MY_APPLICATIONS from the drawer sends ("Side Navigation Panel", "CLICK",
     * "NAV_MENU_MY_APPLICATIONS"), while TRACK sends none.
     */
    public void switchForDrawerItems(EnumFragment fragment, boolean fromMenu)
    {
        showErrorMessage(false);
        showProgress(false);
        clearErrorMessage();
        String screenName;
        String event;
        screenName = "";
        event = "";
        switch (fragment)
        {
            case MAIN:
                switchMainFragment();
                break;
            case PRICE:
                fragmentPricing();
                screenName = "NAV_MENU_PRICING";
                event = "Side Navigation Panel";
                break;
            case CONTACT:
                fragmentContact();
                screenName = "NAV_MENU_CONTACT";
                event = "Side Navigation Panel";
                break;
            case QUERY:
                fragmentQuery();
                screenName = "NAV_MENU_HELP";
                event = "Side Navigation Panel";
                break;
            case TRACK:
                fragmentTrack();
                break;
            case TRACK_DATA:
                showTrackResult();
                break;
            case MESSAGE:
                switchMessageFragment();
                break;
            case UPLOAD:
                fragmentUpload();
                screenName = "NAV_MENU_UPLOAD_ATTACHMENT";
                event = "Side Navigation Panel";
                break;
            case UPLOAD_ATTACHMENT:
                fragmentUpload();
                screenName = "NAV_MENU_UPLOAD_ATTACHMENT";
                event = "Side Navigation Panel";
                break;
            case MY_APPLICATIONS:
                fragmentMyApplications();
                screenName = "NAV_MENU_MY_APPLICATIONS";
                event = "Side Navigation Panel";
                break;
            case UPLOAD_SIGNATURE:
                fragmentUploadSignature();
                screenName = "NAV_MENU_UPLOAD_SIGNATURE";
                event = "Side Navigation Panel";
                break;
            case MORE_INFO_NEEDED:
                fragmentMoreInfoNeeded();
                screenName = "NAV_MENU_MORE_INFO_NEEDED";
                event = "Side Navigation Panel";
                break;
            case APPLY:
                fragmentApplyOne();
                screenName = "NAV_MENU_APPLY";
                event = "Side Navigation Panel";
                break;
            case UPLOAD_READ_DATA:
                fragmentTrackForUpload();
                break;
            case SIGNATURE_READ_DATA:
                fragmentTrackForSignatureUpload();
                break;
            case ABOUT_US:
                fragmentAboutUS();
                screenName = "NAV_MENU_ABOUT_US";
                event = "Side Navigation Panel";
                break;
            case FIRST_APPEAL:
                fragmentFirstAppeal();
                break;
            // Any value with no case here, such as APPLY_ONE, falls back to the main screen.
            default:
                switchMainFragment();
                break;
        }
        if (fromMenu && !TextUtils.isEmpty(screenName))
            Util.trackEvent(event, "CLICK", screenName);
    }

    private void fragmentMoreInfoNeeded()
    {
        mContent = mFragmentMoreInfoNeededList;
        mTitle = getString(R.string.more_info_needed);
        applyContent();
    }

    /**
     * Leaves mTitle and the action bar title as they were, so the previous screen's title stays
     * shown.
     */
    public void showTrackResult()
    {
        mContent = mTrackDataFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    /**
     * Also used by the home menu item, which does not pass through switchForDrawerItems, so the
     * message line is cleared here too.
     */
    private void switchMainFragment()
    {
        mContent = mFragmentMain;
        mTitle = getString(R.string.app_name);
        getSupportActionBar().setTitle(mTitle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
        clearErrorMessage();
    }

    public void switchMessageFragment()
    {
        mContent = mFragmentMessage;
        mTitle = getString(R.string.app_name);
        getSupportActionBar().setTitle(mTitle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    /**
     * Shows the given instance in place of the held mFragmentMessage; mContent then names it, and
     * the field keeps its old instance.
     */
    public void switchMessageFragment(FragmentMessage fragmentMessage)
    {
        mContent = fragmentMessage;
        mTitle = getString(R.string.app_name);
        getSupportActionBar().setTitle(mTitle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    /**
     * Same as setMessage: shown in green on the shared message line.
     */
    public void setInfoMessage(int resID)
    {
        setMessage(resID);
    }

    public void setInfoMessage(String str)
    {
        setMessage(str);
    }

    public void setMessage(int resID)
    {
        if (mTextViewErrorMessage == null)
            return;
        setMessageTextColor(getResources().getColor(R.color.green));
        mTextViewErrorMessage.setText(resID);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty string changes nothing, so a message already shown stays visible.
     */
    public void setMessage(String str)
    {
        if (mTextViewErrorMessage == null)
            return;
        if (!TextUtils.isEmpty(str))
        {
            setMessageTextColor(getResources().getColor(R.color.green));
            mTextViewErrorMessage.setText(str);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no null check of its own; every caller here checks mTextViewErrorMessage first, and an
     * outside caller must do the same.
     */
    public void setMessageTextColor(int color)
    {
        mTextViewErrorMessage.setTextColor(color);
    }

    public void setErrorMessage(int resID)
    {
        if (mTextViewErrorMessage == null)
            return;
        setMessageTextColor(getResources().getColor(R.color.red));
        mTextViewErrorMessage.setText(resID);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setMessage(String), an empty string is still applied, which leaves the view visible
     * with no text.
     */
    public void setErrorMessage(String str)
    {
        if (mTextViewErrorMessage == null)
            return;
        setMessageTextColor(getResources().getColor(R.color.red));
        mTextViewErrorMessage.setText(str);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Changes visibility only; the text stays, so showErrorMessage(true) brings back the last
     * message.
     */
    public void showErrorMessage(boolean show)
    {
        if (mTextViewErrorMessage == null)
            return;
        mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void clearErrorMessage()
    {
        if (mTextViewErrorMessage == null)
            return;
        mTextViewErrorMessage.setText("");
        mTextViewErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Showing the spinner hides the message line; hiding the spinner does not bring the message
     * back.
     */
    public void showProgress(final boolean show)
    {
        if (mProgressView == null)
            return;
        if (show)
            showErrorMessage(false);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressViewMessage(String message)
    {
        if (mProgressViewMessage == null)
            return;
        mProgressViewMessage.setText(message);
    }

    public void setProgressViewMessage(int messageId)
    {
        if (mProgressViewMessage == null)
            return;
        mProgressViewMessage.setText(messageId);
    }

    private void launchSettings()
    {
        Intent intent = new Intent(MainActivity.this, Settings.class);
        startActivity(intent);
    }

    /**
     * The badge item's action view must be a FrameLayout holding text_badge. The stored count
     * decides the badge, e.g. 0 or no stored value hides it and 3 shows "3". A tap on the badge
     * view starts the notifications screen with startActivity, so nothing comes back to
     * onActivityResult on that path.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.homeMenuItem = menu.findItem(R.id.home);
        this.actionNotificationBadge = menu.findItem(R.id.action_notification_badge);
        this.badgeLayout = (FrameLayout) actionNotificationBadge.getActionView();
        notificationCount = (TextView) badgeLayout.findViewById(R.id.text_badge);
        int count = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_NOTIFICATION_COUNT, 0);
        if (count == 0)
            notificationCount.setVisibility(View.GONE);
        else
        {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText("" + count);
        }
        badgeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(MainActivity.this, ActivityNotifications.class);
                startActivity(i);
            }
        });

        return true;
    }

    /**
     * Last GCM id read by registerToGCM.
     */
    private String regId;

    /**
     * These menu fields are assigned only in onCreateOptionsMenu and are null until the menu is
     * made; the broadcast receiver checks notificationCount for that reason.
     */
    private MenuItem actionNotificationBadge;
    private MenuItem homeMenuItem;
    private FrameLayout badgeLayout;

    private TextView notificationCount;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Started for a result so that a RESULT_OK return from the notifications screen
            // switches to the applications list in onActivityResult.
            case R.id.action_notification_badge:

                Intent i = new Intent(MainActivity.this, ActivityNotifications.class);
                startActivityForResult(i, applicationRequestCode);
                return true;

            // R.id.home is the menu item from R.menu.main found in onCreateOptionsMenu; it sends
            // an analytics event and returns to the main screen.
            case R.id.home:
                Util.trackEvent("ACTION_BAR", "CLICK", "Home");
                switchMainFragment();
                return true;

            case R.id.action_settings:
                launchSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code for the notifications screen; onActivityResult compares against it.
     */
    private int applicationRequestCode = 1322;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "---------------->inside result");
        // The two checks are independent: an OK from notifications opens My applications, and a
        // cancelled immediate update finishes this activity.
        if (requestCode == applicationRequestCode && resultCode == RESULT_OK)
        {
            fragmentMyApplications();
        }
        if(requestCode == KEY_UPDATE_REQUEST_CODE && resultCode ==RESULT_CANCELED)
        {
            finish();
        }
    }

    /**
     * The badge is updated from the count extra. A missing extra reads as 0 and hides the badge.
     * notificationCount is only assigned in onCreateOptionsMenu; a count that comes before the menu
     * is made is left to it, since it shows the stored count.
     */
    private BroadcastReceiver notificationCountReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "new notification coount broadcast received:count");
            int count = intent.getIntExtra(KEY_NOTIFICATION_COUNT, 0);
            Log.i(TAG, "-------------------->new notification count broadcast received:count->" + count);
            if (notificationCount == null)
            {
                return;
            }
            if (count == 0)
            {
                notificationCount.setVisibility(View.GONE);
            }
            else
            {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText("" + count);
            }
        }
    };
}
