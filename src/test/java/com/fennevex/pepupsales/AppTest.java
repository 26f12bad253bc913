package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.Login;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Runs each test on a fresh install with the stand-in server started on the port the app's
 * server_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;
	protected SoloApplication app;

	@Before
	public void startServer() throws Exception {
		app = (SoloApplication) RuntimeEnvironment.getApplication();
		Log.endLogToSdcard(); // the log's file lives in this test's own external storage
		Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache"); // as a new process, read anew
		fileProviderPaths.setAccessible(true);
		((Map<?, ?>) fileProviderPaths.get(null)).clear();
		int port = URI.create(app.getString(R.string.server_url)).getPort();
		server = StandInServer.start(port, Paths.get("stubs/server/data.txt"));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				Manifest.permission.CAMERA);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The device has a connected network. */
	protected void online() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The device has no network. */
	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Types the credentials into the Login screen, presses login and returns what it opened. */
	protected Intent login(String userId, String password) throws Exception {
		online();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.user_id)).setText(userId);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return nextStarted(login);
	}

	/** Signs in, opens the Dashboard and waits for its first sync's closing dialog. */
	protected Dashboard openDashboard(String userId, String password) throws Exception {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, login(userId, password)).setup().get();
		waitForAlert();
		return dashboard;
	}

	/** Waits for an alert dialog to show and returns its title. */
	protected static String waitForAlert() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog alert = ShadowDialog.getLatestDialog();
				return alert instanceof AlertDialog && !(alert instanceof ProgressDialog) && alert.isShowing();
			}
		});
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	protected static String alertMessage() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/** Presses the latest dialog's positive button. */
	protected static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected int count(String table) {
		return (int) DatabaseUtils.queryNumEntries(app.getDbManager().getReadableDatabase(), table);
	}

	/** Clicks the dashboard's tile with that action. */
	protected static void tap(Dashboard dashboard, String action) {
		ViewGroup table = (ViewGroup) dashboard.findViewById(R.id.dashboard_table);
		table.findViewWithTag(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's location providers report this fix. */
	protected void fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Location on (both providers), automatic time on: the checks the tiles make pass. */
	protected void locationAndAutoTimeOn() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
	}

	/** Selects the item of the dashboard's options menu, as the menu shows it. */
	protected static void menu(Dashboard dashboard, int itemId) {
		Menu menu = new PopupMenu(dashboard, dashboard.findViewById(R.id.home)).getMenu();
		dashboard.onCreateOptionsMenu(menu);
		dashboard.onPrepareOptionsMenu(menu);
		dashboard.onOptionsItemSelected(menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tags of the dashboard's tiles, in order. */
	protected static List<Object> tiles(Dashboard dashboard) {
		List<Object> tags = new ArrayList<Object>();
		ViewGroup table = (ViewGroup) dashboard.findViewById(R.id.dashboard_table);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View tile = row.getChildAt(c);
				tags.add(tile.getTag());
			}
		}
		return tags;
	}
}
