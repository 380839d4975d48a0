/*
 * Callbacks a calendar view raises: a tapped date, a tapped notification with its key and row
 * maps, and requests to draw or clear markers and period data.
 */
package com.torlevex.LSA_College.components.call_back_interfaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public interface InstituteCalendarCallBacks {

	public void onTileClick(Date date);

	public void onNotificationClick(String key, ArrayList<HashMap<String, String>> data);

	public void populateNotificationCircle(String key, ArrayList<HashMap<String, String>> data);

	public void removeNotificationCircle();

	public void removePeriodData();

}
