/*
 * Background service that, when a network is up, uploads stored location-tracking data on a worker
 * thread and checks that location tracking is still running. onStartCommand tests connectivity
 * with IsInternetAvailable, then starts an UploadLocationTrackingToServer task. That task calls
 * SyncManager.uploadLocationTrackDataToServer under a lock, and its onPostExecute shows the
 * session-expired screen for codes 1001 or 1004. If a session id is stored,
 * isLocationServiceRunning scans running services and restarts LocationTrackingService when the
 * application flag marks it as started.
 */
package com.fennevex.pepupsales.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.network.SyncManager;
import com.fennevex.pepupsales.ui.Dashboard;

public class WithoutProgressDataUpload extends Service {

	private static final String TAG = "Upload";
	SoloApplication app;
	boolean connected = false;
	DBManager db;
	ConnectivityManager connectivityManager;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// The task and the location check both read app, so it has to be assigned here before
		// onStartCommand can run.
		app = (SoloApplication) getApplication();
		db=app.getDbManager();
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null) { Log.i(TAG, "onStartCommand Called Connected Network: " + intent.getStringExtra("NETWORK")); } 
		// Offline starts skip both the upload and the location check.
		if (IsInternetAvailable(getApplicationContext()))
		{
			// On Honeycomb and later, execute() would queue behind every other task on the shared
			// serial executor; the thread pool avoids that, and the synchronized block below still
			// keeps uploads from overlapping.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			{    
				new UploadLocationTrackingToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
			} 
			else 
			{ 
				new UploadLocationTrackingToServer().execute();  
			}

			try
			{
				// The location check runs only when the session id is non-empty; exceptions are
				// logged and swallowed so the start command still completes.
				if(!app.getSessionId().equals(""))
				{

					isLocationServiceRunning();

				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.printStackTrack(e);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The result is kept in connected; when getSystemService or getActiveNetworkInfo throws, the
	 * previous result is returned instead, false if none has succeeded yet.
	 */
	public boolean IsInternetAvailable(Context currentcontext)
	{
		try 
		{
			connectivityManager = (ConnectivityManager) currentcontext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();

			return connected;
		} catch (Exception e) {
			Log.d("connectivity", e.toString());
		}
		return connected;
	}

	public void clearSharedPreferences() 
	{
		app.setSalesmanName("");
		app.setSessionId("");
		app.setRetailerId("");	
		app.setMorningAttendance("");
		app.setEveningAttendance("");
		app.setSalesmanLoggedIn(false);
	}

	/**
	 * Finds the tracker by matching each running service's class name against
	 * Dashboard.LOCATION_SERVICE_CLASS_NAME and returns true on the first match.
	 */
	private boolean isLocationServiceRunning() {
		ActivityManager manager = (ActivityManager) 
				getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : 
			manager.getRunningServices(Integer.MAX_VALUE)) { 
			android.util.Log.i("My service="+Dashboard.LOCATION_SERVICE_CLASS_NAME, ""+service.service.getClassName());
			if (Dashboard.LOCATION_SERVICE_CLASS_NAME.equals(service.service.getClassName())) { 
				Log.i( "SERVICE RUNNING", "Location Tracker SERVICE");
				return true; 
			} 
		}
		// Not running, but the application flag says it was started: cancel the app's timer task,
		// then start LocationTrackingService again and keep the flag set; the method still returns
		// false.
		if(app.isLocationServiceStart()){
			try {
				if(app.getTimerTask()!=null){
					app.getTimerTask().cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startService(new Intent(WithoutProgressDataUpload.this, LocationTrackingService.class));
			app.setLocationServiceStart(true);
			Log.i( "SERVICE AGAIN RUNNING", "Upload");

		}
		return false;
	}

	public class UploadLocationTrackingToServer extends AsyncTask<String, Void, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();	
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			// Trace: a logged-out salesman leaves result at 0, so nothing uploads and 0 is
			// returned; a logged-in salesman with an empty session id gets 1001.
			int result=0;
			try 
			{
				Log.i(TAG, "UploadLocationTrackingToServer Started");
				synchronized (uploadLock) 
				{
					Log.i(TAG, "UploadLocationTrackingToServer  block");
					try 
					{
						SyncManager syncManager = SyncManager.getInstance();

						if(app.isSalesmanLoggedIn())
							if(!app.getSessionId().equals(""))
							{
								result=syncManager.uploadLocationTrackDataToServer();	
							}
							else
							{
								result=1001;
							}

						// The same two codes drive the error screen in onPostExecute; leaving the
						// synchronized block by return releases the lock.
						if(result==1004||result==1001){
							return result;
						}

						Log.i(TAG, "UploadLocationTrackingToServer end");

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Log.printStackTrack(e);
					}	
					Log.i(TAG, "Exiting UploadLocationTrackingToServer synchronized block");
				}
				Log.i(TAG, "UploadLocationTrackingToServer End");
			}
			catch(Exception e) 
			{
				Log.i(TAG, "Exception in UploadLocationTrackingToServer");
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{					
			if (result != null) {
				// Other values, including 0, finish silently.
				if (result == 1004 || result == 1001) {

					Intent intentError = new Intent(WithoutProgressDataUpload.this,
							ErrorScreen.class);
					intentError.putExtra("title", "Error");
					intentError.putExtra("description",
							"Your session has been expired.");
					intentError.putExtra("savedCode", "103");
					intentError.putExtra("errorButtonText",
							"Login Again");
					// Needed because the activity is started from a Service context rather than
					// from an Activity.
					intentError.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentError);
				}}
		}
	}

	/**
	 * Monitor object that the synchronized block in doInBackground locks on.
	 */
	private String uploadLock = "";
}
