/*
 * Signs in, then selects dashboard options-menu items through AppTest.menu and checks their
 * effects. The items covered toggle the log file, send the log as an attachment, total today's
 * orders, and copy the database to external storage. Results are read from shared preferences,
 * files under external storage, the started intents, and the report dialog's view.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.utility.Utility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashboardMenuTest extends AppTest {

	@Test
	public void theLogItemTogglesWritingToTheLogFile() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		File logFile = new File(Environment.getExternalStorageDirectory(), Log.FILENAME);

		// Each selection flips the EnableDisableLog2 preference between "Log Disabled" and "Log
		// Enabled". The file must already exist, since it is read right after the disabled write.
		menu(dashboard, R.id.dashbard_menu_log);
		assertEquals("Log Disabled", PreferenceManager.getDefaultSharedPreferences(app).getString("EnableDisableLog2", ""));
		Log.i("MenuTest", "written while disabled");
		assertFalse(new String(Files.readAllBytes(logFile.toPath())).contains("written while disabled"));

		menu(dashboard, R.id.dashbard_menu_log);
		assertEquals("Log Enabled", PreferenceManager.getDefaultSharedPreferences(app).getString("EnableDisableLog2", ""));
		Log.i("MenuTest", "written while enabled");
		assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("written while enabled"));
	}

	@Test
	public void sendErrorReportAttachesTheLogFile() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		menu(dashboard, R.id.dashbard_menu_send);
		// The report goes out as a chooser wrapping a send intent. Its stream is a content URI
		// with read permission granted, and the text it serves includes the POST login request
		// logged during sign-in.
		Intent chooser = nextStarted(dashboard);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", attachment.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(new String(app.getContentResolver().openInputStream(attachment).readAllBytes()).contains("POST login"));
	}

	@Test
	public void todaysReportTotalsTodaysOrderHistory() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		String today = Utility.getTodayDate();
		// Only salesman 101's rows dated today count, so R4 (old date) and R5 (salesman 102) add
		// nothing. That leaves orders R1 Yes, R1 Adhoc and R3 Yes, one no-order for R2, and
		// retailers R1, R2 and R3, which gives 3. The amount is 100.50 + 50 = 150.50; the empty
		// and null amounts add nothing.
		order("101", "R1", today, "Yes", "100.50");
		order("101", "R2", today, "No", "");
		order("101", "R1", today, "Adhoc", "50");
		order("101", "R3", today, "Yes", null);
		order("101", "R4", "2000-01-01", "Yes", "999");
		order("102", "R5", today, "Yes", "999");

		menu(dashboard, R.id.dashbard_menu_today_report);
		assertEquals("Today's Activity", waitForAlert());
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		// The report dialog's custom view is a ScrollView whose first child is the TextView
		// holding the totals.
		TextView text = (TextView) ((ScrollView) shadowOf(report).getView()).getChildAt(0);
		assertEquals("Total orders = 3\nTotal no orders = 1\nTotal number of retailers = 3\nTotal invoice amount = 150.50",
				text.getText().toString());
	}

	@Test
	public void exportDbCopiesTheDatabaseToExternalStorage() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		menu(dashboard, R.id.dashbard_menu_exportDB);
		// The copy is named pepupsales.db while the app's database file is order_taking.db. Equal
		// lengths show the whole file was copied.
		File copy = new File(Environment.getExternalStorageDirectory(), "pepupsales.db");
		assertTrue(copy.exists());
		assertEquals(app.getDatabasePath("order_taking.db").length(), copy.length());
	}

	/**
	 * Writes straight into order_history, bypassing the order screens. The amount may be empty or
	 * null to test how the report totals such rows.
	 */
	private void order(String salesmanId, String retailerId, String date, String orderType, String amount) {
		ContentValues row = new ContentValues();
		row.put("salesmanId", salesmanId);
		row.put("retailerId", retailerId);
		row.put("date", date);
		row.put("orderType", orderType);
		row.put("acctotalInvoiceAmt", amount);
		app.getDbManager().getWritableDatabase().insert("order_history", null, row);
	}
}
