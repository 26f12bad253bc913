package com.fennevex.pepupsales.network;

import android.os.Handler;
import android.os.Looper;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.log.Log;

/**
 * The old sync screen's sync: runs three steps through SyncManager in the background (the daily
 * sync's pending tasks, then the disciplinary deviations, then the messages) and reports each
 * finished step's number on the main thread.
 */
public class SyncManager_old {

	public interface ProgressCallback {
		void onTaskCompleted(int taskCompletionValue);
	}

	private static SyncManager_old instance;
	private SoloApplication app;
	private volatile ProgressCallback progressCallback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized SyncManager_old getInstance() {
		if (instance == null) {
			instance = new SyncManager_old();
		}
		return instance;
	}

	public void initialize(SoloApplication application) {
		app = application;
	}

	public void setProgressCallback(ProgressCallback callback) {
		progressCallback = callback;
	}

	public void startSyncing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncManager syncManager = SyncManager.getInstance();
				syncManager.initialize(app);
				try {
					syncManager.dailySync(1, null);
					reportStep(1);
					syncManager.syncTroubleTickets();
					reportStep(2);
					syncManager.syncGcmMessages();
					reportStep(3);
				} catch (Exception e) {
					Log.printStackTrack(e);
				}
			}
		}).start();
	}

	private void reportStep(final int step) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressCallback != null) {
					progressCallback.onTaskCompleted(step);
				}
			}
		});
	}
}
