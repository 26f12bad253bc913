/*
 * Provides static UI and storage helpers that share no state: modal alert dialogs with one Ok
 * button, a copy of the app database file to external storage, a per-screen permission map, and
 * showing or hiding the soft keyboard. getScreenIds does the most work. It first keeps only the
 * permission entries whose keys belong to a fixed code set for the given screen number. It then
 * fills in each expected code that has no entry with false. Each method can be called on its own,
 * in any order.
 */
package com.fennevex.pepupsales.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fennevex.pepupsales.data.DBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectUtil {

	/**
	 * Shows a dialog that cannot be cancelled, so back presses and outside touches do not close
	 * it. Only the Ok button closes it, and the caller gets no callback.
	 */
	public static void showDilaog(Context context, String head, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(head);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same non-cancellable dialog, but the caller's listener handles the Ok click, for example to
	 * move on once the user confirms.
	 */
	public static void showDilaog(Context context, DialogInterface.OnClickListener listener, String head, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(head);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", listener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies the app database file to the external storage root as pepupsales.db, and says so once
	 * it is copied. Any failure is printed and dropped, and the caller gets no signal.
	 */
	public static void copyFile(Context context) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			// If external storage cannot be written, nothing is copied and no message is shown.
			if (sd.canWrite()) {
				String backupDBPath = "pepupsales.db";
				File currentDB = context.getDatabasePath(DBManager.DATABASE_NAME);
				File backupDB = new File(sd, backupDBPath);
				// Deletes any earlier backup first, so the new copy fully replaces it.
				if (backupDB.exists()) {
					backupDB.delete();
				}
				// When the database has not been created yet, the method ends without copying or
				// showing the toast.
				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					try {
						// Copies the whole file from position 0 for src.size() bytes. The finally
						// block closes both channels even if the transfer throws.
						dst.transferFrom(src, 0, src.size());
					} finally {
						src.close();
						dst.close();
					}
					// Reached only after the transfer returned without an exception.
					Toast.makeText(context, "Backup Complete", Toast.LENGTH_SHORT)
							.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds an ordered map from view code to enabled flag for one screen number. For example,
	 * screen 10004 with permissions {"20": true, "1": false} yields {"20": true}. With no "20"
	 * entry it yields {"20": false}. Any screen number not listed in the switches yields an empty
	 * map.
	 */
	public static  HashMap<String, Boolean> getScreenIds(HashMap<String, Boolean> screenPermissions,
			int screenNo) {

		// A LinkedHashMap keeps insertion order: first the matched entries in the order the input
		// map yields them, then missing codes in list order.
		HashMap<String, Boolean> businessViews = new LinkedHashMap<String, Boolean>();

		for (Map.Entry<String, Boolean> entry : screenPermissions.entrySet()) {
			// The switch runs once per permission entry. Entries whose keys fall outside the
			// screen's set are dropped. The case matching is moot for these digit-only codes.
			switch (screenNo) {
			case 10001:
				if (entry.getKey().equalsIgnoreCase("1")
						|| entry.getKey().equalsIgnoreCase("2")
						|| entry.getKey().equalsIgnoreCase("4")
						|| entry.getKey().equalsIgnoreCase("5")
						|| entry.getKey().equalsIgnoreCase("6")
						|| entry.getKey().equalsIgnoreCase("7")
						|| entry.getKey().equalsIgnoreCase("8")
						|| entry.getKey().equalsIgnoreCase("9")
						|| entry.getKey().equalsIgnoreCase("10")
						|| entry.getKey().equalsIgnoreCase("3")
						|| entry.getKey().equalsIgnoreCase("49"))

					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10003:
				if (entry.getKey().equalsIgnoreCase("29")
						|| entry.getKey().equalsIgnoreCase("32")
						|| entry.getKey().equalsIgnoreCase("16")
						|| entry.getKey().equalsIgnoreCase("14")
						|| entry.getKey().equalsIgnoreCase("11"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10002:
				if (entry.getKey().equalsIgnoreCase("40")
						|| entry.getKey().equalsIgnoreCase("41")
						|| entry.getKey().equalsIgnoreCase("15")
						|| entry.getKey().equalsIgnoreCase("42")
						|| entry.getKey().equalsIgnoreCase("43")
						|| entry.getKey().equalsIgnoreCase("44")
						|| entry.getKey().equalsIgnoreCase("35")
						|| entry.getKey().equalsIgnoreCase("33")
						|| entry.getKey().equalsIgnoreCase("45")
						|| entry.getKey().equalsIgnoreCase("11"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10004:
				if (entry.getKey().equalsIgnoreCase("20"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10005:
				if (entry.getKey().equalsIgnoreCase("25"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10009:
				if (entry.getKey().equalsIgnoreCase("40")
						|| entry.getKey().equalsIgnoreCase("41")
						|| entry.getKey().equalsIgnoreCase("15")
						|| entry.getKey().equalsIgnoreCase("11"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10008:
				if (entry.getKey().equalsIgnoreCase("24"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				
			case 10006:
				if (entry.getKey().equalsIgnoreCase("34"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
			case 10010:
				if (entry.getKey().equalsIgnoreCase("48"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
			case 10011:
				if (entry.getKey().equalsIgnoreCase("47"))
					businessViews.put(entry.getKey(), entry.getValue());
				break;
				

			default:
				break;
			}
		}

		// These are the expected codes per screen. They are not always the same as the filter sets
		// above: for 10001 the filter also keeps "49", and for 10009 it also keeps "11", but
		// neither code is filled in here when absent.
		ArrayList<String> viewCodes = new ArrayList<String>();

		switch (screenNo) {
		case 10001:
			viewCodes.add("1");
			viewCodes.add("2");
			viewCodes.add("4");
			viewCodes.add("5");
			viewCodes.add("6");
			viewCodes.add("7");
			viewCodes.add("8");
			viewCodes.add("9");
			viewCodes.add("10");
			viewCodes.add("3");
			break;
		case 10003:
			viewCodes.add("29");
			viewCodes.add("32");
			viewCodes.add("16");
			viewCodes.add("14");
			viewCodes.add("11");
			break;
		case 10002:
			viewCodes.add("40");
			viewCodes.add("41");
			viewCodes.add("15");
			viewCodes.add("42");
			viewCodes.add("43");
			viewCodes.add("44");
			viewCodes.add("35");
			viewCodes.add("33");
			viewCodes.add("45");
			viewCodes.add("11");
			break;
		case 10004:
			viewCodes.add("20");
			break;
		case 10005:
			viewCodes.add("25");
			break;
		case 10009:
			viewCodes.add("40");
			viewCodes.add("41");
			viewCodes.add("15");
			break;
		case 10008:
			viewCodes.add("24");
			break;
		case 10006:
			viewCodes.add("34");
			break;
		case 10010:
			viewCodes.add("48");
			break;
		case 10011:
			viewCodes.add("47");
			break;

		default:
			break;
		}

		// Codes the user has no permission entry for are shown as disabled
		for (String viewCode : viewCodes) {
			// Existing entries keep their values, since only absent codes are put as false.
			if (!businessViews.containsKey(viewCode))
				businessViews.put(viewCode, false);
		}

		return businessViews;

	}
	
	/**
	 * Asks the input method service to show the keyboard for the view with no flags. It does
	 * nothing when the service is unavailable.
	 */
	public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
	}

	/**
	 * The context must be an Activity, or the cast throws. The method changes the window's soft
	 * input mode rather than hiding the keyboard through the input method service.
	 */
	public static void hideKeyboard(Context context) {
        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Works only when some view has focus, because that view's window token is what the keyboard
	 * is hidden from.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    if (activity.getCurrentFocus() != null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }
	}
}
