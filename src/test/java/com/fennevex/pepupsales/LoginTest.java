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

import java.util.Arrays;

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
		assertEquals("Required fields can not be left blank", userId.getError().toString());
		assertNull(password.getError());

		userId.setText("ravi");
		login.findViewById(R.id.login).performClick();
		assertEquals("Required fields can not be left blank", password.getError().toString());
		Thread.sleep(300);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", app.getSessionId());
	}

	@Test
	public void wrongPasswordOpensAuthenticationFailed() throws Exception {
		Intent error = login("ravi", "wrong");
		assertStarted(ErrorScreen.class, error);
		assertEquals("Authentication Failed", error.getStringExtra("title"));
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
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "49"), tiles(dashboard));
	}
}
