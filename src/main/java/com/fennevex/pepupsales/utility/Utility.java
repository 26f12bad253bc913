/*
 * Collects app-wide helpers. An instance, bound to a Context, reads the app version name and
 * today's date. Static methods format dates and times, check for and cancel a pending scheduled
 * job with id 555, read the automatic-time setting, and prompt the user to open date settings. The
 * job check needs API 21 or later; the cancel method guards that itself.
 */
package com.fennevex.pepupsales.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {

	/**
	 * Only getAppVersion uses this Context, for the package lookup.
	 */
	Context mcontext;

	public Utility(Context context) {
		mcontext = context;
	}

	/**
	 * Returns an empty string when the package lookup fails, because the exception is swallowed.
	 */
	public String getAppVersion() {
		String versionName = "";
		try {
			PackageInfo packageInfo = mcontext.getPackageManager()
					.getPackageInfo(mcontext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

	/**
	 * Gives the same yyyy-MM-dd output as getTodayDate, but needs an instance.
	 */
	public String getCurrentDate() {
		String strDate = null;
		final Calendar cal = Calendar.getInstance();
		String strFormat = "yyyy-MM-dd";
		final SimpleDateFormat sdf = new SimpleDateFormat(strFormat,
				Locale.getDefault());
		strDate = sdf.format(cal.getTime());
		return strDate;
	}

	public static String getTodayDate() {
		String strDate = null;
		final Calendar cal = Calendar.getInstance();
		String strFormat = "yyyy-MM-dd";
		final SimpleDateFormat sdf = new SimpleDateFormat(strFormat,
				Locale.getDefault());
		strDate = sdf.format(cal.getTime());
		return strDate;
	}

	/**
	 * Uses 24-hour hours and minutes, so a quarter past two in the afternoon is "14:15".
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		String strDateFormat = "HH:mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat,
				Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * Moves back from now by factor months and formats the result as yyyy-MM-dd. Calendar clamps
	 * the day, so going back one month from the 31st lands on the last day of a shorter month. A
	 * negative factor moves forward.
	 */
	public static String getFromDate(int factor) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date fromDate = new Date();
		Calendar calender = Calendar.getInstance();
		calender.setTime(fromDate);
		calender.add(Calendar.MONTH, -factor);
		fromDate = calender.getTime();
		return simpleDateFormat.format(fromDate);
	}

	/**
	 * Scans every pending job for id 555 and returns false when none match. It must not be called
	 * below API 21.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static boolean isJobServiceForLocationTracking(Context context) {
		boolean hasBeenScheduled = false;
		JobScheduler scheduler = (JobScheduler) context.
				getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
			if (jobInfo.getId() == 555) {
				hasBeenScheduled = true;
				break;
			}
		}
		return hasBeenScheduled;
	}

	/**
	 * Does nothing below API 21, or when no job with id 555 is pending.
	 */
	public static void cancelJobScheduleLocationTrackingService(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isJobServiceForLocationTracking(context)) {
				JobScheduler jobScheduler = (JobScheduler) context.
						getSystemService(Context.JOB_SCHEDULER_SERVICE);
				jobScheduler.cancel(555);
			}
		}
	}

	/**
	 * Returns false both when the setting is off and when it cannot be read.
	 */
	@SuppressLint("NewApi")
	public static boolean isAutoTimeEnabled(Context context) {
		boolean isAutoTimeEnable = false;

		try {
			if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1) {
				isAutoTimeEnable = true;
			} else {
				isAutoTimeEnable = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return isAutoTimeEnable;
	}

	/**
	 * The Ok button dismisses the dialog, then opens the system date settings with request code 0.
	 * The context must be an Activity for that cast to work.
	 */
	public static void showDilaogForEnableAutomaticTimeZone(final Context context, String head, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(head);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						((Activity)context).startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}


}
