/*
 * Array adapter that fills the given item layout for each message and reuses recycled rows.
 */
package com.fennevex.pepupsales.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevex.pepupsales.R;
import com.fennevex.pepupsales.dao.GcmMessageDAO;

import java.util.List;

/**
 * Binds each message's date, subject and message to the item layout.
 */
public class GcmMessagesListAdatper extends ArrayAdapter<GcmMessageDAO> {

	private final int layout;

	public GcmMessagesListAdatper(Context context, int layout, List<GcmMessageDAO> messages) {
		super(context, layout, messages);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list passes one and inflates the layout otherwise.
		// attachToRoot is false, so the ListView adds the view itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// The date view shows the date and the time joined by a single space.
		GcmMessageDAO message = getItem(position);
		((TextView) view.findViewById(R.id.gcm_item_date)).setText(message.getDate() + " " + message.getTime());
		((TextView) view.findViewById(R.id.gcm_item_subject)).setText(message.getSubject());
		((TextView) view.findViewById(R.id.gcm_item_message)).setText(message.getMessage());
		return view;
	}
}
