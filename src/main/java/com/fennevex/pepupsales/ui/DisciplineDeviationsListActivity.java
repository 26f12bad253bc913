/*
 * Fetches the rows of table() for the stored salesman id and turns each row into one list entry of
 * "column: value" lines. Subclasses change only table() to list another table the same way.
 */
package com.fennevex.pepupsales.ui;

import android.app.ListActivity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.fennevex.pepupsales.application.SoloApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the salesman's disciplinary deviations as the last sync stored them.
 */
public class DisciplineDeviationsListActivity extends ListActivity {

	/** The table this screen lists. */
	protected String table() {
		return "discipline_deviation";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoloApplication app = (SoloApplication) getApplication();
		List<String> lines = new ArrayList<String>();
		for (ContentValues row : app.getDbManager().getRows(table(), app.getSalesmanId())) {
			// The salesman column is left out of each entry.
			row.remove("salesmanId");
			StringBuilder line = new StringBuilder();
			for (String column : row.keySet()) {
				// A newline goes only between columns. For example, columns date=x and reason=y
				// give "date: x\nreason: y". The order follows the ContentValues key set, which
				// need not match the table's column order.
				line.append(line.length() == 0 ? "" : "\n").append(column).append(": ").append(row.getAsString(column));
			}
			lines.add(line.toString());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}
}
