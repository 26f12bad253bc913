/*
 * Builds one padded text view from the five message extras the caller passes. Nothing is read from
 * the database, so the screen shows exactly what was handed in.
 */
package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one message as it is handed in: date, time, subject, message and reply.
 */
public class GcmMessageDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView details = new TextView(this);
		details.setPadding(32, 32, 32, 32);
		details.setTextSize(18);
		// Any extra the caller left out shows as the word null, since getStringExtra returns null
		// and concatenation prints it.
		details.setText("Date: " + intent.getStringExtra("GCM_DETAILS_DATE")
				+ "\nTime: " + intent.getStringExtra("GCM_DETAILS_TIME")
				+ "\nSubject: " + intent.getStringExtra("GCM_DETAILS_SUBJECT")
				+ "\n\n" + intent.getStringExtra("GCM_DETAILS_MESSAGE")
				+ "\n\nReply: " + intent.getStringExtra("GCM_DETAILS_REPLY_MESSAGE"));
		setContentView(details);
	}
}
