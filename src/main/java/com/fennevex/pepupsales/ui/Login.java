/*
 * Authenticates a salesman against the server and, on success, stores the session in the
 * application object and opens the dashboard. login() checks that both fields are filled, then
 * runs LoginTask. On a background thread, LoginTask checks connectivity, sends the credentials
 * with the device id read in onResume, and parses the reply with LoginHandler. On the first
 * successful login it also fetches the feature list into the local view configuration table.
 * onPostExecute then acts on the parsed status: code 0 leads to the dashboard and any other code
 * to an error screen, while onResume separately starts location lookup and asks for location
 * permission.
 */
package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.XMLparsers.FeaturesParser;
import com.fennevex.pepupsales.XMLparsers.LoginHandler;
import com.fennevex.pepupsales.XMLparsers.FennevexServerTestHandler;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.LoginBean;
import com.fennevex.pepupsales.dao.ResponseStatus;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.network.Connection;
import com.fennevex.pepupsales.network.SyncManager;
import com.fennevex.pepupsales.utility.ErrorCode;
import com.fennevex.pepupsales.utility.MyLocationAppMain;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Login extends Activity {

	Button login;
	EditText userId, password;
	ConnectivityManager connectivityManager;
	boolean connected = false;
	String returnXML = null;
	/**
	 * Static and reset on every login() call; a value of 1 means a field was blank and the task is
	 * not started.
	 */
	private static int flag;
	LoginHandler mLoginHandler;
	DBManager db;
	Connection con;
	SoloApplication app;
	FennevexServerTestHandler mFennevexServerResponse;
	ProgressDialog pd;
	TelephonyManager telephonyManager;
	boolean checkProviderMain;
	private static final int PERMISSION_REQUEST_CODE = 100;
	/**
	 * Read from the secure ANDROID_ID setting in onResume and sent with the login request; it
	 * stays null if that read throws.
	 */
	private String deviceId;

	MyLocationAppMain myLocationMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			this.setContentView(R.layout.activity_login);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			this.setContentView(R.layout.activity_login);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			this.setContentView(R.layout.activity_login);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			this.setContentView(R.layout.activity_login);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		super.onCreate(savedInstanceState);
		login = (Button) findViewById(R.id.login);
		userId = (EditText) findViewById(R.id.user_id);
		password = (EditText) findViewById(R.id.password);
		password.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down of Enter or the D-pad centre submits, and returning true
				// consumes it so the password field does not also handle it.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					login();
					return true;
				}
				return false;
			}
		});
		app = (SoloApplication) getApplication();
		con = new Connection(app);
		db = app.getDbManager();

		// Location and distance tracking are stopped whenever the login screen is created; nothing
		// in this class starts them again.
		app.stopLocationTrackingService();
		app.stopDistanceTrackingService();
		login.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});
		RelativeLayout login_screen_layout = (RelativeLayout) findViewById(R.id.rel_login_screen);
		login_screen_layout.setBackgroundColor(getResources().getColor(
				R.color.bg_color));
	}

	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				userId.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(
				password.getWindowToken(), 0);
	}

	void login() {
		flag = 0;
		// The user id is checked first, so with both fields empty only the user id field shows the
		// error.
		if (userId.getText().length() == 0) {
			userId.setError(getErrorString("Required fields can not be left blank"));
			flag = 1;
		} else if (password.getText().length() == 0) {
			password.setError(getErrorString("Required fields can not be left blank"));
			flag = 1;
		}
		if (flag == 0) {
			hideSoftKeyboard();
			new LoginTask().execute();
		}
	}

	/**
	 * Covers the whole message, from 0 to error.length(), with a black foreground span so the
	 * error popup text renders black.
	 */
	SpannableStringBuilder getErrorString(String error) {
		ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);
		SpannableStringBuilder ssbBuilder = new SpannableStringBuilder(error);
		ssbBuilder.setSpan(fcsBlack, 0, error.length(), 0);
		return ssbBuilder;
	}

	public boolean IsInternetAvailable(Context context) {
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A network counts as up when it exists, is available, and is connected or still
			// connecting. If the lookup throws, the method returns the connected field unchanged,
			// which holds the previous call's result (false at first).
			connected = activeNetworkInfo != null
					&& activeNetworkInfo.isAvailable()
					&& activeNetworkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			Log.d("connectivity", e.toString());
		}
		return connected;
	}

	class LoginTask extends AsyncTask<Void, Void, ResponseStatus> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// This dialog belongs to the task, not to the activity's pd field; back and outside
			// touches cannot dismiss it, so it stays until onPostExecute.
			pd = new ProgressDialog(Login.this);
			pd.setTitle("Connecting to Server");
			pd.setMessage("Please wait....Authenticating");
			pd.show();
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected ResponseStatus doInBackground(Void... arg0) {
			try {
				// Without a network no request is made: an error screen is started and the method
				// falls through to return null.
				if (IsInternetAvailable(Login.this)) {
					String loginXML = con.getLoginXML(userId.getText()
							.toString(), password.getText().toString(),deviceId);
					SAXParserFactory parserFactory = SAXParserFactory
							.newInstance();
					SAXParser parser = parserFactory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					mLoginHandler = new LoginHandler();
					xmlReader.setContentHandler(mLoginHandler);
					xmlReader.parse(new InputSource(new StringReader(loginXML)));
					ResponseStatus status = mLoginHandler.getStatus();
					// Getting the feature list the first time after login
					try {
						// The feature list is fetched only after a status 0 login and only while
						// the application reports it unsynced; the salesman id and session id from
						// the login reply are passed to the request.
						if (!app.isFeatureAlreadySync() && status != null
								&& status.getStatusCode() == 0) {
							String featureListXML = con
									.getFeatureListXML(mLoginHandler
											.getLoginList().getSalesmanId(),
											mLoginHandler.getLoginList()
													.getSessionId());
							SAXParserFactory featureParserFactory = SAXParserFactory
									.newInstance();
							SAXParser featureParser = featureParserFactory
									.newSAXParser();
							XMLReader featureReader = featureParser
									.getXMLReader();
							FeaturesParser featureListHandler = new FeaturesParser();
							featureReader
									.setContentHandler(featureListHandler);
							featureReader.parse(new InputSource(
									new StringReader(featureListXML)));

							ResponseStatus featureListStatus = featureListHandler
									.getStatus();

							// The synced flag is set only after a status 0 reply has been stored,
							// so a failed feature fetch is tried again on the next login. Any
							// exception in this block is caught here and never turns a successful
							// login into a failure.
							if (featureListStatus != null
									&& featureListStatus.getStatusCode() == 0) {
								app.getDbManager()
										.insertIntoViewConfigurationTable(
												featureListHandler
														.getFeatureList());
								app.setFeatureListSynced(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The login status is returned even when the feature fetch failed.
					return status;
				} else {
					Intent intentError = new Intent(Login.this,
							ErrorScreen.class);
					intentError.putExtra("title", "");
					intentError.putExtra("description",
							"Looks like your internet connection is not working.");
					intentError.putExtra("savedCode", "");
					startActivity(intentError);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
				Intent intentError = new Intent(Login.this, ErrorScreen.class);
				intentError.putExtra("title", "");
				intentError.putExtra("description",
						"Looks like your internet connection is not working.");
				intentError.putExtra("savedCode", "");
				startActivity(intentError);

			} catch (IOException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
				Intent intentError = new Intent(Login.this, ErrorScreen.class);
				intentError.putExtra("title", "");
				intentError.putExtra("description",
						"Looks like your internet connection is not working.");
				intentError.putExtra("savedCode", "");
				startActivity(intentError);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (SAXException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (Exception e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResponseStatus result) {
			if (pd != null && pd.isShowing())
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Log.printStackTrack(e);
				}
			// A null result comes from a failure path in doInBackground, where network and I/O
			// failures have already opened an error screen; this block opens one only for a
			// non-zero status code.
			if (result != null && result.getStatusCode() == 0) {
				LoginBean loginBean = mLoginHandler.getLoginList();
				// Session details are copied into the application object before SyncManager is
				// initialized with it and the salesman is marked logged in.
				app.setSalesmanId(loginBean.getSalesmanId());
				app.setSalesmanName(loginBean.getSalesmanName());
				app.setSalesmanPhoneNumber(loginBean.getSalesmanPhoneNumber());
				app.setSessionId(loginBean.getSessionId());

				app.setDeviceId(deviceId);
				SyncManager.getInstance().initialize(
						(SoloApplication) Login.this.getApplication());
				app.setSalesmanLoggedIn(true);
				Intent goToDashboard = new Intent(Login.this, Dashboard.class);
				startActivity(goToDashboard);
				// Finishing removes the login screen from the back stack, so pressing back on the
				// dashboard does not return here.
				finish();
			} else {
				if (result != null) {
					// ErrorCode turns the numeric status into the message shown under the
					// "Authentication Failed" title.
					String error = new ErrorCode().getErrorString(result
							.getStatusCode());
					Intent intentError = new Intent(Login.this,
							ErrorScreen.class);
					intentError.putExtra("title", "Authentication Failed");
					intentError.putExtra("description", error);
					intentError.putExtra("savedCode", "");
					startActivity(intentError);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationMain = new MyLocationAppMain();
		checkProviderMain = myLocationMain.startFindingLocation(this);
		checkProviderMain = true;
		if (!checkProviderMain) {
			try {
				dialogNoProvider();
			} catch (Exception e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			}
		} else {
			runtimePermission();
		}

		try {
			// Read on every resume, so the id is in place before the user can submit the form.
			this.deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers the location source settings. Choosing No closes the dialog and calls onResume again,
	 * which repeats the location lookup, the permission check and the device id read.
	 */
	private void dialogNoProvider() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		dialogBuilder
				.setMessage(
						"Your location services seems to be disabled.\nFor better location accuracy, please enable all the options of the location services.\nDo you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						final Intent i = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(i);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						onResume();
					}
				});
		dialogBuilder.create().show();
	}

	private void runtimePermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// API level Q and above ask for coarse location, and P and below ask for fine location. In
		// every branch the request is made only when coarse location is not yet granted, because
		// permissionCheck always tests the coarse permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
								PERMISSION_REQUEST_CODE);
			}
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
								PERMISSION_REQUEST_CODE);
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
								PERMISSION_REQUEST_CODE);
			}
		}
	}

	private void getDeviceID(String deviceIds2) {
		if (deviceIds2 == null) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				String ril = (String) get.invoke(c, "ro.gsm.imei");
				if (ril == null) {
					WifiManager wm = (WifiManager) getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					ril = wm.getConnectionInfo().getMacAddress();

				}
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.printStackTrack(e);
			}
		}
	}
}
