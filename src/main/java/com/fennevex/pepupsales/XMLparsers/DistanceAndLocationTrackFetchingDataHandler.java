/*
 * Turns the rows collected by the base SAX handler into tracking-settings beans, one bean per row,
 * copying six attributes by name.
 */
package com.fennevex.pepupsales.XMLparsers;

import android.content.ContentValues;

import com.fennevex.pepupsales.dao.DistanceTrackingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking settings answer: one row a tracking type, "L" location and "D" distance.
 */
public class DistanceAndLocationTrackFetchingDataHandler extends FennevexServerTestHandler {

	/**
	 * Builds a new list from the parsed rows on every call, so call it only after parsing has
	 * finished. A row that lacks an attribute leaves that bean field null, because
	 * ContentValues.getAsString returns null for an absent key.
	 */
	public List<DistanceTrackingBean> getmDistanceAndLocationTrackingList() {
		List<DistanceTrackingBean> list = new ArrayList<DistanceTrackingBean>();
		for (ContentValues row : getRows()) {
			DistanceTrackingBean bean = new DistanceTrackingBean();
			bean.setStr_tracking_type(row.getAsString("str_tracking_type"));
			bean.setStr_tracking_based_on(row.getAsString("str_tracking_based_on"));
			bean.setStr_start_time(row.getAsString("str_start_time"));
			bean.setStr_ends_time(row.getAsString("str_ends_time"));
			bean.setStr_time_interval_val(row.getAsString("str_time_interval_val"));
			bean.setStr_status(row.getAsString("str_status"));
			list.add(bean);
		}
		return list;
	}
}
