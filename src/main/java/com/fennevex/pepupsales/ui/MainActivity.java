package com.fennevex.pepupsales.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.data.DBHandler_old;
import com.fennevex.pepupsales.network.SyncManager_old;

public class MainActivity extends Activity {

	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		final EditText et1_String = (EditText) findViewById(R.id.editText1);
		final TextView txtDetail = (TextView) findViewById(R.id.txtDetail);
		final EditText et2_String = (EditText) findViewById(R.id.etQty);

		// Constructed for its side effects only; the instance is not kept.
		new DBHandler_old(this);
		
		SyncManager_old syncManager = SyncManager_old.getInstance();
		syncManager.initialize((SoloApplication) getApplication());
		syncManager.startSyncing();
		
		pd = new ProgressDialog(MainActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 3 means the bar is full once the callback reports a completion value of 3,
		// since values are passed straight to setProgress; the dialog then closes.
		pd.setMax(3);
		
		syncManager.setProgressCallback(new SyncManager_old.ProgressCallback() {
			@Override
			public void onTaskCompleted(int taskCompletionValue) {
				pd.setProgress(taskCompletionValue);
				if (taskCompletionValue == pd.getMax()) {
					pd.dismiss();
				}
			}
		});
		
		pd.show();
	}

	@Override
	protected void onDestroy() {
		// The sync goes on, but reports to this screen no more.
		SyncManager_old.getInstance().setProgressCallback(null);
		pd.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
