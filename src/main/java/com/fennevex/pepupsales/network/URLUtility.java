package com.fennevex.pepupsales.network;

import android.content.Context;
import android.os.Environment;

import com.fennevex.pepupsales.R;

/**
 * The server's addresses and the APK folder. The server's address comes from one setting, the
 * string resource server_url; SoloApplication sets these on start.
 */
public class URLUtility {

	public static String BASE_URL;
	public static String BASE_URL_APK;
	public static String SDCARD_BASE_URI;
	public static final String SDCARD_URI_APK = "PepUpSales/apk/";

	public static void init(Context context) {
		BASE_URL = context.getString(R.string.server_url);
		BASE_URL_APK = BASE_URL + "apk/";
		SDCARD_BASE_URI = Environment.getExternalStorageDirectory() + "/";
	}
}
