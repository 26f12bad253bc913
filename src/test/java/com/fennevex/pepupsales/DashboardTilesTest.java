/*
 * Taps dashboard tiles by tag and checks either the screen each one opens or the check that stops
 * it. The checks are automatic network time, a sync completed today, location providers and a
 * network connection. Tiles 1, 2, 3, 8, 9 and 10 open their screens once every check passes. Tiles
 * 6 and 7 list deviations and targets from the server, and tile 7 still lists targets when
 * offline.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.ui.AllowanceDetail;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.DisciplineDeviationsListActivity;
import com.fennevex.pepupsales.ui.DistributorLogin;
import com.fennevex.pepupsales.ui.FileCategory;
import com.fennevex.pepupsales.ui.RecentNewRetDashboard;
import com.fennevex.pepupsales.ui.RouteActivity;
import com.fennevex.pepupsales.ui.RouteRetailer;
import com.fennevex.pepupsales.ui.TargetsIncentivesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardTilesTest extends AppTest {

	@Test
	public void tilesOpenTheirScreensOnceTheirChecksPass() throws Exception {
		locationAndAutoTimeOn();
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		// The preference is set before the loop and is empty afterwards, which shows that one of
		// the tiles opened here clears it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alwnclastUpdateddate", "2026-01-01").commit();
		Class<?>[] screens = { RouteActivity.class, RecentNewRetDashboard.class, RouteRetailer.class,
				AllowanceDetail.class, FileCategory.class, DistributorLogin.class };
		String[] tiles = { "1", "2", "3", "8", "9", "10" };
		for (int i = 0; i < tiles.length; i++) {
			tap(dashboard, tiles[i]);
			Intent opened = nextStarted(dashboard);
			assertStarted(screens[i], opened);
			// Tile 3 opens RouteRetailer with the route-order type extra set to "2".
			if (tiles[i].equals("3")) {
				assertEquals("2", opened.getStringExtra(RouteRetailer.TYPE_ROUTE_ORDER_OR_ADHOC_ORDER_OR_ADD_NEW_RETAILER_ORDER));
			}
		}
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("alwnclastUpdateddate", null));
	}

	@Test
	public void tilesTellWhichCheckFailed() throws Exception {
		locationAndAutoTimeOn();
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();

		// Each check is broken on its own. Automatic time off gives the network-time message; it
		// is turned back on so later taps pass that check.
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		tap(dashboard, "1");
		waitForAlert();
		assertEquals("Please Enable Network Provided Time", alertMessage());
		pressOk();
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);

		// An old last-complete sync date makes the route tile show the not-synced toast and run a
		// sync, which then succeeds.
		app.setLastCompleteSyncingDate("2000-01-01");
		tap(dashboard, "1");
		assertEquals("Your Data Not Sync Properly. Please Wait....", ShadowToast.getTextOfLatestToast());
		assertEquals("Syncing Successful", waitForAlert());
		pressOk();

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off, tile 2 shows the location-disabled alert.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tap(dashboard, "2");
		waitForAlert();
		assertTrue(alertMessage().startsWith("Your location services seems to be disabled."));

		// Offline, tile 8 opens ErrorScreen titled "Unable to Connect to Server" instead of its
		// screen.
		offline();
		tap(dashboard, "8");
		Intent error = nextStarted(dashboard);
		assertStarted(ErrorScreen.class, error);
		assertEquals("Unable to Connect to Server", error.getStringExtra("title"));
	}

	@Test
	public void deviationsAndTargetsAreDownloadedAndListedOnlineAndOffline() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		tap(dashboard, "6");
		Intent opened = nextStarted(dashboard);
		assertStarted(DisciplineDeviationsListActivity.class, opened);
		ListActivity list = Robolectric.buildActivity(DisciplineDeviationsListActivity.class, opened).setup().get();
		// The server's data yields two deviations, and the first mentions attendance marked after
		// 10:00.
		assertEquals(2, list.getListAdapter().getCount());
		assertTrue(list.getListAdapter().getItem(0).toString().contains("Attendance marked after 10:00"));

		tap(dashboard, "7");
		opened = nextStarted(dashboard);
		assertStarted(TargetsIncentivesActivity.class, opened);

		// Tile 7 is opened online first, then offline. The offline open still lists two targets,
		// the second showing a target of 60000.
		offline();
		tap(dashboard, "7");
		opened = nextStarted(dashboard);
		assertStarted(TargetsIncentivesActivity.class, opened);
		list = Robolectric.buildActivity(TargetsIncentivesActivity.class, opened).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		assertTrue(list.getListAdapter().getItem(1).toString().contains("target: 60000"));
	}
}
