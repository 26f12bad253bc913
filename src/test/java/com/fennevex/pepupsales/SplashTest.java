/*
 * Robolectric tests of the launcher screen's choice. With no session id it shows a dialog whose
 * positive button leads to Login; with a stored id it starts the Dashboard without any dialog.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fennevex.pepupsales.splash.SplashActivity;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void withoutSessionTheDisclosureLeadsToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is run so that anything the click posted has happened before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAStoredSessionItOpensTheDashboard() {
		((SoloApplication) RuntimeEnvironment.getApplication()).setSessionId("stored-session");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(Dashboard.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
