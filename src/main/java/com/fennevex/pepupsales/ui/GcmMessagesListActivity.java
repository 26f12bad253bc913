/*
 * Shows the messages stored in the local database for the signed-in salesman. Each onResume starts
 * a fresh FetchGcmMessagesList. That task shows a progress dialog and reads the list on a
 * background thread into the activity field mGcmMessagesList. Back on the UI thread, it either
 * binds the list to the ListView or shows an alert whose OK button closes the screen. onDestroy
 * cancels the latest task.
 */
package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.adapter.GcmMessagesListAdatper;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.GcmMessageDAO;
import com.fennevex.pepupsales.data.DBManager;
import com.fennevex.pepupsales.log.Log;

import java.util.List;

public class GcmMessagesListActivity extends Activity{
	ListView listviewGcmMessages;
	ImageView cancel;
	
	/**
	 * Filled by doInBackground and read by onPostExecute; it stays null until the first load
	 * finishes, and each later load replaces it.
	 */
	List<GcmMessageDAO> mGcmMessagesList = null;
	/**
	 * Holds only the task from the most recent onResume, which is the one onDestroy cancels.
	 */
	FetchGcmMessagesList fetchGcmMessagesList;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Every branch sets the same layout and only the orientation differs: portrait for small
		// and normal screens, landscape for large and any other size.
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			this.setContentView(R.layout.activity_gcm_msg_list);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			this.setContentView(R.layout.activity_gcm_msg_list);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			this.setContentView(R.layout.activity_gcm_msg_list);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			this.setContentView(R.layout.activity_gcm_msg_list);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		super.onCreate(savedInstanceState);
		listviewGcmMessages = (ListView) findViewById(R.id.gcm_messages_listview);
		cancel = (ImageView) findViewById(R.id.gcm_list_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout layout_gcm_msg_list = (LinearLayout) findViewById(R.id.lin_gcm_msg_list);
		layout_gcm_msg_list.setBackgroundColor(getResources().getColor(
				R.color.bg_color));
	}

	@Override
	protected void onResume() {
		// A new task is built each time because an AsyncTask instance can be executed only once,
		// so every resume reloads the list.
		fetchGcmMessagesList = new FetchGcmMessagesList();
		fetchGcmMessagesList.execute();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes shows nothing on the closed screen.
		if (fetchGcmMessagesList != null) {
			fetchGcmMessagesList.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	class FetchGcmMessagesList extends AsyncTask<String, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(GcmMessagesListActivity.this);
			pd.setMessage("Please wait...");
			pd.show();
			super.onPreExecute();
		}

		protected Void doInBackground(String... params) {
			SoloApplication appli = (SoloApplication) getApplication();
			DBManager db = appli.getDbManager();
			mGcmMessagesList = db.getGcmMessagesList(appli.getSalesmanId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog may already be gone, so dismissal is tried only while it shows, and any
			// exception from it is logged rather than stopping the list update.
			if (pd != null && pd.isShowing())
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					Log.printStackTrack(e);
				}
			// Null and an empty list both count as no messages; the alert cannot be cancelled, so
			// OK, which finishes the activity, is the only way out.
			if (mGcmMessagesList == null || mGcmMessagesList.size() == 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(GcmMessagesListActivity.this).create();
					alertDialog.setTitle("Message");
					alertDialog.setMessage("Messages not available...");
					alertDialog.setCancelable(false);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alertDialog.show();
			} else {
				listviewGcmMessages.setAdapter(new GcmMessagesListAdatper(GcmMessagesListActivity.this,R.layout.activity_gcm_msg_list_item,mGcmMessagesList));
			}
			super.onPostExecute(result);
		}
	}
}
