/*
 * Robolectric tests of the messages feature. Dashboard tile 4 opens GcmMessagesListActivity, which
 * lists the salesman's messages, and the same two messages are shown again when offline. A details
 * screen, reached from the attendance screen, shows one message in full. The tests check that the
 * gcm_message rows of one salesman never show for another. They also check that the download
 * releases its wake lock, and that a list closed while still loading opens no new dialog
 * afterwards.
 */
package com.fennevex.pepupsales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevex.pepupsales.ui.Attendance;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.GcmMessageDetailsActivity;
import com.fennevex.pepupsales.ui.GcmMessagesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class MessagesTest extends AppTest {

	@Test
	public void theMessagesTileDownloadsAndListsTheSalesmansMessages() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		tap(dashboard, "4");
		Intent opened = nextStarted(dashboard);
		assertStarted(GcmMessagesListActivity.class, opened);
		// The latest wake lock Robolectric recorded must already be released once the list screen
		// has started.
		assertFalse("the sync's wake lock is let go", ShadowPowerManager.getLatestWakeLock().isHeld());
		ListView list = messages(opened);
		// Two rows, the newest first, with date, subject and message each in its own view.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("2026-12-02 15:45", ((TextView) newest.findViewById(R.id.gcm_item_date)).getText().toString());
		assertEquals("Meeting", ((TextView) newest.findViewById(R.id.gcm_item_subject)).getText().toString());
		assertEquals("Team meeting on Friday at 9.", ((TextView) newest.findViewById(R.id.gcm_item_message)).getText().toString());

		// Offline, the same two messages must still be listed, so they come from what was stored
		// on the device.
		offline();
		tap(dashboard, "4");
		assertEquals(2, messages(nextStarted(dashboard)).getAdapter().getCount());
	}

	@Test
	public void anotherSalesmansStoredMessagesNeverShow() throws Exception {
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		tap(dashboard, "4");
		nextStarted(dashboard);
		// Both messages of the first salesman are now stored locally.
		assertEquals(2, count("gcm_message"));

		dashboard = openDashboard("meena", "meena123");
		pressOk();
		// Offline, the second salesman must not get the first one's stored rows: the list reports
		// none and finishes once the alert is accepted.
		offline();
		tap(dashboard, "4");
		GcmMessagesListActivity list = Robolectric.buildActivity(GcmMessagesListActivity.class, nextStarted(dashboard))
				.setup().get();
		waitForAlert();
		assertEquals("Messages not available...", alertMessage());
		pressOk();
		assertTrue(list.isFinishing());
	}

	@Test
	public void leavingTheListWhileItStillLoadsShowsNoDialogOnTheClosedScreen() throws Exception {
		SQLiteDatabase db = app.getDbManager().getWritableDatabase();
		db.beginTransaction(); // the list's read waits until the screen is gone
		ActivityController<GcmMessagesListActivity> list = Robolectric.buildActivity(GcmMessagesListActivity.class).setup();
		// The progress dialog is cancelled and back is pressed, so the screen is destroyed before
		// its data arrives.
		ShadowDialog.getLatestDialog().cancel();
		list.get().onBackPressed();
		list.pause().stop().destroy();
		// Ending the transaction lets the blocked load finish. Once it has run and the main looper
		// is idle, the progress dialog must still be the latest dialog, so no alert was opened on
		// the closed screen.
		db.endTransaction();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void theDetailsScreenShowsTheLatestMessage() throws Exception {
		locationAndAutoTimeOn();
		Dashboard dashboard = openDashboard("ravi", "ravi123");
		pressOk();
		tap(dashboard, "4");
		nextStarted(dashboard);
		// After the messages are downloaded, tile 5 opens the attendance screen, and its
		// sample-bag photo button must start the details screen.
		tap(dashboard, "5");
		Attendance attendance = Robolectric.buildActivity(Attendance.class, nextStarted(dashboard)).setup().get();
		attendance.findViewById(R.id.take_photo_of_sample_bag).performClick();
		Intent details = nextStarted(attendance);
		assertStarted(GcmMessageDetailsActivity.class, details);
		GcmMessageDetailsActivity screen = Robolectric.buildActivity(GcmMessageDetailsActivity.class, details).setup().get();
		// The text is the first child of the content view. Date and time are on separate lines,
		// and the reply follows the message after a blank line.
		String shown = ((TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
		assertEquals("Date: 2026-12-02\nTime: 15:45\nSubject: Meeting\n\nTeam meeting on Friday at 9.\n\nReply: Will attend",
				shown);
	}

	/**
	 * Opens the list from the given intent and waits until an adapter is set, since it is not
	 * there right after setup.
	 */
	private ListView messages(Intent opened) throws Exception {
		final GcmMessagesListActivity screen = Robolectric.buildActivity(GcmMessagesListActivity.class, opened).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.gcm_messages_listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}
}
