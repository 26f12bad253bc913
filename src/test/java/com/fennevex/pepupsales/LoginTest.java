/*
 * Robolectric tests of the sign-in flow against the app's server. Each test drives the Login,
 * Dashboard, ErrorScreen and SplashActivity screens through helpers inherited from AppTest, then
 * checks the session id that the application object keeps. A blank or wrong sign-in must leave
 * that id empty and open no dashboard. A good sign-in stores the id and fills the dashboard with
 * that salesman's tiles. Logging out, or using the session-expired screen's button, must clear the
 * id again. findButton walks a view tree so that a button without an id can still be clicked.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.Login;
import com.fennevex.pepupsales.utility.ErrorCode;

import android.view.View;
import android.view.ViewGroup;

import com.fennevex.pepupsales.XMLparsers.FennevexServerTestHandler;
import com.fennevex.pepupsales.network.Connection;
import com.fennevex.pepupsales.splash.SplashActivity;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void blankFieldsAreMarkedAndNothingIsSent() throws Exception {
		online();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText userId = (EditText) login.findViewById(R.id.user_id);
		EditText password = (EditText) login.findViewById(R.id.password);
		login.findViewById(R.id.login).performClick();
		// With both fields blank, only the user id is marked; the password is expected to carry no
		// error until the user id is filled in.
		assertEquals("Required fields can not be left blank", userId.getError().toString());
		assertNull(password.getError());

		userId.setText("ravi");
		login.findViewById(R.id.login).performClick();
		assertEquals("Required fields can not be left blank", password.getError().toString());
		// The pause gives any request started off the main thread time to show before the checks
		// that none was made: no activity started and the session id still empty.
		Thread.sleep(300);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", app.getSessionId());
	}

	@Test
	public void wrongPasswordOpensAuthenticationFailed() throws Exception {
		Intent error = login("ravi", "wrong");
		assertStarted(ErrorScreen.class, error);
		assertEquals("Authentication Failed", error.getStringExtra("title"));
		// The description must be ErrorCode's text for 1002, the same number StandInServer sends
		// as WRONG_LOGIN.
		assertEquals(new ErrorCode().getErrorString(1002), error.getStringExtra("description"));
		assertEquals("", app.getSessionId());
	}

	@Test
	public void loginStoresTheSessionAndShowsTheSalesmansTiles() throws Exception {
		assertStarted(Dashboard.class, login("ravi", "ravi123"));
		assertFalse(app.getSessionId().isEmpty());
		assertTrue(app.isSalesmanLoggedIn());
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		assertEquals("Ravi Kumar", ((Button) dashboard.findViewById(R.id.home)).getText().toString());
		// List equality makes both the tile ids and their order part of the check.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "49"), tiles(dashboard));
	}

	@Test
	public void anotherSalesmanOnAFreshInstallGetsHisOwnTiles() throws Exception {
		Dashboard dashboard = openDashboard("meena", "meena123");
		// A different account gets a different, shorter tile list, so the tiles follow the
		// signed-in salesman.
		assertEquals(Arrays.asList("4", "5", "6"), tiles(dashboard));
	}

	@Test
	public void logoutClosesTheSessionAndReturnsToLogin() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		// Clears the dialog shown after the dashboard opens, so the next alert awaited is the
		// logout confirmation.
		pressOk();
		// Kept so the old id can be tried against the server once logout is done.
		String oldSession = app.getSessionId();
		dashboard.findViewById(R.id.logout).performClick();
		assertEquals("Confirm...", waitForAlert());
		pressOk();
		Intent next = nextStarted(dashboard);
		assertStarted(Login.class, next);
		assertEquals("", app.getSessionId());
		// Logout must also empty the pending daily-sync tasks and remove the stored date of the
		// daily-sync checkpoint.
		assertTrue(app.getDbManager().getPendingTaskofDailySync().isEmpty());
		assertNull(app.getDbManager().getDateOfSync("checkpoint_daily_sync"));

		// With the old id put back in the app, a features request made with it must answer 1001,
		// StandInServer's UNKNOWN_SESSION code, which shows that the server dropped the session
		// itself.
		app.setSessionId(oldSession);
		FennevexServerTestHandler answer = new FennevexServerTestHandler();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(answer);
		// The reply comes straight from Connection and is read by the app's own SAX handler, with
		// no screen involved.
		reader.parse(new InputSource(new StringReader(new Connection(app).getFeatureListXML("101", oldSession))));
		assertEquals(1001, answer.getStatus().getStatusCode());
	}

	@Test
	public void loginAgainOnTheSessionExpiredScreenEndsOnLogin() throws Exception {
		openDashboard("ravi", "ravi123");
		// Builds by hand the intent for the session-expired screen, including the button text that
		// the test then clicks.
		Intent expired = new Intent(app, ErrorScreen.class).putExtra("title", "Error")
				.putExtra("description", "Your session has been expired.").putExtra("savedCode", "102")
				.putExtra("errorButtonText", "Login Again");
		ErrorScreen screen = Robolectric.buildActivity(ErrorScreen.class, expired).setup().get();
		Button button = findButton((ViewGroup) screen.findViewById(android.R.id.content));
		assertEquals("Login Again", button.getText().toString());
		button.performClick();
		// The click must clear the session before the next screen is opened.
		assertEquals("", app.getSessionId());

		// Robolectric only records started activities, so each hop is built here: Dashboard, with
		// no session, starts SplashActivity, which starts Login once its dialog is accepted.
		Intent dashboardIntent = nextStarted(screen);
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, dashboardIntent).setup().get();
		Intent splashIntent = nextStarted(dashboard);
		assertStarted(SplashActivity.class, splashIntent);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		pressOk();
		assertStarted(Login.class, nextStarted(splash));
	}

	/**
	 * Depth-first search for the first Button in the tree, or null if there is none; a child group
	 * that holds a button is searched twice, once to test and once to return.
	 */
	private static Button findButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) {
				return findButton((ViewGroup) child);
			}
		}
		return null;
	}
}
