/*
 * Robolectric tests of background tracking with no screen open. A salesman's session is placed
 * directly into the app. The start receivers then launch LocationTrackingService or
 * DistanceTrackingService, fixes are fed through the shadow LocationManager, and rows marked L or
 * D land in the tracking table. WithoutProgressDataUpload sends the unsent rows to the server,
 * starts location tracking again when the app says it was running, and opens the error screen when
 * the session is no longer known.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fennevex.pepupsales.XMLparsers.LoginHandler;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.distance_tracking_time_based.DistanceTrackingServiceStartReceiverTimeBased;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStartReceiverTimeBased;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.network.Connection;
import com.fennevex.pepupsales.network.SyncManager;
import com.fennevex.pepupsales.service.DistanceTrackingService;
import com.fennevex.pepupsales.service.LocationTrackingService;
import com.fennevex.pepupsales.service.WithoutProgressDataUpload;
import com.fennevex.pepupsales.utility.MyLocation;
import com.fennevex.pepupsales.utility.MyLocationAppMain;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/**
 * FreshProcess is used as the application for each test in this class.
 */
@Config(application = TrackingTest.FreshProcess.class)
public class TrackingTest extends AppTest {

	@Test
	public void locationTrackingRecordsEachIntervalUploadsAndStops() throws Exception {
		trackingWithStoredSession("location_submittimg_interval_time");
		new LocationTrackingServiceStartReceiverTimeBased().onReceive(app, new Intent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocationTrackingService.class.getName(), start.getComponent().getClassName());
		ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class, start)
				.create().startCommand(0, 1);
		// With the interval set to a few thousandths, at least two rows are awaited from this one
		// fix.
		fix(22.57, 88.36, 15f);
		waitFor(() -> app.getDbManager().getUnsentRows("tracking").size() >= 2);
		assertEquals("L", app.getDbManager().getUnsentRows("tracking").get(0).getAsString("trackingType"));

		// Recording rows has asked for the upload service; it is built by hand below, because
		// Robolectric only records the request.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(WithoutProgressDataUpload.class.getName(), upload.getComponent().getClassName());
		new LocationTrackingServiceStopReceiverTimeBased().onReceive(app, new Intent());
		assertEquals(LocationTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The service is stopped, with time allowed for it to end, so that no row is added after
		// the count is taken.
		service.destroy();
		Thread.sleep(200);
		final int recorded = count("tracking");
		Robolectric.buildService(WithoutProgressDataUpload.class, upload).create().startCommand(0, 1);
		// Each recorded row must reach the server as one upload. Afterwards the rows stay in the
		// table but are no longer unsent.
		waitFor(() -> server.uploads("uploadTracking").size() == recorded);
		Thread.sleep(300);
		assertEquals(recorded, count("tracking"));
		assertTrue(app.getDbManager().getUnsentRows("tracking").isEmpty());
		assertEquals(recorded, server.uploads("uploadTracking").size());
		assertTrue(server.uploads("uploadTracking").get(0).contains("trackingType=L"));
	}

	@Test
	public void distanceTrackingRecordsItsOwnType() throws Exception {
		trackingWithStoredSession("distance_submittimg_interval_time");
		new DistanceTrackingServiceStartReceiverTimeBased().onReceive(app, new Intent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DistanceTrackingService.class.getName(), start.getComponent().getClassName());
		ServiceController<DistanceTrackingService> service = Robolectric.buildService(DistanceTrackingService.class, start)
				.create().startCommand(0, 1);
		fix(22.57, 88.36, 15f);
		waitFor(() -> !app.getDbManager().getUnsentRows("tracking").isEmpty());
		service.destroy();
		// Every row written by the distance service must carry type D.
		for (ContentValues row : app.getDbManager().getUnsentRows("tracking")) {
			assertEquals("D", row.getAsString("trackingType"));
		}
	}

	@Test
	public void aRestartCancelsTheTimerTaskTheAppHandedOut() throws Exception {
		trackingWithStoredSession("location_submittimg_interval_time");
		ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class)
				.create().startCommand(0, 1);
		// The app hands out the service's TimerTask. The upload service, told that location
		// tracking was running, must cancel it, so cancel returns false here because the task was
		// already cancelled.
		TimerTask first = app.getTimerTask();
		app.setLocationServiceStart(true);
		Robolectric.buildService(WithoutProgressDataUpload.class).create().startCommand(0, 1);
		assertFalse("already cancelled", first.cancel());
		List<Intent> started = new java.util.ArrayList<Intent>();
		// Drains every recorded service start; the last one must be the restarted
		// LocationTrackingService.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			started.add(intent);
		}
		assertEquals(LocationTrackingService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void anExpiredSessionDuringTheUploadOpensTheSessionExpiredScreen() throws Exception {
		trackingWithStoredSession("location_submittimg_interval_time");
		ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class)
				.create().startCommand(0, 1);
		fix(22.57, 88.36, 15f);
		waitFor(() -> !app.getDbManager().getUnsentRows("tracking").isEmpty());
		service.destroy();
		// Rows are recorded under the valid session, then the id is swapped for one the server
		// never issued, so the upload must not send anything.
		app.setSessionId("expired-session");
		Robolectric.buildService(WithoutProgressDataUpload.class).create().startCommand(0, 1);
		// Reads started activities until one is the error screen carrying saved code 103.
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ErrorScreen.class.getName())
					&& "103".equals(next.getStringExtra("savedCode"));
		});
		assertTrue(server.uploads("uploadTracking").isEmpty());
	}

	@Test
	public void locationIsFoundAgainAfterItsUpdatesWereRemoved() throws Exception {
		locationAndAutoTimeOn();
		MyLocation location = new MyLocation();
		MyLocationAppMain gpsOnly = new MyLocationAppMain();
		// Two rounds check that the finders work again after removeUpdates; each round's fix has
		// its own latitude, 21 and then 22.
		for (int run = 1; run <= 2; run++) {
			assertTrue(location.startFindingLocation(app));
			assertTrue(gpsOnly.startFindingLocation(app));
			Location gps = new Location(LocationManager.GPS_PROVIDER);
			gps.setLatitude(20 + run);
			gps.setLongitude(88);
			gps.setAccuracy(5f);
			gps.setTime(System.currentTimeMillis());
			// The fix goes through the shadow, and the main looper is run so both listeners
			// receive it.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
			shadowOf(Looper.getMainLooper()).idle();
			// The latitude comes back as a String, so 20.0 + 1 is compared as "21.0".
			assertEquals(String.valueOf(20.0 + run), location.getLocationDetails().getLatitude());
			assertEquals(String.valueOf(20.0 + run), gpsOnly.getLocationDetails().getLatitude());
			location.removeUpdates();
			gpsOnly.removeUpdates();
		}
	}

	/**
	 * Ravi signed in on an earlier day: his session is in the stored preferences and no screen is
	 * opened in this process. His tracking interval is a few tenths of a second, location on.
	 */
	private void trackingWithStoredSession(String intervalPreference) throws Exception {
		// The login is made directly through Connection and parsed with LoginHandler, so the
		// server holds the session without any screen.
		online();
		LoginHandler answer = new LoginHandler();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new InputSource(new StringReader(new Connection(app).getLoginXML("ravi", "ravi123", "0"))), answer);
		app.setSalesmanId(answer.getLoginList().getSalesmanId());
		app.setSessionId(answer.getLoginList().getSessionId());
		app.setSalesmanLoggedIn(true);
		// The interval is stored as text; commit writes it synchronously, before any service reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(intervalPreference, "0.005").commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled in the shadow LocationManager so the tracking services
		// have a provider to use.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** A new process: the app starts with no SyncManager left over from an earlier test's app. */
	public static class FreshProcess extends SoloApplication {
		@Override
		public void onCreate() {
			// A static field outlives each test's new application, so SyncManager's instance is
			// cleared by reflection before super.onCreate. If the field cannot be found or set,
			// the app fails to start with IllegalStateException.
			try {
				Field instance = SyncManager.class.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}
}
