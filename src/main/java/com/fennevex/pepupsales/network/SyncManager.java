package com.fennevex.pepupsales.network;

import android.app.ProgressDialog;
import android.content.ContentValues;

import com.fennevex.pepupsales.XMLparsers.DistanceAndLocationTrackFetchingDataHandler;
import com.fennevex.pepupsales.XMLparsers.FennevexServerTestHandler;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.location_tracking_supported_class.IGetDistanceAndLocationData;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.utility.Utility;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads the server's data into the database and uploads what the app recorded. Each call
 * returns the server's status code: 0 (or 1005) ok, 1001/1004 session expired, 1007 error,
 * 1009 no route today, 1015 wrong device date.
 */
public class SyncManager {

	private static final String TAG = "SyncManager";
	private static SyncManager instance;

	/** Each sync task's server action and table, by task id (DBManager.SYNC_TASKS). */
	private static final List<String> TASK_ACTIONS = Arrays.asList("", "retailers", "categories", "schemes", "tags");
	private static final List<String> TASK_TABLES = Arrays.asList("", "retailer", "category", "scheme", "tag");

	private SoloApplication app;
	private Connection con;
	private DBManager db;
	private IGetDistanceAndLocationData distanceAndLocationListener;

	public static synchronized SyncManager getInstance() {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}

	public void initialize(SoloApplication application) {
		app = application;
		con = new Connection(application);
		db = application.getDbManager();
	}

	public void setOnGetDistanceAndLocationDataRegister(IGetDistanceAndLocationData listener) {
		distanceAndLocationListener = listener;
	}

	public int dailySync(int taskId, ProgressDialog pd) throws Exception {
		return sync(taskId, pd, false);
	}

	public int mannualSync(int taskId, ProgressDialog pd) throws Exception {
		return sync(taskId, pd, true);
	}

	/**
	 * Runs the tasks from taskId on, marking each one's checkpoint complete as it ends (a manual
	 * sync marks its own checkpoints as well), then fetches the tracking settings and the latest
	 * APK's version. Stops at the first task the server refuses.
	 */
	private int sync(int taskId, ProgressDialog pd, boolean manual) throws Exception {
		String today = Utility.getTodayDate();
		for (int task = taskId; task < DBManager.SYNC_TASKS.size(); task++) {
			int status = download(TASK_ACTIONS.get(task), TASK_TABLES.get(task));
			if (status != 0 && status != 1005) {
				return status;
			}
			db.updateCheckPointofDailySync(DBManager.SYNC_TASKS.get(task), "complete", today);
			if (manual) {
				db.updateCheckPointofManualSync(DBManager.SYNC_TASKS.get(task), "complete", today);
			}
			if (pd != null) {
				pd.setProgress(task);
			}
		}
		DistanceAndLocationTrackFetchingDataHandler tracking = parse(con.getSyncXML("trackingSettings", null),
				new DistanceAndLocationTrackFetchingDataHandler());
		if (distanceAndLocationListener != null && tracking.getStatus().getStatusCode() == 0
				&& tracking.getmDistanceAndLocationTrackingList().size() == 2) {
			distanceAndLocationListener.getDistanceAndLocationData(tracking);
		}
		FennevexServerTestHandler apk = parse(con.getSyncXML("apkVersion", null), new FennevexServerTestHandler());
		if (apk.getStatus().getStatusCode() == 0 && !apk.getRows().isEmpty()) {
			String version = apk.getRows().get(0).getAsString("version");
			app.setNewVersionAvailable(!version.equals(new Utility(app).getAppVersion()));
			app.setLatestApkVersionDetailsOfDownloadingVersion(version);
			app.setLatestApkVersionDetailsOfDownloadingUrl(apk.getRows().get(0).getAsString("url"));
		}
		return 0;
	}

	public int syncTroubleTickets() throws Exception {
		return download("disciplineDeviations", "discipline_deviation");
	}

	public int syncGcmMessages() throws Exception {
		return download("messages", "gcm_message");
	}

	public int synTargetsAndIncentivesCurrentData() throws Exception {
		return download("targets", "target_incentive");
	}

	/** Uploads the attendance rows not yet sent. */
	public int autoSyncSurvey() throws Exception {
		return upload("attendance", "uploadAttendance");
	}

	/** Uploads the location and distance tracking rows not yet sent. */
	public int uploadLocationTrackDataToServer() throws Exception {
		return upload("tracking", "uploadTracking");
	}

	private int download(String action, String table) throws Exception {
		FennevexServerTestHandler answer = parse(con.getSyncXML(action, null), new FennevexServerTestHandler());
		int status = answer.getStatus().getStatusCode();
		if (status == 0) {
			db.replaceRows(table, answer.getRows());
			Log.i(TAG, action + ": " + answer.getRows().size() + " rows");
		}
		return status;
	}

	/** Sends the table's unsent rows one by one, marking each sent once the server took it. */
	private synchronized int upload(String table, String action) throws Exception {
		for (ContentValues row : db.getUnsentRows(table)) {
			int status = parse(con.getSyncXML(action, row), new FennevexServerTestHandler()).getStatus().getStatusCode();
			if (status != 0) {
				return status;
			}
			db.markSent(table, row.getAsLong("id"));
		}
		return 0;
	}

	private static <T extends FennevexServerTestHandler> T parse(String xml, T handler) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}
}
