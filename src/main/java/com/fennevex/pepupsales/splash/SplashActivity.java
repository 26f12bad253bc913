/*
 * Launch screen that sends the user to Dashboard when a session id is stored and to Login
 * otherwise. On Android 11 and later with no session, onResume first shows a non-cancelable
 * location disclosure whose Next button reruns onResume. The routing pass registers a broadcast
 * receiver and, when online with no saved registration id, reads or requests a GCM registration
 * before routing; onDestroy undoes both. LogoutTask logs out on a worker thread, parses the XML
 * status with SAX, and on success clears local session state and opens Login.
 */
package com.fennevex.pepupsales.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.fennevex.pepupsales.ConnectionDetector;
import com.fennevex.pepupsales.WakeLocker;
import com.fennevex.pepupsales.XMLparsers.LogoutHandler;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.ResponseStatus;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.network.Connection;
import com.fennevex.pepupsales.ui.Dashboard;
import com.fennevex.pepupsales.ui.Login;
import com.fennevex.pepupsales.utility.ErrorCode;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SplashActivity extends Activity {
	
	SoloApplication app;
	ConnectionDetector cd;
	ConnectivityManager connectivityManager;
	boolean connected = false;
	/**
	 * True for a new instance; onResume or the dialog's Next button sets it false, and nothing
	 * sets it back.
	 */
	Boolean showLocationDisclosure=true;
	
    /**
     * Reads the message extra from the broadcast, then acquires and releases the wake lock in
     * turn; it is registered for the DISPLAY_MESSAGE action in onResume and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
            WakeLocker.acquire(getApplicationContext());

            WakeLocker.release();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		// Large screens are locked to landscape; small, normal and every other size, including
		// extra-large, get portrait.
		switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		  {
		    case Configuration.SCREENLAYOUT_SIZE_SMALL:
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		      break;
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		      break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		      break;
		    default:
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }
		super.onCreate(savedInstanceState);
		app=(SoloApplication) getApplication();
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The disclosure appears only on Android 11 and later when no session id is stored; for
		// example, Android 12 with an active session goes straight to routing.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R)
		{
			showLocationDisclosure=false;
		}
		 app=(SoloApplication) getApplication();
		 if(!app.getSessionId().equals(""))
		    {
		    	showLocationDisclosure=false;
		    }
		
		if(showLocationDisclosure)
		{
			dialogForLocationDialog();
		}
		else
		{
			cd = new ConnectionDetector(getApplicationContext());
	        // Each GCM check has its own try, so a failed device check still lets the manifest
	        // check and the routing run.
	        try 
	        {
	        	GCMRegistrar.checkDevice(this);
	        } 
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        try 
	        {
	        	GCMRegistrar.checkManifest(this);
	        } 
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Registered on every routing pass; the try in onDestroy covers the case where the
	        // dialog path never reached here.
	        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.fennevex.soloordertaking.DISPLAY_MESSAGE"));
	       
	        if(IsInternetAvailable(SplashActivity.this))
	        {
	        	// Only the online path with no saved registration id touches GCM: the id
	        	// GCMRegistrar holds is saved, and if it is empty, register is called.
	        	if(app.getRegistrationId().equals(""))
	        	{
	        		final String regId = GCMRegistrar.getRegistrationId(SplashActivity.this);
	             	app.setRegistrationId(regId);
	             	
	        		if (regId.equals("")) 
	        		{
	        			GCMRegistrar.register(SplashActivity.this, "YOUR_GCM_SENDER_ID");
	        		}
	        		if(!app.getSessionId().equals(""))
	        		{
	        			startActivity(new Intent(SplashActivity.this,Dashboard.class));
	        			// finish keeps the splash out of the back stack, so Back does not return
	        			// here; every branch below does the same.
	        			finish();
	        		}
	        		else
	        		{
	        			// Only this branch stops the location and distance tracking services
	        			// before Login; the other Login branches leave them running.
	        			app.stopLocationTrackingService();
	        			app.stopDistanceTrackingService();
	        			startActivity(new Intent(SplashActivity.this,Login.class));
	        			finish();
	        		}
	        	}
	        	else
	        	{
	        		// Trace: with a saved registration id, an empty session id goes to Login and
	        		// any other value goes to Dashboard; the offline branch below routes the same
	        		// way.
	        		if(app.getSessionId().equals(""))
	        		{
	        			startActivity(new Intent(SplashActivity.this,Login.class));
	        			finish();
	        		}
	        		else
	        		{
	        			startActivity(new Intent(SplashActivity.this,Dashboard.class));
	        			finish();
	        		}
	
	        	}
	        }
	        else
	        {
	        	if(app.getSessionId().equals(""))
	        	{
	        		startActivity(new Intent(SplashActivity.this,Login.class));
	        		finish();
	        	}
	        	else
	        	{
	        		startActivity(new Intent(SplashActivity.this,Dashboard.class));
	        		finish();
	        	}	
	            
	        }
		    
		}

	}

	private void dialogForLocationDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
		// Not cancelable, so Next is the only way past the disclosure.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("PepUpSales App collects location data to identify nearby location spots, even when the app is closed or not is use.").setPositiveButton("Next", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showLocationDisclosure=false;
				// Calls onResume directly to rerun the routing now that the disclosure is acknowledged.
				onResume();
				
			}
		});

		
				final AlertDialog dialog = alertDialogBuilder.create();

				dialog.show();
				
	}

	@Override
    protected void onDestroy() 
    {
        // Both calls share one try: if unregisterReceiver throws for a receiver that was never
        // registered, GCMRegistrar.onDestroy is skipped and only the error is logged.
        try 
        {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        }
        catch (Exception e) 
        {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
	
	/**
	 * Blanks the stored salesman, session, retailer and attendance values and marks the salesman
	 * logged out; with the session id empty, the next splash routes to Login.
	 */
	public void clearSharedPreferences() 
    {
    	app.setSalesmanName("");
		app.setSessionId("");
		app.setRetailerId("");	
		app.setMorningAttendance("");
		app.setEveningAttendance("");
		app.setSalesmanLoggedIn(false);
	}
	
	// Checks the internet connectivity
		public boolean IsInternetAvailable(Context currentcontext) {

			// If the system call throws, the last stored connected value is returned, false until
			// a check succeeds.
			try {
				connectivityManager = (ConnectivityManager) currentcontext
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();

				connected = networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnectedOrConnecting();

				return connected;
			} catch (Exception e) {
				Log.d("connectivity", e.toString());
			}
			return connected;
		}
    
    class LogoutTask extends AsyncTask<Void, Void, ResponseStatus> 
	{
		/**
		 * Created and shown in onPreExecute on the main thread, then dismissed in onPostExecute.
		 */
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			pd=new ProgressDialog(SplashActivity.this);
			pd.setTitle("");
			pd.setMessage("Please wait...");
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected ResponseStatus doInBackground(Void... params) 
		{
			// The XML from getLogoutXML is parsed by LogoutHandler, and its status becomes the
			// task result; every exception path returns null instead.
			try 
			{
				Connection connInstance=new Connection(getApplication());
				String xml=connInstance.getLogoutXML();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Keep external entities in the server response from being resolved
				try
				{
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException ignored)
				{
					// Parser does not support these features
				}
				LogoutHandler logoutHandler = new LogoutHandler();
	
				xr.setContentHandler(logoutHandler);
				xr.parse(new InputSource(new StringReader(xml)));
				return logoutHandler.getStatus();
			}
			catch (ClientProtocolException e) 
			{
				// ClientProtocolException extends IOException, so it must be caught first; both
				// show the same connection error screen, started from this worker thread.
				e.printStackTrace();
				Log.printStackTrack(e);
				Intent intentError=new Intent(SplashActivity.this,ErrorScreen.class);					
				intentError.putExtra("title","Unable to Connect to Server");
				intentError.putExtra("description", "Looks Like Your Internet Connection is not Working... Please Check");
				intentError.putExtra("savedCode", "");
				startActivity(intentError);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.printStackTrack(e);
				Intent intentError=new Intent(SplashActivity.this,ErrorScreen.class);					
				intentError.putExtra("title","Unable to Connect to Server");
				intentError.putExtra("description", "Looks Like Your Internet Connection is not Working... Please Check");
				intentError.putExtra("savedCode", "");
				startActivity(intentError);
			}
			catch (ParserConfigurationException e) 
			{
				// Parser setup and parse failures are only logged; the null result means
				// onPostExecute just closes the dialog.
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			catch (SAXException e) 
			{
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ResponseStatus result) 
		{
			// Dismiss errors are logged rather than thrown, so the result below is still handled.
			if(pd!=null&&pd.isShowing()) 
			{
				try 
				{
					pd.dismiss();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.printStackTrack(e);
				}
			}
			if (result != null) {
				// Status 0 means success: open Login, clear the daily sync checkpoint table,
				// finish, then blank the session. Any other status is turned into text by
				// ErrorCode and shown on the error screen.
				if (result.getStatusCode() == 0) 
				{
					Intent intent = new Intent(SplashActivity.this, Login.class);
					startActivity(intent);
					app.getDbManager().clearDailySyncCheckPointTable();
					finish();
					clearSharedPreferences();					
				}
				else
				{
					ErrorCode code=new ErrorCode();
					String errorMsg=code.getErrorString(result.getStatusCode());				
					Intent intentError=new Intent(SplashActivity.this,ErrorScreen.class);					
					intentError.putExtra("title","Message");
					intentError.putExtra("description", errorMsg);
					intentError.putExtra("savedCode", "");
					startActivity(intentError);
				}
			}
		}
	}
}
