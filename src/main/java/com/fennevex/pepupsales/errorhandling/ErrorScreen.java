package com.fennevex.pepupsales.errorhandling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.ui.Dashboard;

/**
 * Shows a message: the extras "title" and "description", and one button labelled by
 * "errorButtonText" when given. For a savedCode of "102" or "103" (session expired) the button
 * clears the stored session and sends the salesman back to login; otherwise it closes the screen.
 */
public class ErrorScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		final String savedCode = intent.getStringExtra("savedCode");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.setBackgroundColor(getResources().getColor(R.color.bg_color));
		TextView description = new TextView(this);
		description.setText(intent.getStringExtra("description"));
		description.setTextSize(18);
		layout.addView(description);
		Button button = new Button(this);
		String buttonText = intent.getStringExtra("errorButtonText");
		button.setText(buttonText != null ? buttonText : "OK");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("102".equals(savedCode) || "103".equals(savedCode)) {
					SoloApplication app = (SoloApplication) getApplication();
					app.setSessionId("");
					app.setSalesmanLoggedIn(false);
					Intent dashboard = new Intent(ErrorScreen.this, Dashboard.class);
					dashboard.putExtra(Dashboard.REDIRECT_LOGIN, true);
					dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(dashboard);
				}
				finish();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
}
