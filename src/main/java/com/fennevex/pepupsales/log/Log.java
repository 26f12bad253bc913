package com.fennevex.pepupsales.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to android.util.Log and, while log_StateToFile is on, appends each line to FILENAME in
 * external storage, the file that the dashboard's error report attaches.
 */
public class Log {

	public static final String FILENAME = "PepUpSalesLog.txt";
	public static boolean log_StateToFile = true;
	private static FileWriter writer;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
		toFile("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
		toFile("E", tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
		toFile("I", tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
		toFile("V", tag, msg);
	}

	public static void printStackTrack(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		e("Exception", trace.toString());
	}

	/**
	 * Closes the file so everything written so far is on the card; the next line opens it again.
	 */
	public static synchronized void endLogToSdcard() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	private static synchronized void toFile(String level, String tag, String msg) {
		if (!log_StateToFile) {
			return;
		}
		try {
			if (writer == null) {
				writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), FILENAME), true);
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
			android.util.Log.e("Log", "Log file not writable: " + e.getMessage());
		}
	}
}
