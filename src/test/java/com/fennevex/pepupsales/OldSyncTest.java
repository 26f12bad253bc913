/*
 * After a sign-in, MainActivity's progress dialog must have a maximum of 3 and reach 3. By then
 * the retailer, discipline_deviation and gcm_message tables must hold 3, 2 and 2 rows.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;

import com.fennevex.pepupsales.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OldSyncTest extends AppTest {

	@Test
	public void theOldSyncScreenFillsItsBarAsEachStepLands() throws Exception {
		login("ravi", "ravi123");
		Robolectric.buildActivity(MainActivity.class).setup();
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, progress.getMax());
		waitFor(() -> progress.getProgress() == 3);
		assertEquals(3, count("retailer"));
		assertEquals(2, count("discipline_deviation"));
		assertEquals(2, count("gcm_message"));
	}
}
