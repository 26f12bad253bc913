/*
 * Background service that, when a network is up, uploads survey data on a worker thread and then
 * makes sure location tracking is alive. onStartCommand checks connectivity and starts an
 * UploadToServer task. That task calls SyncManager.autoSyncSurvey inside a lock and opens the
 * session-expired screen for codes 1001 or 1004. In the same call, if a session id is stored,
 * isLocationServiceRunning restarts LocationTrackingService when the application flag says it
 * should be running but it is not among the running services.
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

public class Upload extends Service {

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
		// app must be set here before any start command arrives, because both the task and the
		// location check read it.
		app = (SoloApplication) getApplication();
		db=app.getDbManager();
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null) { Log.i(TAG, "onStartCommand Called Connected Network: " + intent.getStringExtra("NETWORK")); } 
		// With no network, nothing is uploaded and the location check is skipped as well.
		if (IsInternetAvailable(getApplicationContext()))
		{
			// From Honeycomb on, execute() uses a serial executor shared by all tasks; the thread
			// pool lets this upload run beside them, while the lock in doInBackground keeps two
			// uploads from syncing at once.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			{    
				new UploadToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
			} 
			else 
			{ 
				new UploadToServer().execute();  
			}

			try
			{
				// Only a non-empty session id gets the location check; any exception from it is
				// logged so the start command still returns normally.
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
	 * The answer is also kept in connected, so if the system call throws, the last stored value is
	 * returned, which is false until a check has succeeded.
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
	 * Returns true as soon as a running service's class name equals
	 * Dashboard.LOCATION_SERVICE_CLASS_NAME. Otherwise it cancels the app's timer task and
	 * restarts LocationTrackingService when the application flag says tracking was started, then
	 * returns false either way.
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
		if(app.isLocationServiceStart()){
			try {
				if(app.getTimerTask()!=null){
					app.getTimerTask().cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startService(new Intent(Upload.this, LocationTrackingService.class));
			app.setLocationServiceStart(true);
			Log.i( "SERVICE AGAIN RUNNING", "Upload");

		}
		return false;
	}

	public class UploadToServer extends AsyncTask<String, Void, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();	
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			// Trace: when not logged in, result stays 0, so no sync runs and no error screen
			// follows. When logged in with an empty session id, the result is 1001.
			int result=0;
			try 
			{
				Log.i(TAG, "Uploading Started");
				synchronized (uploadLock) 
				{
					Log.i(TAG, "Uploading Inside synchronized block");
					try 
					{
						SyncManager syncManager = SyncManager.getInstance();

						if(app.isSalesmanLoggedIn())
							if(!app.getSessionId().equals("")){

								result=syncManager.autoSyncSurvey();	

							}else{
								result=1001;
							}

						// These are the two codes onPostExecute turns into the session-expired
						// screen; returning inside the synchronized block still releases the lock.
						if(result==1004||result==1001){
							return result;
						}

						Log.i(TAG, "autoSyncSurvey end");

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Log.printStackTrack(e);
					}	
					Log.i(TAG, "Exiting Uploading synchronized block");
				}
				Log.i(TAG, "Uploading End");
			}
			catch(Exception e) 
			{
				Log.i(TAG, "Exception in upload");
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{					
			if (result != null) {
				// Any other value, such as 0, ends the task without showing anything.
				if (result == 1004 || result == 1001) {

					Intent intentError = new Intent(Upload.this,
							ErrorScreen.class);
					intentError.putExtra("title", "Error");
					intentError.putExtra("description",
							"Your session has been expired.");
					intentError.putExtra("savedCode", "103");
					intentError.putExtra("errorButtonText",
							"Login Again");
					// A Service has no task of its own, so starting an activity from it requires
					// FLAG_ACTIVITY_NEW_TASK.
					intentError.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentError);
				}}
		}
	}

	private String uploadLock = "";
}
