/*
 * Visits the app screen by screen, as a user would. Each pass builds the current activity with
 * Robolectric, prints it, signs in on Login when a user property is set, and lists the tiles on
 * the Dashboard. It then waits up to fifteen seconds for the activity that screen starts,
 * accepting any alert along the way. At most ten screens are visited, and the walk ends once a
 * screen starts nothing in time.
 */
package com.fennevex.pepupsales;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fennevex.pepupsales.splash.SplashActivity;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Not a test: the README's start command runs it. Starts the app at its launcher, SplashActivity,
 * on a phone with a network and location allowed, and prints each screen it reaches. Given
 * -Duser and -Dpassword it signs in on the Login screen. The stand-in server must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network so the app's online checks pass.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Granted up front so that no permission request halts the walk.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				Manifest.permission.CAMERA);
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int step = 0; step < 10 && screen != null; step++) {
			System.out.println("== Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			if (screen instanceof Login && System.getProperty("user") != null) {
				((EditText) screen.findViewById(R.id.user_id)).setText(System.getProperty("user"));
				((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
				System.out.println("   signing in as " + System.getProperty("user"));
				screen.findViewById(R.id.login).performClick();
			}
			if (screen instanceof Dashboard) {
				System.out.println("   salesman: " + ((TextView) screen.findViewById(R.id.home)).getText()
						+ ", tiles: " + AppTest.tiles((Dashboard) screen));
			}
			long end = System.currentTimeMillis() + 15000;
			// getNextStartedActivity removes the intent it returns, so an intent without a
			// component, for example an implicit one for another app, is printed and dropped while
			// the loop keeps waiting for one that names an activity.
			while (((next = shadowOf(screen).getNextStartedActivity()) == null || next.getComponent() == null)
					&& System.currentTimeMillis() < end) {
				if (next != null) {
					System.out.println("   asks another app: " + next.getAction());
				}
				// Each wait step runs the main looper, then clicks the positive button of the
				// latest showing alert and dismisses it, so a dialog cannot stall the walk or be
				// handled twice.
				shadowOf(Looper.getMainLooper()).idle();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog instanceof AlertDialog && dialog.isShowing()) {
					System.out.println("   dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " "
							+ shadowOf((AlertDialog) dialog).getMessage());
					if (((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
						((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					}
					dialog.dismiss();
				}
				Thread.sleep(50);
			}
			// The class named in the intent is built with that same intent, so its extras reach
			// the next screen.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("== No further screen.");
	}
}
