/*
 * Tests the dashboard's download sync against the server AppTest starts. Cases covered are the
 * daily sync on first open, manual sync from the menu and from tile 49, resuming from checkpoints,
 * a salesman with no route, an unknown session, tracking settings and their alarms, and the
 * new-APK prompt. DBManager keeps daily and manual checkpoints per task name and date. Tests mark
 * tasks incomplete or empty tables through it to steer what the next sync downloads, and pressOk
 * clears each sync's closing alert before the next action.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStartReceiverTimeBased;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.utility.Utility;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class DashboardSyncTest extends AppTest {

	@Test
	public void firstOpenOfTheDaySyncsEveryTask() throws Exception {
		openDashboard("ravi", "ravi123");
		assertEquals("Syncing Successful", waitForAlert());
		ProgressDialog progress = null;
		// Later alerts replace the progress dialog as the latest dialog, so every shown dialog is
		// searched for the one titled Downloading Data. Its max and progress both being 4 shows
		// the count of tasks it ran through to the end.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && "Downloading Data".equals(shadowOf(dialog).getTitle())) {
				progress = (ProgressDialog) dialog;
			}
		}
		assertEquals(4, progress.getMax());
		assertEquals(4, progress.getProgress());
		assertEquals(3, count("retailer"));
		assertEquals(3, count("category"));
		assertEquals(2, count("scheme"));
		assertEquals(3, count("tag"));
		DBManager db = app.getDbManager();
		// Completion is recorded in three places: today's date on checkpoint_daily_sync, no
		// pending daily tasks, and the app's last complete syncing date.
		assertEquals(Utility.getTodayDate(), db.getDateOfSync("checkpoint_daily_sync"));
		assertTrue(db.getPendingTaskofDailySync().isEmpty());
		assertEquals(Utility.getTodayDate(), app.getLastCompleteSyncingDate());
	}

	@Test
	public void anInterruptedManualSyncResumesFromItsFirstPendingTask() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		DBManager db = app.getDbManager();
		String today = Utility.getTodayDate();
		// Scheme and Tag are marked incomplete, and both retailer and scheme are emptied. The
		// resumed sync refills scheme to 2 rows but leaves retailer at 0, so only the pending
		// tasks are fetched again.
		db.updateCheckPointofManualSync("Scheme", "incomplete", today);
		db.updateCheckPointofManualSync("Tag", "incomplete", today);
		db.replaceRows("retailer", new ArrayList<android.content.ContentValues>());
		db.replaceRows("scheme", new ArrayList<android.content.ContentValues>());

		menu(dashboard, R.id.dashbard_menu_mannualsync);
		assertEquals("Syncing Successful", waitForAlert());
		assertEquals(0, count("retailer"));
		assertEquals(2, count("scheme"));
		assertTrue(db.getPendingTaskofManualSync().isEmpty());
	}

	@Test
	public void manualSyncFromTheMenuAndTheSyncTileDownloadsAgain() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		// With no checkpoint marked incomplete, a manual sync downloads retailer again (back to 3
		// rows). The tile tagged 49 likewise refills an emptied category table.
		app.getDbManager().replaceRows("retailer", new ArrayList<android.content.ContentValues>());
		menu(dashboard, R.id.dashbard_menu_mannualsync);
		assertEquals("Syncing Successful", waitForAlert());
		assertEquals(3, count("retailer"));
		pressOk();

		app.getDbManager().replaceRows("category", new ArrayList<android.content.ContentValues>());
		tap(dashboard, "49");
		assertEquals("Syncing Successful", waitForAlert());
		assertEquals(3, count("category"));
	}

	@Test
	public void aSalesmanWithoutRouteTodayIsTold() throws Exception {
		// For this account the daily sync stops with "Today route is not assigned". No retailers
		// are stored, and the first pending daily task is taskId 1.
		openDashboard("meena", "meena123");
		assertEquals("Today route is not assigned", waitForAlert());
		assertEquals(0, count("retailer"));
		assertEquals(1, app.getDbManager().getPendingTaskofDailySync().get(0).getAsInteger("taskId").intValue());
	}

	@Test
	public void anUnknownSessionOpensTheSessionExpiredScreen() throws Exception {
		// There is no login here; the dashboard is built under a session id the server does not
		// know. It starts ErrorScreen with savedCode 102 and a Login Again button, and it finishes
		// itself.
		online();
		app.setSessionId("no-such-session");
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		Intent error = nextStarted(dashboard);
		assertStarted(ErrorScreen.class, error);
		assertEquals("102", error.getStringExtra("savedCode"));
		assertEquals("Login Again", error.getStringExtra("errorButtonText"));
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void trackingSettingsLandInThePreferencesAndTimeBasedOnesSetAlarms() throws Exception {
		openDashboard("ravi", "ravi123");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// These values come from the two tracking entries in the server's data: the time-based L
		// entry and the attendance-based D entry.
		assertEquals("L", sp.getString("location_type", ""));
		assertEquals("Time", sp.getString("time_or_attendance", ""));
		assertEquals("A", sp.getString("isLocationTrackingEnable", ""));
		assertEquals("1", sp.getString("location_submittimg_interval_time", ""));
		assertEquals("D", sp.getString("distance_type", ""));
		assertEquals("Attendence", sp.getString("attendance_or_time", ""));
		assertEquals("2", sp.getString("distance_submittimg_interval_time", ""));

		// Only the time-based entry schedules alarms, one for the start receiver and one for the
		// stop receiver, so exactly two exist.
		List<String> receivers = new ArrayList<String>();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(receivers.contains(LocationTrackingServiceStartReceiverTimeBased.class.getName()));
		assertTrue(receivers.contains(LocationTrackingServiceStopReceiverTimeBased.class.getName()));
		assertEquals(2, receivers.size());
	}

	@Test
	public void aPendingTaskSyncsFromTheRouteTileWithNoFalseOfflineNotice() throws Exception {
		locationAndAutoTimeOn();
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		// Marking Tag incomplete after a full sync makes the route tile start a sync first. The
		// latest toast is still the not-synced notice, with no later message replacing it.
		app.getDbManager().updateCheckPointofDailySync("Tag", "incomplete", Utility.getTodayDate());
		tap(dashboard, "1");
		assertEquals("Syncing Successful", waitForAlert());
		assertEquals("Your Data Not Sync Properly. Please Wait....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackingTimesWithoutSecondsOrEndingAfterNoonSetAlarmsAndEmptyOnesNone() throws Exception {
		// Copies the data file with the L entry's times shortened to HH:mm and its end set to
		// 12:30. The D entry is made time based with empty times. The server is then restarted on
		// the same port with this copy.
		Path data = Files.createTempFile("data", ".txt");
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8)
				.replace("101|str_tracking_type=L|str_tracking_based_on=Time|str_start_time=09:00:00|str_ends_time=18:00:00",
						"101|str_tracking_type=L|str_tracking_based_on=Time|str_start_time=09:00|str_ends_time=12:30")
				.replace("101|str_tracking_type=D|str_tracking_based_on=Attendence|str_start_time=09:00:00|str_ends_time=18:00:00",
						"101|str_tracking_type=D|str_tracking_based_on=Time|str_start_time=|str_ends_time=")
				.getBytes(StandardCharsets.UTF_8));
		// The running server is stopped first so the new one can take the same port; AppTest's
		// stopServer later stops the replacement.
		server.stop();
		server = StandInServer.start(URI.create(app.getString(R.string.server_url)).getPort(), data);
		openDashboard("ravi", "ravi123");
		assertEquals("Syncing Successful", waitForAlert());

		Map<String, String> alarmTimes = new HashMap<String, String>();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarmTimes.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(),
					new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));
		}
		// Times are formatted in the default time zone. The short times still give start and stop
		// alarms at 09:00 and 12:30, and the empty-timed entry adds none, so the total stays at
		// two.
		assertEquals("09:00", alarmTimes.get(LocationTrackingServiceStartReceiverTimeBased.class.getName()));
		assertEquals("12:30", alarmTimes.get(LocationTrackingServiceStopReceiverTimeBased.class.getName()));
		assertEquals(2, alarmTimes.size());
	}

	@Test
	public void aNewerApkShowsTheButtonAndDownloadsIt() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		View newVersion = dashboard.findViewById(R.id.header_new_version_available);
		// The button's visibility is checked after the sync alert is dismissed.
		pressOk();
		assertEquals(View.VISIBLE, newVersion.getVisibility());

		newVersion.performClick();
		assertEquals("New Update", waitForAlert());
		pressOk();
		// After "New Update" is confirmed, the APK is saved under PepUpSales/apk in external
		// storage. An install view intent then opens it through a content URI with read
		// permission, and the bytes read through that URI must match the file's length.
		Intent install = nextStarted(dashboard);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "PepUpSales/apk/PepUpSales-1.1.apk");
		assertTrue(apk.length() > 0);
		assertEquals(apk.length(), app.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
	}
}
