/*
 * Runs the sales app's home screen. initalised loads the application object and database, resets
 * the daily-sync checkpoint when a new day starts, and may start a sync. initConfiguraton then
 * keeps the enabled entries of view configuration screen 10001, and initView lays them out as
 * tappable tiles. Each tile carries its action key as a view tag, and onClick dispatches on that
 * tag to another screen or to one of the AsyncTask syncs. Each of the five sync tasks shows a
 * non-cancelable progress dialog and acquires the shared wake lock wl, and during a daily or
 * manual sync SyncManager hands tracking settings back through getDistanceAndLocationData, which
 * stores them and schedules start and stop alarms.
 */
package com.fennevex.pepupsales.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.SetDataForTADA;
import com.fennevex.pepupsales.XMLparsers.DistanceAndLocationTrackFetchingDataHandler;
import com.fennevex.pepupsales.XMLparsers.LogoutHandler;
import com.fennevex.pepupsales.XMLparsers.FennevexServerTestHandler;
import com.fennevex.pepupsales.application.NativeHelper;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.OrderHistoryDAO;
import com.fennevex.pepupsales.dao.ResponseStatus;
import com.fennevex.pepupsales.dao.TagDAO;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.distance_tracking_time_based.DistanceTrackingServiceStartReceiverTimeBased;
import com.fennevex.pepupsales.distance_tracking_time_based.DistanceTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.location_tracking_supported_class.IGetDistanceAndLocationData;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStartReceiverTimeBased;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.network.Connection;
import com.fennevex.pepupsales.network.SyncManager;
import com.fennevex.pepupsales.network.URLUtility;
import com.fennevex.pepupsales.service.LocationTrackingService;
import com.fennevex.pepupsales.splash.SplashActivity;
import com.fennevex.pepupsales.utility.ErrorCode;
import com.fennevex.pepupsales.utility.MyLocation;
import com.fennevex.pepupsales.utility.MyLocationAppMain;
import com.fennevex.pepupsales.utility.ProjectUtil;
import com.fennevex.pepupsales.utility.SoloPrefKeys;
import com.fennevex.pepupsales.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements IGetDistanceAndLocationData so that SyncManager can hand tracking settings back to
 * this screen; ManualSync and DailySync register it before they sync.
 */
public class Dashboard extends Activity implements OnClickListener,
IGetDistanceAndLocationData {

    private Button home, logout;
    private static final int SYNC_ID_FOR_FULL_SYNC = 1;
    private static final String TAG = "Dashboardold";
    SharedPreferences sp;
    LayoutInflater inflater;
    TableLayout dashboardTable;
    /**
     * Sentinel for ValueHolder.imageResourceId: getPreparedView then inflates the caption-only
     * layout instead of the one that also shows a drawable.
     */
    private static final int NO_IMAGE_ICON = -1;
    /**
     * Menu titles show the current log state, so an item titled "Log Disabled" means logging is
     * off and tapping it turns logging on; onOptionsItemSelected compares the title with this
     * constant to decide which way to switch.
     */
    static final public String MENU_TITLE_LOG_ENABLE = "Log Disabled";
    static final public String MENU_TITLE_LOG_DISABLE = "Log Enabled";
    static final public String MENU_TITLE_SEND_ERROR_REPORT = "Send Error Report";
    /**
     * Compared with the class name of each running service in isLocationServiceRunning.
     */
    public static final String LOCATION_SERVICE_CLASS_NAME = LocationTrackingService.class
            .getCanonicalName();
    /**
     * Created in initalised after the redirect check, so it stays null when the activity was
     * opened only to redirect, which is why releaseWakeLock checks for null. Wake locks count
     * acquisitions by default, so each sync's acquire needs one matching release.
     */
    PowerManager.WakeLock wl;
    TextView appVersion;
    Button btnNewVersionAvailable;
    ProgressDialog mProgressDialog;
    boolean connected = false;
    SoloApplication app;
    /**
     * Kept as fields rather than task locals. SyncManager receives pdMannualSync and pdDailySync
     * and can drive their progress, and each task's onPostExecute dismisses the dialog its own
     * onPreExecute created.
     */
    ProgressDialog pdMannualSync, pdDailySync, pdTroubleTicketsSync,
            pdGcmMessagesSync, pdTargetsAndIncentivesSync;
    ConnectivityManager connectivityManager;
    Context mContext;
    List<OrderHistoryDAO> mOrderHistory;
    /**
     * Intent extra key; when it is present, initalised opens SplashActivity, stops all location
     * listeners and finishes instead of setting up the dashboard.
     */
    public static final String REDIRECT_LOGIN = "LOGOUT";
    // The manifest's FileProvider, which hands the error log and the downloaded APK to other apps
    static final String FILE_PROVIDER_AUTHORITY = "com.fennevex.pepupsales.fileprovider";
    Connection con;
    DBManager db;
    /**
     * Reset in DailySync.onPreExecute and set only after SyncManager.dailySync returns, so null in
     * onPostExecute means the sync never ran, for lack of a connection or because it threw.
     */
    ResponseStatus mStatusFennevex = null;
    FennevexServerTestHandler mFennevexServerResponse;
    /**
     * Keys are configuration ids and values tell whether each is enabled. These initial maps are
     * replaced by whatever ProjectUtil.getScreenIds returns: screen 10001 for the tiles, 10011 for
     * distance tracking and 10010 for location tracking.
     */
    HashMap<String, Boolean> parameters = new LinkedHashMap<String, Boolean>();
    HashMap<String, Boolean> parameters_distance_tracking = new LinkedHashMap<String, Boolean>();
    HashMap<String, Boolean> parameters_location_tracking = new LinkedHashMap<String, Boolean>();
    /**
     * Enabled entries of parameters, rebuilt by getActiveActions as a LinkedHashSet in the order
     * parameters iterates; initView lays tiles out in that order.
     */
    Set<Map.Entry<String, Boolean>> activeEntries = new HashSet<Map.Entry<String, Boolean>>();
    /**
     * Main location finder, shared through app.setAppMainLocation. Tiles that need a position call
     * startFindingLocation on it again and keep the result in checkProviderMain, where false leads
     * to dialogNoProvider.
     */
    MyLocationAppMain myLocationMain;
    boolean checkProviderMain;
    /**
     * Filled on FetchTodayReport's background thread and read in its onPostExecute.
     */
    String totalProductiveCalls;
    String totalVisitsOrCalls;
    /**
     * Request codes for the runtime permission requests made in onResume.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 103;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int MY_STORAGE_REQUEST_CODE = 104;
    private static final int MY_READ_STORAGE_REQUEST_CODE = 105;
    /**
     * Lets the background-location rationale dialog appear only once per instance of this
     * activity; it turns false when that dialog is first shown.
     */
    Boolean openDialog = true;
    /**
     * Builds the screen in a fixed order: window feature, layout, then initalised. initalised sets
     * app and db before the version header reads app and before initConfiguraton reads db.
     * initView runs last because it lays out the activeEntries that initConfiguraton computed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Orientation depends on the screen size
        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                setContentView(R.layout.newdashboard);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                setContentView(R.layout.newdashboard);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                setContentView(R.layout.newdashboard);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            // SCREENLAYOUT_SIZE_XLARGE and an undefined size land here, so they get landscape like
            // large screens.
            default:
                setContentView(R.layout.newdashboard);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        inflater = getLayoutInflater();

        // This call may finish the activity for a redirect; onCreate still carries on after it
        // returns.
        initalised();

        con = new Connection(getApplication());
        mContext = this;
        appVersion = (TextView) findViewById(R.id.hearder_app_version);
        btnNewVersionAvailable = (Button) findViewById(R.id.header_new_version_available);
        // Tapping the header button offers the newer APK that the application object knows about.
        btnNewVersionAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer appears only with a data connection; the version text and download
                // link both come from the application object.
                if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                    showDialogUpdate("New Version "
                            + app.getLatestApkVersionDetailsOfDownloadingVersion()
                            + " Available.\n\nDo you want to download it?", app
                            .getLatestApkVersionDetailsOfDownloadingUrl());
                } else {
                    Toast.makeText(
                            Dashboard.this,
                            "No Internet Connection Available . Please Check Internet Setting.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        appVersion.setVisibility(View.VISIBLE);
        // The installed versionName is stored in the application object as well as shown in the
        // header.
        try {
            String t = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            app.setAppVerName("" + t);
            appVersion.setText("Version: " + t);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            Log.printStackTrack(e);
        }
        initConfiguraton();
        initView();

    }

    /**
     * Tracking features count as enabled when either id 47 of screen 10011 or id 48 of screen
     * 10010 is switched on, and the outcome is stored as isTrackingFeaturesEnable. Both keys have
     * to be present in their maps because the Boolean values are unboxed directly.
     */
    private void initDistanceAndLocationTrackingInfo() {
        db = app.getDbManager();
        parameters_distance_tracking = ProjectUtil.getScreenIds(
                db.getViewConfiguration(), 10011);
        parameters_location_tracking = ProjectUtil.getScreenIds(
                db.getViewConfiguration(), 10010);
        if (!parameters_distance_tracking.get("47").booleanValue() && !parameters_location_tracking.get("48").booleanValue()) {
            sp.edit().putBoolean("isTrackingFeaturesEnable", false).commit();
        } else {
            sp.edit().putBoolean("isTrackingFeaturesEnable", true).commit();
        }
    }

    /**
     * Schedules the one-shot alarms that start and stop distance tracking, from the settings
     * getDistanceAndLocationData wrote. It acts only when isDistanceTrackingEnable is "A",
     * distance_type is "D" and attendance_or_time is "Time", compared without case. For a start of
     * "09:30" and an end of "18:00", alarms are set for 09:30:00 and 18:00:00 today. With "20:00"
     * to "06:00", getTimeDifference returns false, so only the stop alarm at 06:00 is set.
     */
    private void initDistanceTrackingBasedOnTime() {
        if (sp.getString("isDistanceTrackingEnable", "")
                .equalsIgnoreCase("A")
                && sp.getString("distance_type", "").equalsIgnoreCase("D")
                && sp.getString("attendance_or_time", "").equalsIgnoreCase(
                "Time")) {
            String start_time = sp.getString("distance_start_time", "");
            String end_time = sp.getString("distance_end_time", "");
            String[] str_start_time;
            String[] str_end_time;
            // Either time missing means no alarm is set at all, not even the stop one.
            if (!start_time.equals("") && !end_time.equals("")) {
                str_start_time = start_time.split(":");
                str_end_time = end_time.split(":");
            } else {
                return;
            }
            boolean flag = getTimeDifference(start_time, end_time);
            if (flag) {
                // Each PendingIntent targets its own receiver class, so start and stop stay
                // distinct although both use request code 0. Setting an alarm again with an equal
                // PendingIntent replaces the earlier one, so repeated syncs reschedule rather than
                // add alarms. A trigger time already past today fires as soon as it is set, as
                // AlarmManager does for past times.
                AlarmManager startService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent startServiceOperation = PendingIntent.getBroadcast(this, 0,
                        new Intent(this,
                                DistanceTrackingServiceStartReceiverTimeBased.class),
                        0);
                startService.set(
                        AlarmManager.RTC_WAKEUP,
                        getMillsForCalenderTime(Integer.parseInt(str_start_time[0]),
                                Integer.parseInt(str_start_time[1])), startServiceOperation);

            }
            // The stop alarm is set whether or not the start alarm was.
            AlarmManager stopService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent stopServiceOperation = PendingIntent
                    .getBroadcast(
                            this,
                            0,
                            new Intent(
                                    this,
                                    DistanceTrackingServiceStopReceiverTimeBased.class),
                            0);
            stopService.set(
                    AlarmManager.RTC_WAKEUP,
                    getMillsForCalenderTime(Integer.parseInt(str_end_time[0]),
                            Integer.parseInt(str_end_time[1])),
                    stopServiceOperation);
        }
    }

    /**
     * Same scheme as initDistanceTrackingBasedOnTime, for location tracking. It needs
     * isLocationTrackingEnable "A", location_type "L" and time_or_attendance "Time", and reads
     * location_start_time and location_end_time. It sets the start alarm only when the end is
     * later in the day, and always sets the stop alarm.
     */
    private void initLocationTrackingBasedOnTime() {
        if (sp.getString("isLocationTrackingEnable", "").equalsIgnoreCase("A")
                && sp.getString("location_type", "").equalsIgnoreCase("L")
                && sp.getString("time_or_attendance", "").equalsIgnoreCase(
                "Time")) {
            String start_time = sp.getString("location_start_time", "");
            String end_time = sp.getString("location_end_time", "");

            String[] str_start_time;
            String[] str_end_time;
            // An empty start or end time leaves both alarms unscheduled.
            if (!start_time.equals("") && !end_time.equals("")) {
                str_start_time = start_time.split(":");
                str_end_time = end_time.split(":");
            } else {
                return;
            }
            boolean flag = getTimeDifference(start_time, end_time);
            if (flag) {
                AlarmManager startService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent startServiceOperation = PendingIntent
                        .getBroadcast(
                                this,
                                0,
                                new Intent(
                                        this,
                                        LocationTrackingServiceStartReceiverTimeBased.class),
                                0);
                startService.set(
                        AlarmManager.RTC_WAKEUP,
                        getMillsForCalenderTime(Integer.parseInt(str_start_time[0]),
                                Integer.parseInt(str_start_time[1])), startServiceOperation);
            }
            AlarmManager stopService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent stopServiceOperation = PendingIntent
                    .getBroadcast(
                            this,
                            0,
                            new Intent(
                                    this,
                                    LocationTrackingServiceStopReceiverTimeBased.class),
                            0);
            stopService.set(
                    AlarmManager.RTC_WAKEUP,
                    getMillsForCalenderTime(Integer.parseInt(str_end_time[0]),
                            Integer.parseInt(str_end_time[1])),
                    stopServiceOperation);
        }
    }

    /**
     * Tells whether end_time is strictly later in the day than start_time. Both strings are parsed
     * with one pattern onto the same base day, so subtracting the Date values compares clock times
     * only. "08:00" and "17:30" give a positive difference and true, while equal times give 0 and
     * false.
     */
    private boolean getTimeDifference(String start_time, String end_time) {

        // Hours and minutes on the 24-hour clock, as the alarms read them; seconds may be absent.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        Date start_date = null;
        Date end_date = null;
        try {
            start_date = formatter.parse(start_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            end_date = formatter.parse(end_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = end_date.getTime() - start_date.getTime();
        if (difference > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns an hour and minute into epoch milliseconds for that clock time today in the default
     * time zone. Seconds become 0, but the current millisecond field is kept. For 18 and 0 the
     * result is today at 18:00:00, even when that moment has already gone by.
     */
    private long getMillsForCalenderTime(int hour, int minute) {
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.set(Calendar.HOUR_OF_DAY, hour);
        mcurrentTime.set(Calendar.MINUTE, minute);
        mcurrentTime.set(Calendar.SECOND, 0);
        long scheduledTime = mcurrentTime.getTimeInMillis();
        return scheduledTime;
    }

    /**
     * Shows the update button when a newer APK is known, then checks runtime permissions in a
     * fixed order and asks for the first one missing. From Build.VERSION_CODES.R the order is
     * background location, coarse location, camera; below R it is camera, write storage, read
     * storage. Each pass makes at most one request; once the system dialog closes, onResume runs
     * again and moves on to the next missing permission. RequiresApi M covers
     * shouldShowRequestPermissionRationale, which Activity has from API level M.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onResume() {
        super.onResume();
        if (app.isNewVersionAvailable()) {
            btnNewVersionAvailable.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int coarseLocationPermission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);

            int backgroundLocationPermission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);


            // While background location is missing, nothing else is requested. The rationale
            // dialog appears only if the system says a rationale should be shown and this instance
            // has not shown it yet.
            if (backgroundLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        && openDialog) {
                    openDialog = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
                    builder.setTitle("This app needs background location access");
                    builder.setCancelable(false);
                    builder.setMessage("Please grant location access so this app can detect location in the background.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The direct onResume call re-runs the checks with openDialog already
                            // false, so the rationale does not reappear before the request below
                            // is made.
                            dialog.dismiss();
                            onResume();
                            ActivityCompat.requestPermissions(Dashboard.this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    PERMISSION_REQUEST_CODE);
                        }
                    });
                    builder.show();
                }
            } else if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Coarse location is asked for only once background location is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_CODE);
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                    MY_CAMERA_REQUEST_CODE);
                }
            }
        } else {
            // Below R, each missing permission in turn: camera first, then write storage, then
            // read storage.
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_STORAGE_REQUEST_CODE);
                } else {
                    permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat
                                .requestPermissions(
                                        this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_READ_STORAGE_REQUEST_CODE);

                    }
                }
            }
        }

    }

    /**
     * Chooses a layout by how many tiles are enabled. One gets a single full-size tile, and two
     * get one row each. Any other count, zero included, goes to adjustViewForRest, which pairs
     * tiles per row and adds nothing for an empty list.
     */
    void initView() {
        dashboardTable = (TableLayout) findViewById(R.id.dashboard_table);

        Iterator<Map.Entry<String, Boolean>> iterator = null;
        ArrayList<ValueHolder> mList = null;
        switch (activeEntries.size()) {
            case 1:
                iterator = activeEntries.iterator();
                while (iterator.hasNext())
                    adjustViewForOne(getPreparedHolder(iterator.next().getKey()));
                break;
            case 2:
                iterator = activeEntries.iterator();
                mList = new ArrayList<Dashboard.ValueHolder>();
                while (iterator.hasNext())
                    mList.add(getPreparedHolder(iterator.next().getKey()));
                adjustViewForTwo(mList);
                break;
            default:
                iterator = activeEntries.iterator();
                mList = new ArrayList<Dashboard.ValueHolder>();
                while (iterator.hasNext())
                    mList.add(getPreparedHolder(iterator.next().getKey()));
                adjustViewForRest(mList);
        }
    }

    /**
     * Inflates a tile's view: the caption-only layout for NO_IMAGE_ICON, otherwise the layout that
     * also shows the holder's drawable.
     */
    LinearLayout getPreparedView(ValueHolder holder) {
        LinearLayout vlayout = null;
        TextView caption = null;
        ImageView image = null;
        if (holder.imageResourceId == NO_IMAGE_ICON) {
            vlayout = (LinearLayout) inflater.inflate(
                    R.layout.layout_with_caption, null);
            caption = (TextView) vlayout.findViewById(R.id.caption);
            caption.setText(holder.text);
        } else {
            vlayout = (LinearLayout) inflater.inflate(
                    R.layout.layout_with_image_and_caption, null);
            caption = (TextView) vlayout.findViewById(R.id.caption);
            image = (ImageView) vlayout.findViewById(R.id.image);
            caption.setText(holder.text);
            image.setImageResource(holder.imageResourceId);
        }
        return vlayout;
    }

    /**
     * Maps a configuration id to its tile. The action becomes the view tag that onClick dispatches
     * on, which is why it equals the key. Ids 1 to 4 and 10 get an icon, while 5 to 9 and 49 are
     * caption-only. Any other id leaves the defaults, with action and text null and
     * imageResourceId 0, which getPreparedView treats as an image tile.
     */
    ValueHolder getPreparedHolder(String key) {
        ValueHolder holder = new ValueHolder();
        if (key.equalsIgnoreCase("1"))
        {
            holder.action = "1";
            holder.imageResourceId = R.drawable.route_icon;
            holder.text = "Route";
        } else if (key.equalsIgnoreCase("2"))
        {
            holder.action = "2";
            holder.imageResourceId = R.drawable.add_retailer;
            holder.text = "Add Retailer";
        } else if (key.equalsIgnoreCase("3"))
        {
            holder.action = "3";
            holder.imageResourceId = R.drawable.phone;
            holder.text = "Adhoc order";
        } else if (key.equalsIgnoreCase("4"))
        {
            holder.action = "4";
            holder.imageResourceId = R.drawable.message;
            holder.text = "Messages";
        } else if (key.equalsIgnoreCase("5"))
        {
            holder.action = "5";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Attendance";
        } else if (key.equalsIgnoreCase("6"))
        {
            holder.action = "6";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Disciplinary deviation";
        } else if (key.equalsIgnoreCase("7"))
        {
            holder.action = "7";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Target";
        } else if (key.equalsIgnoreCase("8"))
        {
            holder.action = "8";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Ta / Da";
        } else if (key.equalsIgnoreCase("9"))
        {
            holder.action = "9";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Files";
        } else if (key.equalsIgnoreCase("10")) {
            holder.action = "10";
            holder.imageResourceId = R.drawable.distributor_login_icon;
            holder.text = "Distributor Login";
        } else if (key.equalsIgnoreCase("49")) {
            holder.action = "49";
            holder.imageResourceId = NO_IMAGE_ICON;
            holder.text = "Sync";
        }

        return holder;
    }

    /**
     * Single tile: weightSum 1 and a row weight of 1 let the one row fill the whole table, the
     * tile fills the row, and index 0 gives it the blue background.
     */
    void adjustViewForOne(ValueHolder holder) {
        dashboardTable.setWeightSum(1);

        TableRow row = (TableRow) inflater.inflate(R.layout.row, null);
        TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.weight = 1;
        params1.setMargins(5, 0, 5, 0);

        TableRow.LayoutParams param2 = new TableRow.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param2.weight = 1;

        LinearLayout child = getPreparedView(holder);
        child.setBackgroundResource(getDashboardColor(0));
        child.setTag(holder.action);
        child.setOnClickListener(this);

        row.addView(child, param2);
        row.requestLayout();

        dashboardTable.addView(row, params1);

    }

    /**
     * Two tiles, stacked. weightSum 2 with a weight of 1 per row gives each row half the table
     * height, and one tile per row fills it. The count passed to getDashboardColor makes the first
     * tile blue and the second gray.
     */
    void adjustViewForTwo(ArrayList<ValueHolder> mList) {
        dashboardTable.setWeightSum(2);

        LinearLayout child = null;
        int count = 0;
        for (ValueHolder holder : mList) {
            TableRow row1 = (TableRow) inflater.inflate(R.layout.row, null);
            TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params1.weight = 1;
            params1.setMargins(0, 5, 0, 0);

            TableRow.LayoutParams param2 = new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param2.weight = 1;
            param2.setMargins(5, 0, 5, 0);

            child = getPreparedView(holder);
            child.setBackgroundResource(getDashboardColor(count));
            child.setTag(holder.action);
            child.setOnClickListener(this);
            row1.addView(child, param2);
            row1.requestLayout();
            dashboardTable.addView(row1, params1);

            count++;
        }
    }

    /**
     * Three or more tiles, two per row. An even index starts a new row, and the odd index after it
     * joins that row. Width 0 with weight 1 splits a row's width evenly, so five tiles make rows
     * of 2, 2 and 1, and the last tile takes the full row. Colours follow the index: blue-gray,
     * gray-blue, blue-gray, a checkerboard. From index 10, getDashboardColor returns 0, and a
     * background resource of 0 leaves the tile with no background.
     */
    void adjustViewForRest(ArrayList<ValueHolder> mList) {

        TableRow row1 = null;
        for (int i = 0; i < mList.size(); i++) {
            TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params2.weight = 1;
            params2.setMargins(5, 0, 0, 0);
            params2.gravity = Gravity.CENTER;

            // The first pass always lands here because i starts at 0, so row1 is set before any
            // tile is added to it.
            if (i % 2 == 0) {
                TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params1.weight = 2;
                params1.setMargins(0, 5, 3, 0);
                row1 = (TableRow) inflater.inflate(R.layout.row, null);
                dashboardTable.addView(row1, params1);
            }
            LinearLayout child = getPreparedView(mList.get(i));
            /* SET TAGS */
            child.setTag(mList.get(i).action);
            child.setBackgroundResource(getDashboardColor(i));
            row1.addView(child, params2);
            child.setOnClickListener(this);

        }

    }

    /**
     * Reads the tile configuration of screen 10001 and keeps its enabled entries; db has to be set
     * first, which initalised does.
     */
    void initConfiguraton() {
        parameters = ProjectUtil.getScreenIds(db.getViewConfiguration(), 10001);

        activeEntries = getActiveActions();

    }

    /**
     * Keeps the entries whose value is true, in the order parameters iterates them. The local set
     * shadows the field of the same name, which initConfiguraton assigns from the result.
     */
    Set<Entry<String, Boolean>> getActiveActions() {
        Set<Map.Entry<String, Boolean>> entries = parameters.entrySet();
        Set<Entry<String, Boolean>> activeEntries = new LinkedHashSet<Map.Entry<String, Boolean>>();
        for (Map.Entry<String, Boolean> entry : entries) {
            if (entry.getValue()) {
                activeEntries.add(entry);
            }
        }
        return activeEntries;
    }

    /**
     * Sets up shared state and starts the day's work, in this order: app and db, the header
     * buttons, the tracking-enabled flag, and a restart of the tracking service when a session
     * exists. Then come the redirect exit, the wake lock, a one-time clear of stored last-update
     * markers, and the main location finder. Last come the daily-sync checkpoint and any sync it
     * calls for.
     */
    private void initalised() {

        Intent intent = getIntent();
        app = (SoloApplication) getApplication();
        db = app.getDbManager();
        home = (Button) findViewById(R.id.home);
        home.setText(app.getSalesmanName());
        logout = (Button) findViewById(R.id.logout);
        logout.setTag("LogOut");
        logout.setOnClickListener(this);

        initDistanceAndLocationTrackingInfo();

        // Called for its side effect of restarting the tracking service when it should be running;
        // the boolean result is not used here.
        if (!(app.getSessionId().equals(""))) {
            isLocationServiceRunning();
        }
        // Returns before the wake lock is created, so wl stays null for a redirect.
        if (intent.hasExtra(REDIRECT_LOGIN)) {
            startActivity(new Intent(Dashboard.this, SplashActivity.class));
            removeUpdatesOfAllLocationListeners();
            finish();
            return;
        }

        PowerManager pm = (PowerManager) (getSystemService(POWER_SERVICE));
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "com.fennevex.soloordertaking");

        // A local sp that shadows the field; both read the default preferences of the same
        // package.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplication());

        // The flag defaults to true, so the first run clears the five last-update markers and
        // stores false, and later runs skip this block.
        if (sp.getBoolean(SoloPrefKeys.KEY_CLEAR_LAST_UPDATE, true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SoloPrefKeys.KEY_LAST_UPDATE_SCHEME, "");
            editor.putString(SoloPrefKeys.KEY_LAST_UPDATE_DISTRIBUTOR_STATE_WISE, "");
            editor.putString(SoloPrefKeys.KEY_LAST_UPDATE_COLOR_MASTER, "");
            editor.putString(SoloPrefKeys.KEY_LAST_UPDATE_TAG, "");
            editor.putString(SoloPrefKeys.KEY_LAST_UPDATE_ALWNCE, "");
            editor.putBoolean(SoloPrefKeys.KEY_CLEAR_LAST_UPDATE, false);
            editor.commit();
            Log.i(TAG, "Preferences Cleared");
        }

        con = new Connection(getApplication());
        myLocationMain = new MyLocationAppMain();
        app.setAppMainLocation(myLocationMain);
        // false means no usable location provider, so the user is offered the location settings.
        checkProviderMain = myLocationMain.startFindingLocation(this);
        if (!checkProviderMain) {
            try {
                dialogNoProvider();
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
        }
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String presentDate = dateFormat.format(date);

        // The checkpoint holds a date in the same yyyy-MM-dd form, so a plain string comparison
        // tells whether today's daily sync was already begun.
        String checkPointDatasync = db.getDateOfSync("checkpoint_daily_sync");

        // A missing or older checkpoint first records dailysync for today and marks its Retailer,
        // Category, Scheme and Tag tasks incomplete; only then is a sync started.
        if ((checkPointDatasync == null)
                || !(checkPointDatasync.equals(presentDate))) {
            db.updateCheckPointofDailySync("dailysync", "", presentDate);
            db.updateCheckPointofDailySync("Retailer", "incomplete",
                    presentDate);
            db.updateCheckPointofDailySync("Category", "incomplete",
                    presentDate);
            db.updateCheckPointofDailySync("Scheme", "incomplete", presentDate);
            db.updateCheckPointofDailySync("Tag", "incomplete", presentDate);
            if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                SharedPreferences sp1 = PreferenceManager
                        .getDefaultSharedPreferences(Dashboard.this);
                // The flag defaults to true. The first time, it runs a full ManualSync from task 1
                // and stores false; after that, a new day runs DailySync from task 1 instead.
                boolean bln = sp1.getBoolean(SoloPrefKeys.KEY_CHECK_DISTRIBUTOR_STATUS_UPDATE, true);
                if (bln) {
                    new ManualSync().execute(1);

                    SharedPreferences.Editor editor = sp1.edit();
                    editor.putBoolean(SoloPrefKeys.KEY_CHECK_DISTRIBUTOR_STATUS_UPDATE, false);
                    editor.commit();

                } else {
                    new DailySync().execute(1);
                }

            } else {
                Intent intent1 = new Intent(Dashboard.this, ErrorScreen.class);
                intent1.putExtra("title", "Unable to Connect to Server");
                intent1.putExtra("description",
                        "Looks Like Your Internet Connection is not Working... Please Check");
                intent1.putExtra("savedCode", "");
                startActivity(intent1);
            }
        }

        // Runs ManualSync only while the flag is still true. On a first new day, the block above
        // starts ManualSync and stores false, so this read gets false and no second sync starts.
        // On a first run whose checkpoint already holds today's date, the block above is skipped
        // and this block starts the only ManualSync.
        if (NativeHelper
                .isDataConnectionAvailable(Dashboard.this)) {
            SharedPreferences sp1 = PreferenceManager
                    .getDefaultSharedPreferences(Dashboard.this);
            boolean bln = sp1.getBoolean(SoloPrefKeys.KEY_CHECK_DISTRIBUTOR_STATUS_UPDATE, true);
            if (bln) {
                new ManualSync().execute(1);

                SharedPreferences.Editor editor = sp1.edit();
                editor.putBoolean(SoloPrefKeys.KEY_CHECK_DISTRIBUTOR_STATUS_UPDATE, false);
                editor.commit();
            }
        } else {
            // Offline, this toast appears on every creation, and on a new day it comes on top of
            // the ErrorScreen opened above.
            Toast.makeText(
                    Dashboard.this,
                    "Looks Like Your Internet Connection is not Working... Please Check",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Stops every location listener before leaving, since they are kept in the application
        // object rather than in this screen.
        removeUpdatesOfAllLocationListeners();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A sync that closes the screen, such as one whose session expired, shows no status dialog
        // whose Ok would let go of the wake lock.
        releaseWakeLock();
        super.onDestroy();
    }

    /** Lets go of the wake lock a sync took, once its outcome is shown or the screen goes. */
    private void releaseWakeLock() {
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    private void removeUpdatesOfAllLocationListeners() {
        // Each listener is null-checked because the application object holds one only after the
        // screen that needs it has stored it; the MyLocationAppMain finder is a separate type,
        // stopped last.
        MyLocation loc = app.getTakeOrderLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        loc = app.getNoOrderLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        loc = app.getSurveyLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        loc = app.getNewRetailerLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        loc = app.getDistributorLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        loc = app.getAttendanceLocation();
        if (loc != null) {
            loc.removeUpdates();
        }
        MyLocationAppMain mm = app.getAppMainLocation();
        if (mm != null) {
            mm.removeUpdates();
        }
    }

    /**
     * Opens the Attendance screen unless an attendance timer is running. The stored timer value is
     * read as an end time in epoch milliseconds, and 0 means none. In that case a fresh MyLocation
     * is stored in the application object, and both it and the main finder must find a provider.
     * Otherwise the time left goes into the ErrorScreen title as days, hours, minutes and seconds.
     */
    private void getAttandence() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long endTimeMilli = app.getAttendanceTimerStartTime();
        long remaining = endTimeMilli - currentTime;
        if (endTimeMilli == 0) {
            MyLocation locat = new MyLocation();
            app.setAttendanceLocation(locat);
            boolean flag = locat.startFindingLocation(this);
            checkProviderMain = myLocationMain.startFindingLocation(this);
            if ((flag) && (checkProviderMain)) {
                Intent i = new Intent(Dashboard.this, Attendance.class);
                startActivity(i);
            } else {
                try {
                    dialogNoProvider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }

        } else {

            StringBuffer sb = new StringBuffer("");
            // Each unit is added only when strictly more than one of it remains. For 90,061,000
            // ms: 1 day leaves 3,661,000, 1 hour leaves 61,000, and 1 minute leaves 1,000, which
            // is not above 1000, so the title reads "Try after 1 days 1 hours 1 minutes ". Exactly
            // one day left shows as 24 hours, and a time already past appends nothing.
            if (remaining > (1 * 24 * 60 * 60 * 1000)) {
                sb.append(remaining / (1 * 24 * 60 * 60 * 1000));
                sb.append(" days ");
                remaining = remaining % (1 * 24 * 60 * 60 * 1000);
            }
            if (remaining > (60 * 60 * 1000)) {
                sb.append(remaining / (60 * 60 * 1000));
                sb.append(" hours ");
                remaining = remaining % (60 * 60 * 1000);
            }
            if (remaining > (60 * 1000)) {
                sb.append(remaining / (60 * 1000));
                sb.append(" minutes ");
                remaining = remaining % (60 * 1000);
            }
            if (remaining > 1000) {
                sb.append(remaining / 1000);
                sb.append(" seconds ");
                remaining = remaining % 1000;
            }

            Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
            intent.putExtra("title", "Try after " + sb);
            intent.putExtra("description", "Attendance already running");
            intent.putExtra("savedCode", "");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the log toggle is the menu's second item. Its title is restored from
        // preferences, "Log Enabled" when nothing is stored, so the menu shows the state
        // onOptionsItemSelected last saved.
        sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        String s = sp.getString(SoloPrefKeys.KEY_ENABLE_DISABLE_LOG, "Log Enabled");
        menu.getItem(1).setTitle(s);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manual sync. The daily-sync check above the checkpoint only warns. If the manual
        // checkpoint already holds today's date, a pending task id resumes the sync from that
        // task, and no pending task clears the checkpoint table and restarts from task 1.
        // Otherwise the manual checkpoints are marked for today, and a sync from task 1 starts
        // when a connection exists.
        if (item.getItemId() == R.id.dashbard_menu_mannualsync) {
            Date date;
            SimpleDateFormat dateFormat;
            String presentDate;
            int returnValue = checkDailySyncStatus(db);
            if (!(returnValue == 0)) {
                Toast.makeText(Dashboard.this, "Daily Sync Not Completed.",
                        Toast.LENGTH_LONG).show();
            }
            date = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            presentDate = dateFormat.format(date);
            String checkPointmanualsync = db
                    .getDateOfSync("checkpoint_manual_sync");
            if ((checkPointmanualsync != null)
                    && (checkPointmanualsync.equals(presentDate))) {
                returnValue = checkManualSyncStatus(db);
                if (!(returnValue == 0)) {

                    Toast.makeText(Dashboard.this, "Resumed Manual Sync.",
                            Toast.LENGTH_LONG).show();
                    new ManualSync().execute(returnValue);

                } else {
                    app.getDbManager().clearManualSyncCheckPointTable();
                    new ManualSync().execute(1);
                }
            } else {

                db.updateCheckPointofManualSync("manual_sync", "", presentDate);
                db.updateCheckPointofManualSync("Retailer", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Category", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Scheme", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Tag", "incomplete",
                        presentDate);
                if (NativeHelper
                        .isDataConnectionAvailable(Dashboard.this)) {

                    new ManualSync().execute(1);

                } else {
                    Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                    intent.putExtra("title", "Unable to Connect to Server");
                    intent.putExtra(
                            "description",
                            "Looks Like Your Internet Connection is not Working... Please Check");
                    intent.putExtra("savedCode", "");
                    startActivity(intent);
                }
            }

        } else if (item.getItemId() == R.id.dashbard_menu_log) {
            SharedPreferences.Editor editor = sp.edit();
            // A title of "Log Disabled" means logging gets switched on here. The Log flag and the
            // stored title change together, so onPrepareOptionsMenu shows the same state next
            // time.
            if (item.getTitle().equals(MENU_TITLE_LOG_ENABLE)) {
                Log.log_StateToFile = true;
                editor.putString(SoloPrefKeys.KEY_ENABLE_DISABLE_LOG, "Log Enabled");
                editor.commit();
                item.setTitle(MENU_TITLE_LOG_DISABLE);
            } else {
                Log.log_StateToFile = false;
                editor.putString(SoloPrefKeys.KEY_ENABLE_DISABLE_LOG, "Log Disabled");
                editor.commit();
                item.setTitle(MENU_TITLE_LOG_ENABLE);
            }
        } else if (item.getItemId() == R.id.dashbard_menu_send) {
            // Finishes writing the log file before it is attached; a failure here is only printed,
            // and the mail is still prepared.
            try {
                Log.endLogToSdcard();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // First tries the Gmail compose screen by explicit component. If starting it
                // throws, for instance when Gmail is absent, the catch sends the same mail through
                // any app that handles ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName("com.google.android.gm",
                        "com.google.android.gm.ComposeActivityGmail");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Error Report");
                intent.putExtra(Intent.EXTRA_TEXT, "PFA Error File");

                Log.v(getClass().getSimpleName(),
                        "attachement file path ="
                                + Uri.parse("file://"
                                + Environment.getExternalStorageDirectory() + "/"
                                + Log.FILENAME));

                intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(Dashboard.this, FILE_PROVIDER_AUTHORITY,
                                new File(Environment.getExternalStorageDirectory(), Log.FILENAME)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (Exception e) { // if Gmail is not installed then use default
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Error Report");
                intent.putExtra(Intent.EXTRA_TEXT, "PFA Error File");

                Log.v(getClass().getSimpleName(),
                        "attachement file path ="
                                + Uri.parse("file://"
                                + Environment.getExternalStorageDirectory() + "/"
                                + Log.FILENAME));

                intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(Dashboard.this, FILE_PROVIDER_AUTHORITY,
                                new File(Environment.getExternalStorageDirectory(), Log.FILENAME)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }

        } else if (item.getItemId() == R.id.dashbard_menu_today_report) {
            // Today's report reads the database off the UI thread and shows its totals in a
            // dialog.
            new FetchTodayReport().execute();
        } else if (item.getItemId() == R.id.dashbard_menu_exportDB) {
            ProjectUtil.copyFile(this);
        }

        return true;
    }

    /**
     * Returns 0 when today's daily sync is complete, otherwise the task id to resume from. If the
     * last complete sync date in the application object is not today, the answer is 1, a sync from
     * the start. If it is today, the result is the taskId of the first pending task DBManager
     * lists: pending ids 3 then 4 give 3, and none gives 0. An exception is logged and leaves
     * whatever was reached, which is 0 if it came before the first task.
     */
    private int checkDailySyncStatus(DBManager dbManager) {

        int taskId = 0;
        try {

            List<ContentValues> list = dbManager.getPendingTaskofDailySync();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String presentDate = dateFormat.format(date);

            if (app.getLastCompleteSyncingDate() != null && app.getLastCompleteSyncingDate().equals(presentDate)) {
                for (ContentValues cValue : list) {
                    if (taskId == 0) {
                        taskId = cValue.getAsInteger("taskId");
                    }
                    Log.d("", " Pending Task : " + cValue.get("taskName") + " with id = " + cValue.get("taskId"));
                }
            } else {
                taskId = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.printStackTrack(e);
        }
        return taskId;
    }

    /**
     * Like checkDailySyncStatus for the manual-sync checkpoints, but without the date test. It
     * returns the first pending task's id, or 0 when none is pending or reading the list fails
     * first.
     */
    private int checkManualSyncStatus(DBManager dbManager) {
        int taskId = 0;
        try {
            List<ContentValues> list = dbManager.getPendingTaskofManualSync();
            for (ContentValues cValue : list) {
                if (taskId == 0) {
                    taskId = cValue.getAsInteger("taskId_manual_sync");
                }
                Log.d("", " Pending Task : " + cValue.get("taskName_manual_sync")
                        + " with id = " + cValue.get("taskId_manual_sync"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.printStackTrack(e);
        }
        return taskId;
    }

    /**
     * Blanks the salesman, session, retailer, attendance and device fields the application object
     * holds, and marks the salesman logged out. LogoutTask calls it after a successful logout.
     */
    public void clearSharedPreferences() {
        app.setSalesmanName("");
        app.setSessionId("");
        app.setRetailerId("");
        app.setMorningAttendance("");
        app.setEveningAttendance("");
        app.setDeviceId("");
        app.setSalesmanLoggedIn(false);
    }

    // For showing the perticular Provider is off to the user.
    private void dialogNoProvider() {
        // Yes opens the system location settings. No only closes the dialog, which
        // setCancelable(false) keeps from closing any other way.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "Your location services seems to be disabled.\n"
                        + "For better location accuracy, please enable all the options of the location services.\n"
                        + "Do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent settingsIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(settingsIntent);

                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Returns true when LocationTrackingService appears among the running services. When it does
     * not, but the application object records it as started, the pending timer task is cancelled
     * and the service is started again; that path still returns false.
     */
    private boolean isLocationServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (LOCATION_SERVICE_CLASS_NAME.equals(service.service
                    .getClassName())) {
                Log.i("SERVICE RUNNING", "Location Tracker SERVICE");
                return true;

            }
        }
        if (app.isLocationServiceStart()) {
            try {
                if (app.getTimerTask() != null) {
                    app.getTimerTask().cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startService(new Intent(Dashboard.this, LocationTrackingService.class));
            app.setLocationServiceStart(true);
            Log.i("SERVICE AGAIN RUNNING", "Dashborad");
        }
        return false;
    }

    /**
     * Download passes the base URL and the server-relative link to DownloadAPK, which joins them.
     * Both buttons close the dialog; Not Now does nothing else.
     */
    void showDialogUpdate(String msg, final String link) {
        final AlertDialog alertDialog = new AlertDialog.Builder(Dashboard.this)
                .create();
        alertDialog.setTitle("New Update");
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.download);
        alertDialog.setButton("Download",
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadAPK().execute(URLUtility.BASE_URL_APK,
                                link);

                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
        alertDialog.setButton2("Not Now",
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Single-button notice that the user may not use a module; OK only closes it.
     */
    private void contactToAdmin() {
        AlertDialog.Builder normal = new AlertDialog.Builder(Dashboard.this);
        normal.setTitle("Pepup Sales...");
        normal.setMessage("You are not authorized for this module.Please contact your Admin.");
        normal.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        normal.show();

    }

    /**
     * Data for one tile: imageResourceId is a drawable or NO_IMAGE_ICON, text is the caption, and
     * action is the tag onClick matches.
     */
    class ValueHolder {
        int imageResourceId;
        String text, action;
    }

    /**
     * Dispatches on the tag that adjustViewForOne, adjustViewForTwo or adjustViewForRest set from
     * ValueHolder.action, or on "LogOut" from the header button. Tiles that need a position
     * restart the main location finder first and show dialogNoProvider when it has no provider.
     * Route and Attendance also need today's daily sync finished and automatic network time on.
     * When the sync is unfinished and a connection exists, it is resumed from its pending task
     * instead.
     */
    @Override
    public void onClick(View v) {

        if (v.getTag().equals("1")) {
            checkProviderMain = myLocationMain.startFindingLocation(this);
            if ((checkProviderMain)) {
                int returnValue = checkDailySyncStatus(db);
                if (returnValue == 0) {
                    if (!Utility.isAutoTimeEnabled(this)) {
                        Utility.showDilaogForEnableAutomaticTimeZone(this,
                                "Message", "Please Enable Network Provided Time");
                    } else {
                        Intent i1 = new Intent(Dashboard.this, RouteActivity.class);
                        startActivity(i1);
                    }
                } else {
                    Toast.makeText(Dashboard.this,
                            "Your Data Not Sync Properly. Please Wait....",
                            Toast.LENGTH_LONG).show();
                    if (NativeHelper
                            .isDataConnectionAvailable(Dashboard.this)) {
                        new DailySync().execute(returnValue);
                    } else {
                        Toast.makeText(
                                Dashboard.this,
                                "No Internet Connection Available . Please Check Internet Setting.",
                                Toast.LENGTH_LONG).show();
                    }

                }

            } else {
                try {
                    dialogNoProvider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
        } else if (v.getTag().equals("2")) {
            // Add Retailer stores a fresh MyLocation in the application object for the new
            // retailer's position, and both it and the main finder need a provider.
            MyLocation locat = new MyLocation();
            app.setNewRetailerLocation(locat);
            boolean flag = locat.startFindingLocation(this);
            checkProviderMain = myLocationMain.startFindingLocation(this);
            if ((flag) && (checkProviderMain)) {
                if (!Utility.isAutoTimeEnabled(this)) {
                    Utility.showDilaogForEnableAutomaticTimeZone(this,
                            "Message", "Please Enable Network Provided Time");
                } else {
                    Intent i12 = new Intent(Dashboard.this,
                            RecentNewRetDashboard.class);
                    startActivity(i12);

                }
            } else {
                try {
                    dialogNoProvider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
        } else if (v.getTag().equals("3")) {

            checkProviderMain = myLocationMain.startFindingLocation(this);
            if (checkProviderMain) {
                // Adhoc order clears any route chosen before, and passes type "2" to
                // RouteRetailer.
                app.setRouteId("");
                app.setRouteName("");
                if (!Utility.isAutoTimeEnabled(this)) {
                    Utility.showDilaogForEnableAutomaticTimeZone(this,
                            "Message", "Please Enable Network Provided Time");
                } else {
                    Intent i = new Intent(Dashboard.this, RouteRetailer.class);
                    i.putExtra(
                            RouteRetailer.TYPE_ROUTE_ORDER_OR_ADHOC_ORDER_OR_ADD_NEW_RETAILER_ORDER,
                            "2");
                    startActivity(i);

                }
            } else {
                try {
                    dialogNoProvider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
        } else if (v.getTag().equals("4")) {

            // Online, the messages are synced first, and GcmMessagesSync opens the list when that
            // succeeds. Offline, the list opens with whatever is stored.
            if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                // to sync messages
                new GcmMessagesSync().execute();
            } else {
                /* open messages list screen directly */
                Intent i = new Intent(Dashboard.this, GcmMessagesListActivity.class);
                startActivity(i);
            }

        } else if (v.getTag().equals("5")) {
            int returnValue = checkDailySyncStatus(db);
            if (returnValue == 0) {
                if (!Utility.isAutoTimeEnabled(this)) {
                    Utility.showDilaogForEnableAutomaticTimeZone(this,
                            "Message", "Please Enable Network Provided Time");
                } else {
                    getAttandence();
                }
            } else {
                Toast.makeText(Dashboard.this,
                        "Your Data Not Sync Properly. Please Wait....",
                        Toast.LENGTH_LONG).show();
                if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                    new DailySync().execute(returnValue);
                } else {
                    Toast.makeText(
                            Dashboard.this,
                            "No Internet Connection Available . Please Check Internet Setting.",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getTag().equals("6")) {

            // Disciplinary deviations and, below, targets follow the same pattern as messages:
            // sync first when online, otherwise open the stored list directly.
            if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                new TroubleTicketsSync().execute();
            } else {
                Intent intent = new Intent(Dashboard.this,
                        DisciplineDeviationsListActivity.class);
                startActivity(intent);
            }

        } else if (v.getTag().equals("7")) {

            if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                new TargetsAndIncentivesSync().execute();
            } else {
                Intent intent = new Intent(Dashboard.this,
                        TargetsIncentivesActivity.class);
                startActivity(intent);
            }

        } else if (v.getTag().equals("8")) {
            // TA/DA needs a connection. The stored server id and the date SetDataForTADA keeps are
            // cleared before AllowanceDetail opens.
            if (NativeHelper
                    .isDataConnectionAvailable(Dashboard.this)) {
                app.clearServerID();

                SetDataForTADA.clearedDate(this);
                List<TagDAO> list = app.getDbManager().getTagallownType("");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).getTagId();
                }
                Intent intent = new Intent(Dashboard.this, AllowanceDetail.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Unable to Connect to Server");
                intent.putExtra("description",
                        "Looks Like Your Internet Connection is not Working... Please Check");
                intent.putExtra("savedCode", "");
                startActivity(intent);
            }
        } else if (v.getTag().equals("9")) {

            Intent intent = new Intent(Dashboard.this, FileCategory.class);
            startActivity(intent);
        } else if (v.getTag().equals("49")) {
            // Same manual-sync path as the menu item in onOptionsItemSelected.
            Date date;
            SimpleDateFormat dateFormat;
            String presentDate;
            int returnValue = checkDailySyncStatus(db);
            if (!(returnValue == 0)) {
                Toast.makeText(Dashboard.this, "Daily Sync Not Completed.",
                        Toast.LENGTH_LONG).show();
            }
            date = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            presentDate = dateFormat.format(date);
            String checkPointmanualsync = db
                    .getDateOfSync("checkpoint_manual_sync");
            if ((checkPointmanualsync != null)
                    && (checkPointmanualsync.equals(presentDate))) {
                returnValue = checkManualSyncStatus(db);
                if (!(returnValue == 0)) {

                    Toast.makeText(Dashboard.this, "Resumed Manual Sync.",
                            Toast.LENGTH_LONG).show();
                    new ManualSync().execute(returnValue);

                } else {
                    app.getDbManager().clearManualSyncCheckPointTable();
                    new ManualSync().execute(1);
                }
            } else {

                db.updateCheckPointofManualSync("manual_sync", "", presentDate);
                db.updateCheckPointofManualSync("Retailer", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Category", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Scheme", "incomplete",
                        presentDate);
                db.updateCheckPointofManualSync("Tag", "incomplete",
                        presentDate);
                if (NativeHelper
                        .isDataConnectionAvailable(Dashboard.this)) {

                    new ManualSync().execute(1);

                } else {
                    Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                    intent.putExtra("title", "Unable to Connect to Server");
                    intent.putExtra(
                            "description",
                            "Looks Like Your Internet Connection is not Working... Please Check");
                    intent.putExtra("savedCode", "");
                    startActivity(intent);
                }
            }

        }


        else if (v.getTag().equals("10"))

        {
            // Distributor login stores its own MyLocation in the application object, and both it
            // and the main finder need a provider.
            MyLocation locat = new MyLocation();
            app.setDistributorLocation(locat);
            boolean flag = locat.startFindingLocation(this);
            checkProviderMain = myLocationMain.startFindingLocation(this);

            if ((flag) && (checkProviderMain))

            {

                Intent i = new Intent(Dashboard.this, DistributorLogin.class);
                startActivity(i);

            } else

            {
                try {
                    dialogNoProvider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
        } else if (v.getTag().equals("LogOut"))

        {
            // Logout is offered only when online, and only after a confirm dialog; YES runs
            // LogoutTask.
            if (NativeHelper
                    .isDataConnectionAvailable(Dashboard.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Dashboard.this);
                builder.setTitle("Confirm...");
                builder.setMessage("Are you sure want to logout?");
                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new LogoutTask().execute();
                            }
                        });
                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                Toast.makeText(
                        Dashboard.this,
                        "No Internet Connection Available . Please Check Internet Setting.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the logout request and parses the XML reply with LogoutHandler on a background thread,
     * then acts on the status code on the UI thread.
     */
    class LogoutTask extends AsyncTask<Void, Void, ResponseStatus> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setTitle("Logout...");
            pd.setMessage("Please wait...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ResponseStatus doInBackground(Void... params) {
            try {
                String xmlString = con.getLogoutXML();
                SAXParserFactory saxPF = SAXParserFactory.newInstance();
                SAXParser saxP = saxPF.newSAXParser();
                XMLReader xmlR = saxP.getXMLReader();
                LogoutHandler logoutHandler = new LogoutHandler();
                xmlR.setContentHandler(logoutHandler);
                xmlR.parse(new InputSource(new StringReader(xmlString)));
                return logoutHandler.getStatus();
            } catch (ClientProtocolException e1) {
                // A network failure opens ErrorScreen and then falls through to return null, so
                // onPostExecute only closes the progress dialog.
                e1.printStackTrace();
                Log.printStackTrack(e1);

                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Unable to Connect to Server");
                intent.putExtra("description",
                        "Looks Like Your Internet Connection is not Working... Please Check");
                intent.putExtra("savedCode", "");
                startActivity(intent);
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.printStackTrack(e1);

                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Unable to Connect to Server");
                intent.putExtra("description",
                        "Looks Like Your Internet Connection is not Working... Please Check");
                intent.putExtra("savedCode", "");
                startActivity(intent);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            } catch (SAXException e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseStatus result) {
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            // Status 0 opens Login with CLEAR_TOP and NEW_TASK, clears the daily-sync checkpoint
            // table, finishes this screen and clears the session fields. Any other code is turned
            // into text by ErrorCode and shown on ErrorScreen. A null result shows nothing more.
            if (result != null) {
                if (result.getStatusCode() == 0) {
                    Intent intent = new Intent(Dashboard.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    app.getDbManager().clearDailySyncCheckPointTable();
                    Dashboard.this.finish();
                    clearSharedPreferences();

                } else {
                    ErrorCode errorCode = new ErrorCode();
                    String message = errorCode.getErrorString(result
                            .getStatusCode());
                    Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                    intent.putExtra("title", "Message");
                    intent.putExtra("description", message);
                    intent.putExtra("savedCode", "");
                    startActivity(intent);
                }
            }
        }

    }

    // MANUAL_SYNC
    class ManualSync extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Runs SyncManager.mannualSync from the given task id: 1 for a full run, or a pending id
         * to resume. The progress dialog, max 4, is handed to SyncManager, and Dashboard is
         * registered so that tracking settings arrive through getDistanceAndLocationData.
         */
        private static final String TAG = "ManualSync";

        @Override
        protected void onPreExecute() {
            System.out.println("Manual synn is called");
            pdMannualSync = new ProgressDialog(Dashboard.this);
            pdMannualSync.setTitle("Downloading Data");
            pdMannualSync.setMax(4);
            pdMannualSync.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdMannualSync.setCanceledOnTouchOutside(false);
            pdMannualSync.setCancelable(false);
            pdMannualSync.show();

            // Held until the Ok of the status dialog onPostExecute shows; outcomes that close the
            // screen leave the release to onDestroy.
            wl.acquire();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... args) {

            int taskId = args[0];
            // SyncManager is a shared instance, initialized with the application object on each
            // run.
            SyncManager syncManager = SyncManager.getInstance();
            try {
                syncManager.initialize((SoloApplication) getApplication());
                syncManager.setOnGetDistanceAndLocationDataRegister(Dashboard.this);
                Log.i(TAG,
                        "Daily Sync TStart: "
                                + Calendar.getInstance().getTime().toString());
                int status = syncManager.mannualSync(taskId, pdMannualSync);
                Log.i(TAG,
                        "Daily Sync TStop: "
                                + Calendar.getInstance().getTime().toString());
                return status;
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            // A thrown exception is logged and ends here with null, which onPostExecute reports as
            // a failed sync.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdMannualSync != null && pdMannualSync.isShowing()) {
                try {
                    pdMannualSync.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            if (result == null) {
                Log.i(TAG, "Sync not completed");
                showSyncStatusDialog("Syncing Failed", "No Internet Connection ...");
            } else if (result == 0
                    || result == 1005) {
                showSyncStatusDialog("Syncing Successful", "");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String presentDate = dateFormat.format(date);
                // Success records today's date in the application object; checkDailySyncStatus
                // compares it with today to decide whether the daily sync is done.
                app.setLastCompleteSyncingDate(presentDate);
            } else if (result == 1004
                    || result == 1001) {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Error");
                intent.putExtra("description",
                        "Your session has been expired.");
                intent.putExtra("savedCode", "102");
                intent.putExtra("errorButtonText", "Login Again");
                startActivity(intent);
                Dashboard.this.finish();
            } else if (result == 1007) {
                showSyncStatusDialog("Error occured...\nPlease try again", "");
            } else if (result == 1009) {
                showSyncStatusDialog("Today route is not assigned",
                        "Please contact administrator...");
            } else if (result == 1015) {
                Log.i(TAG,
                        "Syncing Failed: Please correct your device Date"
                );
                showSyncStatusDialog("Syncing Failed", "Please correct your device Date");
            } else {
                showSyncStatusDialog("Syncing not completed successfully", "");
            }
            super.onPostExecute(result);
        }

    }

    // Sync status codes: 0 and 1005 mean success, 1001 and 1004 an expired
    // session, 1007 an error, 1009 no route for today, 1015 a wrong device date
    class DailySync extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Same flow as ManualSync, through SyncManager.dailySync, but it checks the connection in
         * the background, so an offline run returns null. It also keeps the status code as text in
         * mStatusFennevex, which onPostExecute uses after the status dialog to decide about
         * logging out.
         */
        private static final String TAG = "DailySync";

        @Override
        protected void onPreExecute() {
            System.out.println("Daily synn is called");
            mStatusFennevex = null;
            pdDailySync = new ProgressDialog(Dashboard.this);
            pdDailySync.setTitle("Downloading Data");
            pdDailySync.setMax(4);
            pdDailySync.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdDailySync.setCanceledOnTouchOutside(false);
            pdDailySync.setCancelable(false);
            pdDailySync.show();

            wl.acquire();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... args) {

            int taskId = args[0];
            SyncManager syncManager = SyncManager.getInstance();
            try {
                syncManager.initialize((SoloApplication) getApplication());
                syncManager.setOnGetDistanceAndLocationDataRegister(Dashboard.this);

                if (NativeHelper
                        .isDataConnectionAvailable(Dashboard.this)) {
                    Log.i(TAG,
                            "Daily Sync TStart: "
                                    + Calendar.getInstance().getTime().toString());
                    // The int status is kept as text in mStatusFennevex as well as returned.
                    int status = syncManager.dailySync(taskId, pdDailySync);
                    mStatusFennevex = new ResponseStatus();
                    mStatusFennevex.setStatusCodeFennevex(String.valueOf(status));
                    Log.i(TAG,
                            "Daily Sync TStop: "
                                    + Calendar.getInstance().getTime().toString());
                    return status;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (pdDailySync != null) {
                // values[0] moves the horizontal bar, whose max was set to 4.
                pdDailySync.setProgress(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdDailySync != null && pdDailySync.isShowing()) {
                try {
                    pdDailySync.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            if (result == null) {
                Log.i(TAG, "Sync not completed");
                showSyncStatusDialog("Syncing Failed", "No Internet Connection ...");
            } else if (result == 0
                    || result == 1005) {
                showSyncStatusDialog("Syncing Successful", "");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String presentDate = dateFormat.format(date);
                app.setLastCompleteSyncingDate(presentDate);
            } else if (result == 1004
                    || result == 1001) {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Error");
                intent.putExtra("description",
                        "Your session has been expired.");
                intent.putExtra("savedCode", "102");
                intent.putExtra("errorButtonText", "Login Again");
                startActivity(intent);
                Dashboard.this.finish();
            } else if (result == 1007) {
                showSyncStatusDialog("Error occured...\nPlease try again", "");
            } else if (result == 1009) {
                showSyncStatusDialog("Today route is not assigned",
                        "Please contact administrator...");
            } else if (result == 1015) {
                Log.i(TAG,
                        "Syncing Failed: Please correct your device Date"
                );
                showSyncStatusDialog("Syncing Failed", "Please correct your device Date");
            } else {
                showSyncStatusDialog("Syncing not completed successfully", "");
            }
            // A code reading "notok", compared without case, starts LogoutTask when online. A null
            // status, meaning the sync never ran, adds a no-connection toast.
            if (mStatusFennevex != null) {
                if (mStatusFennevex.getStatusCodeFennevex().equalsIgnoreCase("notok")) {
                    if (NativeHelper.isDataConnectionAvailable(Dashboard.this)) {
                        new LogoutTask().execute();
                    } else {
                        Toast.makeText(Dashboard.this,
                                "No Internet Connection Available . Please Check Internet Setting.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(Dashboard.this,
                        "No Internet Connection Available . Please Check Internet Setting.",
                        Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

    }

    void showSyncStatusDialog(String title, String message) {
        // Shows a non-cancelable status dialog only while the activity is not finishing, so no
        // dialog is attached to a closing screen. Its Ok is where a sync's wake lock is let go,
        // and it also shows the update button if the application object now reports a newer
        // version.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            releaseWakeLock();
                            if (app.isNewVersionAvailable()) {
                                btnNewVersionAvailable.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Downloads the APK named by params[1], relative to params[0], into the APK folder under
     * URLUtility.SDCARD_BASE_URI, then hands it to the package installer. doInBackground returns
     * the saved file name, or null after any failure, in which case nothing is installed.
     */
    class DownloadAPK extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Dashboard.this);
            mProgressDialog.setMessage("Downloading APP Version "
                    + app.getLatestApkVersionDetailsOfDownloadingVersion());
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                String baseUrl = params[0];
                String apkUrl = params[1];
                String url = baseUrl.concat(apkUrl);
                Log.d("APK", url);
                // Spaces in the joined URL become %20; other characters are used as they are.
                url = url.replaceAll(" ", "%20");
                URL url2 = new URL(url);
                // This first connection only supplies the content length, which is -1 when the
                // server sends none; the bytes come from a second stream opened on the same URL.
                URLConnection connection = url2.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url2.openStream());
                File apkDirectory = new File(URLUtility.SDCARD_BASE_URI
                        + URLUtility.SDCARD_URI_APK);
                if (!apkDirectory.exists()) {
                    apkDirectory.mkdirs();
                }
                String fileName = getFilename(apkUrl);
                output = new FileOutputStream(new File(apkDirectory,
                        fileName));
                byte data[] = new byte[1024];
                int count;
                long total = 0;
                // Reads in 1024-byte chunks and reports the bytes so far along with the total, so
                // onProgressUpdate makes the bar's max the file size in bytes.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    publishProgress((int) total, lengthOfFile);

                    output.write(data, 0, count);
                }
                // Closed here on success; the finally block closes them again, which for streams
                // already closed has no further effect.
                output.flush();
                output.close();
                input.close();
                return fileName;

            } catch (Exception e1) {
                e1.printStackTrace();
                Log.printStackTrack(e1);
            } finally {
                // Closed on every path, so a failed download leaves no connection or file open
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Returns the text after the last slash, so "files/sales.apk" gives "sales.apk". With no
         * slash, lastIndexOf gives -1 and the whole string is kept.
         */
        String getFilename(String filePath) {
            return filePath.substring(filePath.lastIndexOf("/") + 1,
                    filePath.length());

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
            mProgressDialog.setMax(progress[1]);

        }

        @Override
        protected void onPostExecute(String filename) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            if (filename != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // This path joins the directory strings and the name directly, so it names the
                // downloaded file only when SDCARD_URI_APK ends with a path separator. The content
                // URI and read grant let the installer open it.
                intent.setDataAndType(FileProvider.getUriForFile(Dashboard.this, FILE_PROVIDER_AUTHORITY,
                                new File(URLUtility.SDCARD_BASE_URI
                                        + URLUtility.SDCARD_URI_APK + filename)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    }

    /**
     * Called back by SyncManager with a list of tracking entries. For location, entry 0 is used if
     * its type is "L", otherwise entry 1 is checked; distance works the same way with "D",
     * independently, so entry 0 can feed one and entry 1 the other. The matching entry's type,
     * basis, start and end times, interval and status are stored under the keys the matching
     * scheduling method reads, and that method is called at once. The list needs an entry at index
     * 1 whenever entry 0 does not match.
     */
    @Override
    public void getDistanceAndLocationData(
            DistanceAndLocationTrackFetchingDataHandler mDistanceAndLocationTrackingFetchingDataHandler) {

        if (mDistanceAndLocationTrackingFetchingDataHandler.getmDistanceAndLocationTrackingList()
                .get(0).getStr_tracking_type().equals("L")) {
            System.out.println("L if part is called");
            // Each value is committed on its own, synchronously, so every key is written before
            // the scheduling call below reads the preferences.
            sp.edit()
                    .putString(
                            "location_type",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_tracking_type()).commit();
            sp.edit()
                    .putString(
                            "time_or_attendance",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_tracking_based_on()).commit();
            sp.edit()
                    .putString(
                            "location_start_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_start_time()).commit();
            sp.edit()
                    .putString(
                            "location_end_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_ends_time()).commit();
            sp.edit()
                    .putString(
                            "location_submittimg_interval_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_time_interval_val()).commit();
            sp.edit()
                    .putString(
                            "isLocationTrackingEnable",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_status()).commit();
            System.out.println("Tracking type"
                    + sp.getString("location_type", ""));
            System.out.println("Tracking based on"
                    + sp.getString("time_or_attendance", ""));
            System.out.println("Start time"
                    + sp.getString("location_start_time", ""));
            System.out.println("End Time"
                    + sp.getString("location_end_time", ""));
            System.out.println("submit time"
                    + sp.getString("location_submittimg_interval_time", ""));
            System.out
                    .println("Tracking enable"
                            + sp.getString("isLocationTrackingEnable", ""));
            initLocationTrackingBasedOnTime();

        } else if (mDistanceAndLocationTrackingFetchingDataHandler
                .getmDistanceAndLocationTrackingList().get(1).getStr_tracking_type()
                .equals("L")) {
            System.out.println("L else part is called");
            sp.edit()
                    .putString(
                            "location_type",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_tracking_type()).commit();
            sp.edit()
                    .putString(
                            "time_or_attendance",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_tracking_based_on()).commit();
            sp.edit()
                    .putString(
                            "location_start_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_start_time()).commit();
            sp.edit()
                    .putString(
                            "location_end_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_ends_time()).commit();
            sp.edit()
                    .putString(
                            "location_submittimg_interval_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_time_interval_val()).commit();
            sp.edit()
                    .putString(
                            "isLocationTrackingEnable",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_status()).commit();
            System.out.println("Tracking Type"
                    + sp.getString("location_type", ""));
            System.out.println("Tracking Based On"
                    + sp.getString("time_or_attendance", ""));
            System.out.println("Start time"
                    + sp.getString("location_start_time", ""));
            System.out.println("End Time"
                    + sp.getString("location_end_time", ""));
            System.out.println("Submit interval"
                    + sp.getString("location_submittimg_interval_time", ""));
            System.out
                    .println("Tracking Interval"
                            + sp.getString("isLocationTrackingEnable", ""));
            initLocationTrackingBasedOnTime();

        }

        if (mDistanceAndLocationTrackingFetchingDataHandler
                .getmDistanceAndLocationTrackingList().get(0).getStr_tracking_type()
                .equals("D")) {
            System.out.println("D if part is called");
            sp.edit()
                    .putString(
                            "distance_type",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_tracking_type()).commit();
            sp.edit()
                    .putString(
                            "attendance_or_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_tracking_based_on()).commit();
            sp.edit()
                    .putString(
                            "distance_start_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_start_time()).commit();
            sp.edit()
                    .putString(
                            "distance_end_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_ends_time()).commit();
            sp.edit()
                    .putString(
                            "distance_submittimg_interval_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_time_interval_val()).commit();
            sp.edit()
                    .putString(
                            "isDistanceTrackingEnable",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(0)
                                    .getStr_status()).commit();
            System.out.println("Tracking Type"
                    + sp.getString("distance_type", ""));
            System.out.println("Tracking Based on"
                    + sp.getString("attendance_or_time", ""));
            System.out
                    .println("start time" + sp.getString("distance_start_time", ""));
            System.out.println("End time"
                    + sp.getString("distance_end_time", ""));
            System.out.println("Submit interval"
                    + sp.getString("distance_submittimg_interval_time", ""));
            System.out.println("tracking enable"
                    + sp.getString("isDistanceTrackingEnable", ""));
            initDistanceTrackingBasedOnTime();

        } else if (mDistanceAndLocationTrackingFetchingDataHandler
                .getmDistanceAndLocationTrackingList().get(1).getStr_tracking_type()
                .equals("D")) {
            System.out.println("D else part is called");
            sp.edit()
                    .putString(
                            "distance_type",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_tracking_type()).commit();
            sp.edit()
                    .putString(
                            "attendance_or_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_tracking_based_on()).commit();
            sp.edit()
                    .putString(
                            "distance_start_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_start_time()).commit();
            sp.edit()
                    .putString(
                            "distance_end_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_ends_time()).commit();
            sp.edit()
                    .putString(
                            "distance_submittimg_interval_time",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_time_interval_val()).commit();
            sp.edit()
                    .putString(
                            "isDistanceTrackingEnable",
                            mDistanceAndLocationTrackingFetchingDataHandler
                                    .getmDistanceAndLocationTrackingList().get(1)
                                    .getStr_status()).commit();
            System.out
                    .println("Tracking TYpe" + sp.getString("distance_type", ""));
            System.out.println("Tracking Based on"
                    + sp.getString("attendance_or_time", ""));
            System.out
                    .println("Start time" + sp.getString("distance_start_time", ""));
            System.out
                    .println("End Time" + sp.getString("distance_end_time", ""));
            System.out
                    .println("submit interval"
                            + sp.getString("distance_submittimg_interval_time", ""));
            System.out
                    .println("Tracking enable" + sp.getString("isDistanceTrackingEnable", ""));
            initDistanceTrackingBasedOnTime();

        }

    }

    /**
     * Background for the tile at a given index: 0 blue, 1 and 2 gray, 3 and 4 blue, and so on up
     * to 9. Laid out two per row, this gives a checkerboard; any other index returns 0.
     */
    private int getDashboardColor(int adjust) {
        switch (adjust) {
            case 0:
                return R.drawable.dashboard_item_bg_blue;
            case 1:
                return R.drawable.dashboard_item_bg_gray;
            case 2:
                return R.drawable.dashboard_item_bg_gray;
            case 3:
                return R.drawable.dashboard_item_bg_blue;
            case 4:
                return R.drawable.dashboard_item_bg_blue;
            case 5:
                return R.drawable.dashboard_item_bg_gray;
            case 6:
                return R.drawable.dashboard_item_bg_gray;
            case 7:
                return R.drawable.dashboard_item_bg_blue;
            case 8:
                return R.drawable.dashboard_item_bg_blue;
            case 9:
                return R.drawable.dashboard_item_bg_gray;
        }
        return 0;
    }

    /**
     * Downloads disciplinary deviations through SyncManager.syncTroubleTickets and opens their
     * list on success. Other outcomes map to the same dialogs as the other syncs, except that
     * there is no device-date case.
     */
    class TroubleTicketsSync extends AsyncTask<Integer, Integer, Integer> {
        private static final String TAG = "TroubleTicketsSync";

        @Override
        protected void onPreExecute() {
            pdTroubleTicketsSync = new ProgressDialog(Dashboard.this);
            pdTroubleTicketsSync.setTitle("Downloading disciplinary deviations");
            pdTroubleTicketsSync.setMessage("Please wait...");
            pdTroubleTicketsSync.setCanceledOnTouchOutside(false);
            pdTroubleTicketsSync.setCancelable(false);
            pdTroubleTicketsSync.show();
            wl.acquire();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            SyncManager syncManager = SyncManager.getInstance();
            try {
                syncManager.initialize((SoloApplication) getApplication());
                Log.i(TAG,
                        "Trouble Tickets Sync TStart: "
                                + Calendar.getInstance().getTime().toString());
                int status = syncManager.syncTroubleTickets();
                Log.i(TAG, "Trouble Tickets Sync TStop: "
                        + Calendar.getInstance().getTime().toString());
                return status;
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdTroubleTicketsSync != null && pdTroubleTicketsSync.isShowing()) {
                try {
                    pdTroubleTicketsSync.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            if (result == null) {
                Log.i(TAG,
                        "Trouble tickets Sync not completed");
                showSyncStatusDialog("Syncing Failed", "No Internet Connection ...");
            } else if (result == 0
                    || result == 1005) {
                // Success opens the list without a status dialog, so the wake lock is let go here
                // instead of by that dialog's Ok.
                releaseWakeLock();
                Intent i = new Intent(Dashboard.this, DisciplineDeviationsListActivity.class);
                Dashboard.this.startActivity(i);
            } else if (result == 1004
                    || result == 1001) {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Error");
                intent.putExtra("description",
                        "Your session has been expired.");
                intent.putExtra("savedCode", "102");
                intent.putExtra("errorButtonText", "Login Again");
                startActivity(intent);
                Dashboard.this.finish();
            } else if (result == 1007) {
                showSyncStatusDialog("Error occured...\nPlease try again", "");
            } else if (result == 1009) {
                showSyncStatusDialog("Today route is not assigned",
                        "Please contact administrator...");
            } else {
                showSyncStatusDialog("syncing not completed successfully",
                        "");
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Gathers today's order figures for the salesman from the database in the background and shows
     * them in a dialog. The day used is the date held by the daily-sync checkpoint, which
     * initalised sets to the current date when it first runs on a new day.
     */
    class FetchTodayReport extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String presentDateString = db
                    .getDateOfSync("checkpoint_daily_sync");
            String salesmanId = app.getSalesmanId();
            mOrderHistory = db.getOrderHistoryListBySalesmanIdByTodayDate(
                    salesmanId, presentDateString);
            totalProductiveCalls = db
                    .getTotalProductiveCallsByOrderHistoryListBySalesmanIdByTodayDate(
                            salesmanId, presentDateString);
            totalVisitsOrCalls = db
                    .getTotalCallsByOrderHistoryListBySalesmanIdByTodayDate(
                            salesmanId, presentDateString);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            AlertDialog alertDialog;
            String alertMessage = "";
            // Sums the invoice amounts that are present and counts the entries whose order type is
            // "No". With amounts "120.5", empty and "79.5", the total is 200.00. The order and
            // retailer totals are the counts the database returned as text.
            if (mOrderHistory != null && mOrderHistory.size() != 0) {
                alertDialog = new AlertDialog.Builder(Dashboard.this).create();
                double totalOrderValue = 0.0;
                int totalNoOrder = 0;
                for (int i = 0; i < mOrderHistory.size(); i++) {
                    if (mOrderHistory.get(i).getAcctotalInvoiceAmt() != null &&
                            !mOrderHistory.get(i).getAcctotalInvoiceAmt().equals(""))
                        totalOrderValue = totalOrderValue
                                + Double.parseDouble(mOrderHistory.get(i)
                                .getAcctotalInvoiceAmt());

                    if (!mOrderHistory.get(i).getOrderType().equals("Yes")
                            && !mOrderHistory.get(i).getOrderType()
                            .equals("Adhoc")) {
                        if (mOrderHistory.get(i).getOrderType().equals("No")) {
                            totalNoOrder++;
                        }
                    }

                }
                // String.format uses the default locale, so the two-decimal total may show a comma
                // as its decimal separator.
                alertMessage = "Total orders = " + totalProductiveCalls
                        + "\nTotal no orders = " + totalNoOrder
                        + "\nTotal number of retailers = " + totalVisitsOrCalls
                        + "\nTotal invoice amount = "
                        + String.format("%.2f", totalOrderValue);


            } else {
                // An empty or missing history gives the same four lines with zeros.
                alertDialog = new AlertDialog.Builder(Dashboard.this).create();

                alertMessage = "Total orders = 0"
                        + "\nTotal no orders = 0"
                        + "\nTotal number of retailers = 0"
                        + "\nTotal invoice amount = 0";

            }
            alertDialog.setTitle("Today's Activity");


            // The text sits in a ScrollView so that the large 30sp lines can scroll when they do
            // not fit.
            ScrollView layout = new ScrollView(getApplicationContext());
            TextView tv = new TextView(getApplicationContext());
            tv.setText(alertMessage);
            tv.setTextSize(30);
            layout.addView(tv);
            alertDialog.setView(layout);
            alertDialog.setButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            super.onPostExecute(result);
        }


    }

    /**
     * Downloads messages through SyncManager.syncGcmMessages and opens GcmMessagesListActivity on
     * success, with the same status handling as TroubleTicketsSync.
     */
    class GcmMessagesSync extends AsyncTask<Integer, Integer, Integer> {
        private static final String TAG = "GcmMessagesSync";

        @Override
        protected void onPreExecute() {
            pdGcmMessagesSync = new ProgressDialog(Dashboard.this);
            pdGcmMessagesSync.setTitle("Downloading messages");
            pdGcmMessagesSync.setMessage("Please wait...");
            pdGcmMessagesSync.setCanceledOnTouchOutside(false);
            pdGcmMessagesSync.setCancelable(false);
            pdGcmMessagesSync.show();
            wl.acquire();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            SyncManager syncManager = SyncManager.getInstance();
            try {
                syncManager.initialize((SoloApplication) getApplication());
                Log.i(TAG,
                        "Gcm Messages Sync TStart: "
                                + Calendar.getInstance().getTime().toString());
                int status = syncManager.syncGcmMessages();
                Log.i(TAG, "Gcm Messages Sync TStop: "
                        + Calendar.getInstance().getTime().toString());
                return status;
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdGcmMessagesSync != null && pdGcmMessagesSync.isShowing()) {
                try {
                    pdGcmMessagesSync.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            if (result == null) {
                Log.i(TAG,
                        "Gcm Message Sync not completed");
                showSyncStatusDialog("Messages Syncing Failed", "No Internet Connection ...");
            } else if (result == 0
                    || result == 1005) {
                // No status dialog follows a success here, so the wake lock is let go before the
                // list opens.
                releaseWakeLock();
                Intent i = new Intent(Dashboard.this, GcmMessagesListActivity.class);
                Dashboard.this.startActivity(i);
            } else if (result == 1004
                    || result == 1001) {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Error");
                intent.putExtra("description",
                        "Your session has been expired.");
                intent.putExtra("savedCode", "102");
                intent.putExtra("errorButtonText", "Login Again");
                startActivity(intent);
                Dashboard.this.finish();
            } else if (result == 1007) {
                showSyncStatusDialog("Error occured...\nPlease try again", "");
            } else if (result == 1009) {
                showSyncStatusDialog("Today route is not assigned",
                        "Please contact administrator...");
            } else {
                showSyncStatusDialog("Message syncing not completed successfully", "");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Downloads current targets and incentives through
     * SyncManager.synTargetsAndIncentivesCurrentData and opens TargetsIncentivesActivity on
     * success, with the same status handling as the other list syncs.
     */
    class TargetsAndIncentivesSync extends AsyncTask<Integer, Integer, Integer> {
        private static final String TAG = "TargetsAndIncentivesSync";

        @Override
        protected void onPreExecute() {
            pdTargetsAndIncentivesSync = new ProgressDialog(Dashboard.this);
            pdTargetsAndIncentivesSync.setTitle("Downloading targets and incentives list");
            pdTargetsAndIncentivesSync.setMessage("Please wait...");
            pdTargetsAndIncentivesSync.setCanceledOnTouchOutside(false);
            pdTargetsAndIncentivesSync.setCancelable(false);
            pdTargetsAndIncentivesSync.show();
            wl.acquire();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            SyncManager syncManager = SyncManager.getInstance();
            try {
                syncManager.initialize((SoloApplication) getApplication());
                Log.i(TAG,
                        "Targets and incentives Sync TStart: "
                                + Calendar.getInstance().getTime().toString());
                int status = syncManager.synTargetsAndIncentivesCurrentData();
                Log.i(TAG, "Targets and incentives Sync TStop: "
                        + Calendar.getInstance().getTime().toString());
                return status;
            } catch (Exception e) {
                e.printStackTrace();
                Log.printStackTrack(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pdTargetsAndIncentivesSync != null && pdTargetsAndIncentivesSync.isShowing()) {
                try {
                    pdTargetsAndIncentivesSync.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.printStackTrack(e);
                }
            }
            if (result == null) {
                Log.i(TAG,
                        "Targets and incentives Sync not completed");
                showSyncStatusDialog("Targets and incenives Syncing Failed", "No Internet Connection ...");
            } else if (result == 0
                    || result == 1005) {
                // Released before the screen opens, because no status dialog with an Ok follows a
                // success.
                releaseWakeLock();
                Intent i = new Intent(Dashboard.this, TargetsIncentivesActivity.class);
                Dashboard.this.startActivity(i);
            } else if (result == 1004
                    || result == 1001) {
                Intent intent = new Intent(Dashboard.this, ErrorScreen.class);
                intent.putExtra("title", "Error");
                intent.putExtra("description",
                        "Your session has been expired.");
                intent.putExtra("savedCode", "102");
                intent.putExtra("errorButtonText", "Login Again");
                startActivity(intent);
                Dashboard.this.finish();
            } else if (result == 1007) {
                showSyncStatusDialog("Error occured...\nPlease try again", "");
            } else if (result == 1009) {
                showSyncStatusDialog("Today route is not assigned",
                        "Please contact administrator...");
            } else {
                showSyncStatusDialog("Targets and incentives syncing not completed successfully", "");
            }
            super.onPostExecute(result);
        }

    }
}
