/*
 * Reads every attendance record once, when the screen is created, and shows each as a three-line
 * entry in a plain list. Records saved while the screen is open appear only when it is opened
 * again.
 */
package com.fennevex.pepupsales.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.dao.AttendanceDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored attendance: each date with its morning and evening times.
 */
public class AttendanceReportActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> lines = new ArrayList<String>();
		for (AttendanceDAO day : ((SoloApplication) getApplication()).getDbManager().getAllAttendanceReportBYDate(null)) {
			// Each entry is the date followed by "Morning: …" and "Evening: …" on lines of their
			// own. A time the record lacks prints as the word null.
			lines.add(day.getDate() + "\nMorning: " + day.getMorningAttendanceTime()
					+ "\nEvening: " + day.getEveningAttendanceTime());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}
}
