/*
 * Drives the Attendance screen end to end on top of AppTest's fresh install and server. Each test
 * signs in, opens the screen from the dashboard tile tagged 5, then supplies or withholds a
 * location fix and a camera result. It then checks three things: the rows kept in the attendance
 * table, the uploadAttendance calls the server records, and the screens started. Uploads run only
 * when a test calls upload(), and uploaded(n) polls the server's count, so waits follow what the
 * server saw rather than fixed delays.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.service.LocationTrackingService;
import com.fennevex.pepupsales.service.Upload;
import com.fennevex.pepupsales.ui.Attendance;
import com.fennevex.pepupsales.ui.AttendanceReportActivity;
import com.fennevex.pepupsales.ui.CameraActivity;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.utility.Utility;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AttendanceTest extends AppTest {

	@Test
	public void morningAndEveningAttendanceAreSavedAndUploadedOnce() throws Exception {
		Attendance attendance = openAttendance("ravi", "ravi123");
		// The fix arrives before morning is pressed, so the save can use it at once. Evening
		// starts disabled and becomes enabled only after morning has been sent.
		fix(22.5726, 88.3639, 12.5f);
		assertFalse(attendance.findViewById(R.id.attendance_evening).isEnabled());

		attendance.findViewById(R.id.attendance_morning).performClick();
		// Pressing morning first asks for confirmation. OK saves the row and reports success
		// through ErrorScreen, whose description extra carries the message.
		assertEquals("Confirm...", waitForAlert());
		pressOk();
		Intent saved = nextStarted(attendance);
		assertStarted(ErrorScreen.class, saved);
		assertEquals("Morning attendance is successfully saved", saved.getStringExtra("description"));
		// The row keeps the fix as strings: type 1 for morning, latitude 22.5726 and accuracy 12.5
		// taken from the fix above.
		List<ContentValues> rows = app.getDbManager().getUnsentRows("attendance");
		assertEquals(1, rows.size());
		assertEquals("1", rows.get(0).getAsString("type"));
		assertEquals("22.5726", rows.get(0).getAsString("latitude"));
		assertEquals("12.5", rows.get(0).getAsString("accuracy"));

		// The second pass runs after the first has reached the server, and the half-second pause
		// gives it time to post. The count staying at 1 shows that a row already sent is not
		// uploaded again.
		upload();
		waitFor(uploaded(1));
		upload();
		Thread.sleep(500);
		assertEquals(1, server.uploads("uploadAttendance").size());
		assertTrue(server.uploads("uploadAttendance").get(0).contains("type=1"));

		// A new Attendance instance reads the saved state. performClick reaches the handler even
		// on a disabled button, so the already-sent alert can still be checked.
		attendance = Robolectric.buildActivity(Attendance.class).setup().get();
		assertFalse(attendance.findViewById(R.id.attendance_morning).isEnabled());
		attendance.findViewById(R.id.attendance_morning).performClick();
		waitForAlert();
		assertEquals("You have already sent morning attendance", alertMessage());
		pressOk();

		assertTrue(attendance.findViewById(R.id.attendance_evening).isEnabled());
		attendance.findViewById(R.id.attendance_evening).performClick();
		// pressOk answers the confirm dialog the evening click raised, and the next started screen
		// carries the evening success text.
		pressOk();
		assertEquals("Evening attendance is successfully saved", nextStarted(attendance).getStringExtra("description"));
		upload();
		waitFor(uploaded(2));
		assertTrue(server.uploads("uploadAttendance").get(1).contains("type=2"));

		// The report has one entry for today. It starts with the date and the morning label, and
		// it does not end with a bare "Evening: " label, so the evening time is filled in.
		attendance.findViewById(R.id.attendance_report).performClick();
		Intent report = nextStarted(attendance);
		ListActivity list = Robolectric.buildActivity(AttendanceReportActivity.class, report).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertTrue(list.getListAdapter().getItem(0).toString().startsWith(Utility.getTodayDate() + "\nMorning: "));
		assertFalse(list.getListAdapter().getItem(0).toString().endsWith("Evening: "));

		// Empties the queue of services started so far. The loop below then sees only what the
		// next Attendance launch starts, and LocationTrackingService must not be among those once
		// both attendances exist.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Robolectric.buildActivity(Attendance.class).setup();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse("tracking restarted after the workday", LocationTrackingService.class.getName()
					.equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void withoutAFixTheAttendanceIsSavedWhenOneArrives() throws Exception {
		Attendance attendance = openAttendance("ravi", "ravi123");
		// No fix has been reported. After confirming, the screen says "Location not found",
		// returns to Dashboard and records a timer start time above 0.
		attendance.findViewById(R.id.attendance_morning).performClick();
		pressOk();
		assertEquals("Location not found", waitForAlert());
		pressOk();
		assertStarted(Dashboard.class, nextStarted(attendance));
		assertTrue(app.getAttendanceTimerStartTime() > 0);
		// The late fix completes the pending save with its own latitude and resets the timer start
		// time to 0.
		fix(22.6, 88.4, 8f);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getDbManager().getUnsentRows("attendance").size() == 1;
			}
		});
		assertEquals("22.6", app.getDbManager().getUnsentRows("attendance").get(0).getAsString("latitude"));
		assertEquals(0, app.getAttendanceTimerStartTime());
	}

	@Test
	public void wherePhotoIsRequiredTheCameraPictureIsStoredWithTheRow() throws Exception {
		// For this account, confirming morning opens CameraActivity with the front camera
		// requested before any row is written.
		Attendance attendance = openAttendance("asha", "asha123");
		fix(22.5, 88.3, 10f);
		attendance.findViewById(R.id.attendance_morning).performClick();
		pressOk();
		ShadowActivity.IntentForResult camera = shadowOf(attendance).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(CameraActivity.CAMERA_FACE_FRONT, camera.intent.getIntExtra(CameraActivity.CAMERA_FACE, 0));

		// Cancelling the camera shows the no-photo toast and leaves the table empty, so nothing is
		// saved without a picture.
		shadowOf(attendance).receiveResult(camera.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("You can not give attendance without photo", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getDbManager().getUnsentRows("attendance").isEmpty());

		byte[] photo = takePicture(camera.intent);
		// CameraActivity answers with RESULT_FIRST_USER and the image bytes under data, as
		// takePicture checks. That same pair is replayed here, and the row's base64 column must
		// hold those bytes in Base64.DEFAULT form.
		shadowOf(attendance).receiveResult(camera.intent, Activity.RESULT_FIRST_USER, new Intent().putExtra("data", photo));
		ContentValues row = app.getDbManager().getUnsentRows("attendance").get(0);
		assertEquals(android.util.Base64.encodeToString(photo, android.util.Base64.DEFAULT), row.getAsString("base64"));
	}

	@Test
	public void anExpiredSessionDuringUploadOpensTheSessionExpiredScreen() throws Exception {
		Attendance attendance = openAttendance("ravi", "ravi123");
		fix(22.5, 88.3, 10f);
		attendance.findViewById(R.id.attendance_morning).performClick();
		pressOk();
		// The saved row is uploaded under a session id the server rejects.
		app.setSessionId("expired-session");
		upload();
		Intent error = nextStarted(attendance);
		// Other screens may be started before the error screen, so intents are skipped until
		// ErrorScreen arrives with savedCode 103. It must offer "Login Again", and the server
		// records no uploadAttendance call.
		while (!ErrorScreen.class.getName().equals(error.getComponent().getClassName())
				|| !"103".equals(error.getStringExtra("savedCode"))) {
			error = nextStarted(attendance);
		}
		assertEquals("Login Again", error.getStringExtra("errorButtonText"));
		assertTrue(server.uploads("uploadAttendance").isEmpty());
	}

	/** Runs the camera screen as the device's camera app answers with a picture; returns what it hands back. */
	private byte[] takePicture(Intent cameraScreen) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraScreen).setup().get();
		// The camera screen hands off to the system capture intent. Answering that with a 4x4
		// bitmap under data makes CameraActivity finish with RESULT_FIRST_USER and the picture as
		// bytes.
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(camera).getResultCode());
		return shadowOf(camera).getResultIntent().getByteArrayExtra("data");
	}

	private Attendance openAttendance(String userId, String password) throws Exception {
		// Location and automatic time are turned on so the tile's checks pass. pressOk then
		// dismisses the sync dialog that openDashboard waited for, before tile 5 is tapped.
		locationAndAutoTimeOn();
		Dashboard dashboard = openDashboard(userId, password);
		pressOk();
		tap(dashboard, "5");
		Intent opened = nextStarted(dashboard);
		assertStarted(Attendance.class, opened);
		return Robolectric.buildActivity(Attendance.class, opened).setup().get();
	}

	private void upload() {
		// Creates the Upload service and delivers one start command with flags 0 and start id 1.
		// Callers then poll the server for what it sent.
		Robolectric.buildService(Upload.class).create().startCommand(0, 1);
	}

	private Callable<Boolean> uploaded(final int rows) {
		// Condition for waitFor: true once the server has recorded exactly `rows` uploadAttendance
		// calls.
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.uploads("uploadAttendance").size() == rows;
			}
		};
	}
}
