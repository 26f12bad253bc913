/*
 * Records a salesperson's morning and evening attendance. onCreate reads today's attendance row
 * from the database to set which buttons are enabled. Each button asks for confirmation, may start
 * or stop tracking services depending on stored preferences, and then either opens CameraActivity
 * for a front-camera photo (when screen setting "24" is on) or saves at once. The photo result
 * comes back through onActivityResult, which joins the same save path, checkGpsAndSaveInLocally.
 * That method picks a location with setFinalLocationBean, writes a row, starts the Upload service
 * and shows a message; with no fix it polls on a Timer for up to five minutes.
 */
package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.AttendanceDAO;
import com.fennevex.pepupsales.dao.GcmMessageDAO;
import com.fennevex.pepupsales.dao.LocationBean;
import com.fennevex.pepupsales.dao.ResponseStatus;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.distance_tracking_time_based.DistanceTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.errorhandling.ErrorScreen;
import com.fennevex.pepupsales.location_tracking_time_based.LocationTrackingServiceStopReceiverTimeBased;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.service.LocationTrackingService;
import com.fennevex.pepupsales.service.Upload;
import com.fennevex.pepupsales.utility.MyLocation;
import com.fennevex.pepupsales.utility.MyLocationAppMain;
import com.fennevex.pepupsales.utility.ProjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Click handlers, onActivityResult and the polling TimerTask all share state through these
 * instance fields, chiefly locationBean, photoBase64 and isPhotoCheckRequired, and through the
 * SoloApplication held in app.
 */
public class Attendance extends Activity {
	private static final String TAG = "Attendance";

	/**
	 * Only IsInternetAvailable writes connectivityManager and connected. connected keeps its last
	 * value, starting at false, and that value is returned when the check throws.
	 */
	ConnectivityManager connectivityManager;
	boolean connected = false;

	AttendanceDAO mAttendanceDAO;
	Button btnMorningAttendance, btnEveningAttendance, btnTakePhotoOfSampleBag,btnAttendanceReport;
	ImageView cancel;

	MyLocation locationLocal;
	MyLocationAppMain locationMain;
	LocationBean locationBean, locationBeanLocal, locationBeanMain;

	SoloApplication app;
	ResponseStatus mStatusAttendance;

	/**
	 * These codes are passed to checkGpsAndSaveInLocally, which saves them as type "1" and "2" in
	 * insertIntoAttendanceTable.
	 */
	public static final int START_ATTENDANCE = 1;
	public static final int END_ATTENDANCE = 2;

	/**
	 * Set by FetchLatestGcmMessages on its background thread and read in its onPostExecute; null
	 * means no message was found.
	 */
	GcmMessageDAO mLatestGcmMessage = null;
	/**
	 * onCreate replaces this empty map with the flags that ProjectUtil.getScreenIds returns for
	 * screen id 10008.
	 */
	HashMap<String, Boolean> parameters = new LinkedHashMap<String, Boolean>();

	/**
	 * Set from flag "24". It decides whether a confirmed attendance first goes through
	 * CameraActivity and whether photoBase64 is stored with the row.
	 */
	private boolean isPhotoCheckRequired = false;

	/**
	 * Filled by onActivityResult from the camera's byte array and copied into the row by
	 * insertIntoAttendanceTable when a photo is required.
	 */
	String photoBase64 = null;

	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every size uses the same layout; only orientation differs. Small and normal screens are
		// locked to portrait, while large and all other sizes, including extra-large and
		// undefined, are locked to landscape.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			setContentView(R.layout.activity_attendance);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			setContentView(R.layout.activity_attendance);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			setContentView(R.layout.activity_attendance);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			setContentView(R.layout.activity_attendance);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		super.onCreate(savedInstanceState);
		app = (SoloApplication) getApplication();
		DBManager manager = app.getDbManager();

		// The returned map must contain key "24". get returns null for a missing key, and unboxing
		// that null in the if below would throw a NullPointerException.
		parameters = ProjectUtil.getScreenIds(manager.getViewConfiguration(), 10008);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (parameters.get("24")) {
			isPhotoCheckRequired = true;
		}

		cancel = (ImageView) findViewById(R.id.attendance_cancel);
		btnMorningAttendance = (Button) findViewById(R.id.attendance_morning);
		btnEveningAttendance = (Button) findViewById(R.id.attendance_evening);
		btnTakePhotoOfSampleBag = (Button) findViewById(R.id.take_photo_of_sample_bag);
		btnAttendanceReport = (Button) findViewById(R.id.attendance_report);
		
		btnTakePhotoOfSampleBag.setVisibility(View.INVISIBLE);
		btnTakePhotoOfSampleBag.setPadding(0, 0, 5, 2);

		// Both strings default to "", so a null or empty result for today leaves both buttons
		// enabled. Only the first row of today's list is read.
		String morningAttendance = "", eveningAttendance = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFormat.format(new Date());

		List<AttendanceDAO> attendance = manager.getAllAttendanceReportBYDate(date);
		if (attendance != null && attendance.size() > 0) {
			morningAttendance = attendance.get(0).getMorningAttendanceTime();
		}
		if (morningAttendance.equals("")) {
			btnMorningAttendance.setEnabled(true);
		} else {
			// Morning already recorded: unless the evening is recorded too, tracking is marked as
			// started and the service is restarted if it is not running.
			btnMorningAttendance.setEnabled(false);
			app.setLocationServiceStart(attendance.get(0).getEveningAttendanceTime().equals(""));
			isLocationServiceRunning();
		}

		if (attendance != null && attendance.size() > 0) {
			eveningAttendance = attendance.get(0).getEveningAttendanceTime();
		}
		// A recorded evening time clears the tracking flag even when the morning branch above has
		// just set it.
		if (eveningAttendance.equals("")) {
			btnEveningAttendance.setEnabled(true);
		} else {
			btnEveningAttendance.setEnabled(false);
			app.setLocationServiceStart(false);
		}

		btnAttendanceReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Attendance.this, AttendanceReportActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Before finishing, removeUpdates is called on the app-wide attendance MyLocation if there
		// is one. onBackPressed, the sample-bag button and insertIntoAttendanceTable do the same.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLocation attendanceLocation = app.getAttendanceLocation();
				if (attendanceLocation != null) {
					attendanceLocation.removeUpdates();
				}
				finish();
			}
		});

		btnMorningAttendance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String today = dateFormat.format(new Date());
				// The stored morning date uses the same "yyyy-MM-dd" form, so a match means a
				// morning attendance was already confirmed today in this app session.
				if (today.equals(app.getMorningAttendance())) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Attendance.this);
					builder1.setTitle("Message");
					builder1.setMessage("You have already sent morning attendance").setCancelable(false).setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				} else {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Attendance.this);
					builder1.setTitle("Confirm...");
					builder1.setMessage("Do you want to send morning attendance?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// All three preferences must match, ignoring case, including the
							// "Attendence" spelling. A missing preference reads as "" and fails
							// the match, so no tracking starts.
							if (mSharedPreferences.getString("isLocationTrackingEnable", "").equalsIgnoreCase("A")
									&& mSharedPreferences.getString("location_type", "").equalsIgnoreCase("L")
									&& mSharedPreferences.getString("time_or_attendance", "").equalsIgnoreCase("Attendence")) {
								app.startLocationTrackingService();
								long startTime = System.currentTimeMillis();
								// The arithmetic stays within int: 24*60*60*1000 = 86,400,000 ms.
								// Half of that is 43,200,000 ms, so the stop broadcast is set for
								// 12 hours after YES is tapped. RTC_WAKEUP uses wall-clock time
								// and wakes the device.
								long fullDay = 24 * 60 * 60 * 1000;
								long halfDay = fullDay / 2;
								long afterHalfDay = startTime + halfDay;
								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								Intent intentStopService = new Intent(Attendance.this, LocationTrackingServiceStopReceiverTimeBased.class);
								// The location and distance alarms both use request code 0. Their
								// intents name different receiver classes, so they are separate
								// PendingIntents and neither replaces the other.
								PendingIntent stopServiceintent = PendingIntent.getBroadcast(Attendance.this, 0, intentStopService, 0);
								alarmManager.set(AlarmManager.RTC_WAKEUP, afterHalfDay, stopServiceintent);
								System.out.println("Attendence location if part is called");
							} else {
								System.out.println("Attendence location else part is called");
							}

							if (mSharedPreferences.getString("isDistanceTrackingEnable", "").equalsIgnoreCase("A")
									&& mSharedPreferences.getString("distance_type", "").equalsIgnoreCase("D")
									&& mSharedPreferences.getString("attendance_or_time", "").equalsIgnoreCase("Attendence")) {

								app.startDistanceTrackingService();
								long startTime = System.currentTimeMillis();
								long fullDay = 24 * 60 * 60 * 1000;
								long halfDay = fullDay / 2;
								long afterHalfDay = startTime + halfDay;
								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								Intent intentStopService = new Intent(Attendance.this, DistanceTrackingServiceStopReceiverTimeBased.class);
								PendingIntent stopServiceintent = PendingIntent.getBroadcast(Attendance.this, 0, intentStopService, 0);
								alarmManager.set(AlarmManager.RTC_WAKEUP, afterHalfDay, stopServiceintent);
								System.out.println("Attendence distance if part is called");
							} else {
								System.out.println("Attendence distance else part is called");
							}

							// Tracking starts above before the photo is taken, so a cancelled
							// photo does not undo it. With a photo, the button state and date are
							// set only later, in onActivityResult.
							if (isPhotoCheckRequired) {
								Intent mIntent = new Intent(Attendance.this, CameraActivity.class);
								mIntent.putExtra(CameraActivity.KEY_PHOTO_RESIZED_OR_NOT, false);
								mIntent.putExtra(CameraActivity.CAMERA_FACE, CameraActivity.CAMERA_FACE_FRONT);
								startActivityForResult(mIntent, CAMERA_PIC_ATTENDANCE_MORNING);
							} else {
								btnMorningAttendance.setEnabled(false);
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String today = dateFormat.format(new Date());

								// The date is stored in app first, so a second tap today hits the
								// "already sent" dialog even while the location save is still
								// pending.
								app.setMorningAttendance(today);
								app.setLocationServiceStart(true);
								isLocationServiceRunning();
								checkGpsAndSaveInLocally(START_ATTENDANCE);
							}
						}
					});
					builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder1.show();
				}
			}
		});
		btnEveningAttendance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String today = dateFormat.format(new Date());
				// Same check as the morning button, using the evening date stored in app.
				if (today.equals(app.getEveningAttendance())) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Attendance.this);
					builder1.setTitle("Message");
					builder1.setMessage("You have already sent evening attendance").setCancelable(false).setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				} else {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Attendance.this);
					builder1.setTitle("Confirm...");
					builder1.setMessage("Do you want to send evening attendance?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The evening confirmation stops the services with the same preference
							// tests that start them in the morning.
							if (mSharedPreferences.getString("isLocationTrackingEnable", "").equalsIgnoreCase("A")
									&& mSharedPreferences.getString("location_type", "").equalsIgnoreCase("L")
									&& mSharedPreferences.getString("time_or_attendance", "").equalsIgnoreCase("Attendence")) {
								app.stopLocationTrackingService();
								System.out.println("Attendence location if part is called");
							} else {
								System.out.println("Attendence location else part is called");
							}

							if (mSharedPreferences.getString("isDistanceTrackingEnable", "").equalsIgnoreCase("A")
									&& mSharedPreferences.getString("distance_type", "").equalsIgnoreCase("D")
									&& mSharedPreferences.getString("attendance_or_time", "").equalsIgnoreCase("Attendence")) {
								app.stopDistanceTrackingService();
								System.out.println("Attendence distance if part is called");
							} else {
								System.out.println("Attendence distance else part is called");
							}

							// When a photo is required, nothing is recorded here. The camera
							// result under CAMERA_PIC_ATTENDANCE_EVENING finishes the save.
							if (isPhotoCheckRequired) {
								Intent mIntent = new Intent(Attendance.this, CameraActivity.class);
								mIntent.putExtra(CameraActivity.KEY_PHOTO_RESIZED_OR_NOT, false);
								mIntent.putExtra(CameraActivity.CAMERA_FACE, CameraActivity.CAMERA_FACE_FRONT);
								startActivityForResult(mIntent, CAMERA_PIC_ATTENDANCE_EVENING);
							} else {
								btnEveningAttendance.setEnabled(false);
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String today = dateFormat.format(new Date());

								app.setEveningAttendance(today);
								app.setLocationServiceStart(false);
								checkGpsAndSaveInLocally(END_ATTENDANCE);
							}
						}
					});
					builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder1.show();
				}
			}
		});

		// The button is made INVISIBLE in onCreate. Its handler stops location updates and loads
		// the latest stored GCM message off the UI thread.
		btnTakePhotoOfSampleBag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLocation attendanceLocation = app.getAttendanceLocation();
				if (attendanceLocation != null) {
					attendanceLocation.removeUpdates();
				}
				new FetchLatestGcmMessages().execute();
			}
		});

		LinearLayout mLinearLayoutAttendance = (LinearLayout) findViewById(R.id.lin_activity_attendence);
		mLinearLayoutAttendance.setBackgroundColor(getResources().getColor(R.color.bg_color));
	}

	/**
	 * Request codes given to startActivityForResult, so onActivityResult can tell which attendance
	 * the returned photo belongs to.
	 */
	static final int CAMERA_PIC_ATTENDANCE_MORNING = 103;
	static final int CAMERA_PIC_ATTENDANCE_EVENING = 104;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or one with no extras, such as when the camera is backed out of, leads to
		// the toast below, and the matching button is enabled again.
		if (data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			byte[] photodata = (byte[]) extras.get("data");
			try {
				// Base64.DEFAULT breaks the output into lines, so the stored string contains
				// newline characters.
				photoBase64 = Base64.encodeToString(photodata, Base64.DEFAULT);

				// This DAO is replaced inside insertIntoAttendanceTable. The photo reaches the
				// saved row only through the photoBase64 field set above.
				mAttendanceDAO = new AttendanceDAO();
				mAttendanceDAO.setBase64(photoBase64);

				if (requestCode == CAMERA_PIC_ATTENDANCE_MORNING) { // Morning Attendance
					// Only the camera's RESULT_FIRST_USER saves. Any other code leaves the button
					// state and the stored date unchanged.
					if (resultCode == RESULT_FIRST_USER) {
						btnMorningAttendance.setEnabled(false);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String today = dateFormat.format(new Date());

						app.setMorningAttendance(today);
						checkGpsAndSaveInLocally(START_ATTENDANCE);

						app.setLocationServiceStart(true);
						isLocationServiceRunning();
					}
				} else if (requestCode == CAMERA_PIC_ATTENDANCE_EVENING) { // Evening attendance
					// Same rule as the morning branch: only RESULT_FIRST_USER records the evening
					// attendance.
					if (resultCode == RESULT_FIRST_USER) {
						btnEveningAttendance.setEnabled(false);
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String today = dateFormat.format(new Date());

						app.setEveningAttendance(today);
						checkGpsAndSaveInLocally(END_ATTENDANCE);

						app.setLocationServiceStart(false);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Log.printStackTrack(ex);
			}
		} else {
			String messageToShow = "You can not give attendance without photo";
			Toast.makeText(Attendance.this, messageToShow, Toast.LENGTH_LONG).show();
			if (requestCode == CAMERA_PIC_ATTENDANCE_MORNING) { // Morning Attendance
				btnMorningAttendance.setEnabled(true);
			} else if (requestCode == CAMERA_PIC_ATTENDANCE_EVENING) { // Evening attendance
				btnEveningAttendance.setEnabled(true);
			}
		}
	}

	/**
	 * Picks one fix in priority order: a GPS fix from the attendance finder; then a GPS fix from
	 * the main finder with accuracy other than "0.0" that is at most 1,800,000 ms (30 minutes)
	 * old; then a Network fix from the attendance finder. For example, a main fix 40 minutes old
	 * gives 2,400,000 > 1,800,000 and is skipped. If nothing matches, or anything throws,
	 * locationBean keeps its previous value.
	 */
	private void setFinalLocationBean() {
		try {
			locationBeanLocal = locationLocal.getLocationDetails();
			locationBeanMain = locationMain.getLocationDetails();

			long timeOfLocationFound = Calendar.getInstance().getTimeInMillis();

			if (locationBeanLocal.getLocationProvider().equals("Gps")) {
				locationBean = locationBeanLocal;
			} else if (locationBeanMain.getLocationProvider().equals("Gps")
					&& !locationBeanMain.getAccuracy().equals("0.0")
					&& timeOfLocationFound - Double.parseDouble(locationBeanMain.getTimeOfGPS()) <= 30 * 60 * 1000) {
				locationBean = locationBeanMain;
			} else if (locationBeanLocal.getLocationProvider().equals("Network")) {
				locationBean = locationBeanLocal;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.printStackTrack(ex);
		}
	}

	/**
	 * Reuses the finders stored in app, or creates and starts new ones and stores them, so later
	 * calls and other screens share the same objects.
	 */
	public void checkGpsAndSaveInLocally(int attendance) {
		if (app.getAttendanceLocation() != null) {
			locationLocal = app.getAttendanceLocation();
		} else {
			locationLocal = new MyLocation();
			locationLocal.startFindingLocation(Attendance.this);
			app.setAttendanceLocation(locationLocal);
		}
		if (app.getAppMainLocation() != null) {
			locationMain = app.getAppMainLocation();
		} else {
			locationMain = new MyLocationAppMain();
			locationMain.startFindingLocation(Attendance.this);
			app.setAppMainLocation(locationMain);
		}

		// A fresh bean is set before selection. If setFinalLocationBean picks nothing, the
		// accuracy check below reads this new bean's default accuracy.
		locationBean = new LocationBean();
		setFinalLocationBean();

		// An accuracy of "0.0" is taken to mean no usable fix. That leads to the dialog and
		// deferred save. Any other value saves immediately in the else branch.
		if (locationBean.getAccuracy().equals("0.0")) {
			AlertDialog alert = new AlertDialog.Builder(Attendance.this).create();
			alert.setTitle("Location not found");
			alert.setMessage("Please enable data connection or \ngo to open air");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					long systemTimeMillisecond = Calendar.getInstance().getTimeInMillis();
					// TIMEOUT is 300,000 ms, so app receives a deadline five minutes from the OK
					// tap. Both save paths in the task reset it to 0.
					app.setAttendanceTimerStartTime(systemTimeMillisecond + TIMEOUT);

					finish();
					Intent intent1 = new Intent(Attendance.this, Dashboard.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);

					Log.d(TAG, "Timer starts");

					// Polls for a location fix, saving the attendance once found or when the timeout passes
					final Timer timer = new Timer();
					// The task first runs after INTERVAL and then every 2,000 ms. elapsed goes
					// 2,000, 4,000, … and reaches TIMEOUT on the 150th run. At that point it saves
					// even without a fix, and insertIntoAttendanceTable falls back to the current
					// time with blank coordinates. Any earlier run with positive accuracy saves at
					// once. The task runs on the Timer's own thread after this activity has
					// finished.
					final TimerTask someTask = new TimerTask() {
						@Override
						public void run() {
							elapsed += INTERVAL;
							if (elapsed >= TIMEOUT) {
								setFinalLocationBean();
								app.setAttendanceTimerStartTime(0);
								if (attendance == START_ATTENDANCE) {
									insertIntoAttendanceTable("1");
									sendAttendanceToServerFunction();
									showMessage("Morning attendance is successfully saved", "100");
								} else if (attendance == END_ATTENDANCE) {
									insertIntoAttendanceTable("2");
									sendAttendanceToServerFunction();
									showMessage("Evening attendance is successfully saved", "100");
								}
								// Cancelling the timer after saving makes sure the row is inserted
								// and uploaded only once, and ends the timer's thread.
								timer.cancel();
								return;
							} else {
								setFinalLocationBean();
								// Any positive parsed accuracy counts as a fix. The value's size
								// is not checked.
								if (Double.parseDouble(locationBean.getAccuracy()) > 0.0) {
									app.setAttendanceTimerStartTime(0);
									if (attendance == START_ATTENDANCE) {
										insertIntoAttendanceTable("1");
										sendAttendanceToServerFunction();
										showMessage("Morning attendance is successfully saved", "100");
									} else if (attendance == END_ATTENDANCE) {
										insertIntoAttendanceTable("2");
										sendAttendanceToServerFunction();
										showMessage("Evening attendance is successfully saved", "100");
									}
									timer.cancel();
									return;
								}
							}
						}
					};

					timer.scheduleAtFixedRate(someTask, INTERVAL, INTERVAL);
				}
			});
			alert.show();
		} else {
			// A fix was already available, so the row is written, the upload started and the
			// confirmation shown immediately.
			if (attendance == START_ATTENDANCE) {
				insertIntoAttendanceTable("1");
				sendAttendanceToServerFunction();
				showMessage("Morning attendance is successfully saved", "100");
			} else if (attendance == END_ATTENDANCE) {
				insertIntoAttendanceTable("2");
				sendAttendanceToServerFunction();
				showMessage("Evening attendance is successfully saved", "100");
			}
		}
	}

	/**
	 * Builds and stores one attendance row from locationBean, which must not be null. Without a
	 * fix (accuracy "0.0"), date and time come from now and the location fields stay "". With a
	 * fix, date and time come from the fix timestamp. For example, a main GPS fix 20 minutes old
	 * records a time 20 minutes earlier than the save.
	 */
	public void insertIntoAttendanceTable(String attendanceType) {
		mAttendanceDAO = new AttendanceDAO();

		MyLocation attendanceLocation = app.getAttendanceLocation();
		if (attendanceLocation != null) {
			attendanceLocation.removeUpdates();
		}

		String latitude = "", longitude = "", accuracy = "", locationProvider = "", date = "", time = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// HH gives 24-hour time, so an afternoon save reads as "14:05", not "2:05".
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		if (locationBean.getAccuracy().equals("0.0")) {
			date = dateFormat.format(new Date());
			time = timeFormat.format(new Date());
		} else {
			date = dateFormat.format(new Date(Long.parseLong(locationBean.getTimeOfGPS())));
			time = timeFormat.format(new Date(Long.parseLong(locationBean.getTimeOfGPS())));
			latitude = locationBean.getLatitude();
			longitude = locationBean.getLongitude();
			accuracy = locationBean.getAccuracy();
			locationProvider = locationBean.getLocationProvider();
		}
		mAttendanceDAO.setLatitude(latitude);
		mAttendanceDAO.setLongitude(longitude);
		mAttendanceDAO.setAccuracy(accuracy);
		mAttendanceDAO.setLocationProvider(locationProvider);
		mAttendanceDAO.setDate(date);
		mAttendanceDAO.setTime(time);
		mAttendanceDAO.setType(attendanceType);

		// Without the photo requirement, the photo column is stored as "" whatever photoBase64
		// holds.
		if (!isPhotoCheckRequired) {
			mAttendanceDAO.setBase64("");
		} else {
			mAttendanceDAO.setBase64(photoBase64);
		}

		DBManager manager = app.getDbManager();
		manager.insertIntoAttendanceTable(mAttendanceDAO);
	}

	/**
	 * In this function its just calling the service for sending attendance to server
	 */
	public void sendAttendanceToServerFunction() {
		// Only starts the Upload service; this screen neither waits for nor checks the outcome.
		startService(new Intent(this, Upload.class));
	}

	/**
	 * Shows the message to the user on the error screen and closes this screen
	 */
	public void showMessage(String message, String savedCode) {
		// ErrorScreen is started before finish so it takes this screen's place. Every caller here
		// passes savedCode "100".
		Intent intent = new Intent(Attendance.this, ErrorScreen.class);
		intent.putExtra("title", "Message");
		intent.putExtra("description", message);
		intent.putExtra("savedCode", savedCode);
		startActivity(intent);
		finish();
	}

	/**
	 * Connected means there is an active network that is available and connected or connecting. A
	 * null active network gives false.
	 */
	public boolean IsInternetAvailable(Context context) {
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
			return connected;
		} catch (Exception e) {
			Log.d("connectivity", e.toString());
		}
		return connected;
	}

	@Override
	public void onBackPressed() {
		MyLocation attendanceLocation = app.getAttendanceLocation();
		if (attendanceLocation != null) {
			attendanceLocation.removeUpdates();
		}
		super.onBackPressed();
	}

	/**
	 * Checks whether the location tracking service is running and restarts it when required
	 */
	private boolean isLocationServiceRunning() {
		// getRunningServices(Integer.MAX_VALUE) lists running services with no cap, and each one's
		// class name is compared with Dashboard.LOCATION_SERVICE_CLASS_NAME. A match returns true
		// and changes nothing. The shown callers ignore the return value.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (Dashboard.LOCATION_SERVICE_CLASS_NAME.equals(service.service.getClassName())) {
				Log.i("SERVICE RUNNING", "Location Tracker SERVICE");
				return true;
			}
		}
		// The service is restarted only when app says tracking should be on. Any timer task held
		// by app is cancelled first, and a failure while cancelling is printed and does not block
		// the restart.
		if (app.isLocationServiceStart()) {
			try {
				if (app.getTimerTask() != null) {
					app.getTimerTask().cancel();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			startService(new Intent(this, LocationTrackingService.class));
			app.setLocationServiceStart(true);
			Log.i("SERVICE AGAIN RUNNING", "Attendance");
		}
		return false;
	}

	@Override
	public void onResume() {

		SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
		String todaysDate = mdformat.format(new Date());

		// A missing sync date, or one that is not today, closes the screen. finish does not
		// return, so the button updates below still run.
		if (app.getLastCompleteSyncingDate() != null) {
			if (!app.getLastCompleteSyncingDate().equals(todaysDate)) {
				finish();
			}
		} else {
			finish();
		}
		String savedMorningAttendance = app.getMorningAttendance();
		String savedEveningAttendance = app.getEveningAttendance();

		if (todaysDate.equals(savedMorningAttendance)) {
			btnMorningAttendance.setEnabled(false);
		}
		if (todaysDate.equals(savedEveningAttendance)) {
			btnEveningAttendance.setEnabled(false);
		}

		// The evening button stays disabled while the morning one is enabled, so an evening
		// attendance needs a morning one first.
		if (btnMorningAttendance.isEnabled()) {
			btnEveningAttendance.setEnabled(false);
		}
		super.onResume();
	}

	/**
	 * Shows a progress dialog, queries the latest GCM message for the current salesman on a
	 * background thread, then on the UI thread opens its details or shows an alert whose OK closes
	 * this screen.
	 */
	class FetchLatestGcmMessages extends AsyncTask<String, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Attendance.this);
			pd.setMessage("Please wait...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			DBManager mDbManager = app.getDbManager();
			mLatestGcmMessage = mDbManager.getLatestGcmMessages(app.getSalesmanId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed inside a try, so a failure to dismiss is only
			// logged and the result is still handled.
			if (pd != null && pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.printStackTrack(ex);
				}
			}
			if (mLatestGcmMessage != null) {
				Intent intent = new Intent(Attendance.this, GcmMessageDetailsActivity.class);

				intent.putExtra("GCM_MESSAGE_ID", mLatestGcmMessage.getMessageId());

				intent.putExtra("GCM_DETAILS_DATE", mLatestGcmMessage.getDate());
				intent.putExtra("GCM_DETAILS_TIME", mLatestGcmMessage.getTime());
				intent.putExtra("GCM_DETAILS_SUBJECT", mLatestGcmMessage.getSubject());
				intent.putExtra("GCM_DETAILS_MESSAGE", mLatestGcmMessage.getMessage());
				intent.putExtra("GCM_DETAILS_TAKE_PHOTO_OF_SAMPLE_BAG_STATUS", mLatestGcmMessage.getTakePhotoOfSampleBagStatus());
				intent.putExtra("GCM_DETAILS_REPLY_MESSAGE", mLatestGcmMessage.getReplyMessage());

				startActivity(intent);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(Attendance.this).create();
				alertDialog.setTitle("Message");
				alertDialog.setMessage("Message not available where you can take photo of sample bag");
				alertDialog.setCancelable(false);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * INTERVAL is the polling period in milliseconds. TIMEOUT, 300,000 ms or five minutes, caps
	 * the polling and sets the deadline stored in app. elapsed counts up from 0 and is never
	 * reset, so each activity instance gets one polling window.
	 */
	long INTERVAL = 2000;
	long TIMEOUT = 300000L;
	long elapsed = 0;
}
