/*
 * Shows staff alert notices fetched from the server on four swipeable pages (Inbox, Completed,
 * Pending, Trash), lets the user filter them by notice type, and moves selected notices to Trash.
 * onCreate starts the fetch, and its result sorts each notice map into the page lists by its
 * "status" value before one tile is built per map and the pager and filter popup are wired up. On
 * each page the data list and the children of its data_ll container share one order, so a list
 * index is also a tile index; filtering, selection and the trash move all rely on this. A long
 * press starts an action mode that records tile indexes in seletedSet for the page in
 * pageSelected. Its menu action confirms, sends the chosen notices to the server, and moves their
 * tiles into Trash.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends LSAStaffActionBarBaseClass {

	/**
	 * Per-page notice data, one map per notice with keys such as "subject", "description", "type"
	 * and "status". A notice with status 2 or 3 is added both to newList and to its own list, so
	 * one map object can sit in two lists.
	 */
	ArrayList<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> completedList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> pendingList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> trashList = new ArrayList<HashMap<String, String>>();

	/**
	 * Last filter position chosen, where 0 means all. The same number is compared with each
	 * notice's "type" in filterList.
	 */
	int filterType;
	/**
	 * Pages inflated from data_list in setViewPager and served by the pager adapter. Each holds a
	 * data_ll tile container and a no_Data_Found view.
	 */
	FrameLayout newNoticesRL;
	FrameLayout pendingRL;
	FrameLayout completedRL;
	FrameLayout trashRL;

	/**
	 * Indexes of the selected tiles within the current page's data_ll. A long press that starts
	 * selection replaces it with an empty set.
	 */
	HashSet<Integer> seletedSet;
	/**
	 * Non-null only while selection mode is active. Tap handlers, the long-press handler and the
	 * filter button check it.
	 */
	ActionMode actionMode;
	/**
	 * Pager position of the visible page, 0 to 3. getSelectedLayout and getSelectedDataList read
	 * it.
	 */
	int pageSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		getIntent().getBundleExtra("bundle");
		notifications();

	}

	/**
	 * Opens a modal popup anchored to the tapped view. The chosen position (0 All through 5
	 * Payroll) is applied to every page and stored in filterType. The anchor stays selected while
	 * the popup is open and is deselected when it is dismissed.
	 */
	private void showFilterOptions(final View anchorView) {
		final ListPopupWindow filterList = new ListPopupWindow(this);
		String[] arr = new String[] { "All", "Assignment", "Events", "Bulletin", "Leaves", "Payroll" };
		ArrayAdapter<String> chocList = new ArrayAdapter<String>(this, R.layout.popup_list_menu, arr);
		filterList.setAdapter(chocList);
		filterList.setAnchorView(anchorView);
		// set width
		filterList.setContentWidth(Utility.measureWidth(chocList, this));
		filterList.setModal(true);
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				filterAllLayouts(position);
				filterType = position;
				filterList.dismiss();
			}
		});
		filterList.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				anchorView.setSelected(false);
			}
		});
		anchorView.setSelected(true);
		// show list
		filterList.show();
	}

	/**
	 * Sets the heading to the filter's label, then applies the filter to all four pages, so every
	 * page shows the same filter when the user swipes.
	 */
	private void filterAllLayouts(int type) {
		switch (type) {
		case 0:
			((TextView) findViewById(R.id.heading)).setText("All");
			break;
		case 1:
			((TextView) findViewById(R.id.heading)).setText("Assignment");
			break;
		case 2:
			((TextView) findViewById(R.id.heading)).setText("Events");
			break;
		case 3:
			((TextView) findViewById(R.id.heading)).setText("Bulletin");
			break;
		case 4:
			((TextView) findViewById(R.id.heading)).setText("Leaves");
			break;
		case 5:
			((TextView) findViewById(R.id.heading)).setText("Payroll");
			break;

		default:
			break;
		}
		filterList(newNoticesRL, newList, type);
		filterList(completedRL, completedList, type);
		filterList(pendingRL, pendingList, type);
		filterList(trashRL, trashList, type);
	}

	/**
	 * Hides the tiles whose map at the same index in arrList has a different "type", and shows all
	 * tiles when type is 0. For example, with type 3 and maps of types 1, 3 and 3, tile 0 becomes
	 * GONE, tiles 1 and 2 stay visible, and count ends at 2, so the no-data view is hidden.
	 */
	private void filterList(FrameLayout ll, ArrayList<HashMap<String, String>> arrList, int type) {
		LinearLayout dataLayouyt = (LinearLayout) ll.findViewById(R.id.data_ll);
		View tiles;
		int count = 0;
		int childCount = dataLayouyt.getChildCount();
		if (type == 0) {
			for (int i = 0; i < childCount; i++) {
				tiles = dataLayouyt.getChildAt(i);
				tiles.setVisibility(View.VISIBLE);
				count++;
			}
		} else {
			for (int i = 0; i < childCount; i++) {
				tiles = dataLayouyt.getChildAt(i);
				// Integer.parseInt throws NumberFormatException when "type" is absent or not a
				// whole number.
				if (Integer.parseInt(arrList.get(i).get("type")) == type) {
					tiles.setVisibility(View.VISIBLE);
					count++;
				} else {
					tiles.setVisibility(View.GONE);
				}
			}
		}
		// The no-data view follows the visible count, so a page whose tiles are all filtered out
		// shows it.
		if (count == 0) {
			ll.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
		} else {
			ll.findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one page per list, then shows the no-data view for an empty list or builds tiles
	 * otherwise, and installs the adapter. Trash tiles are built without listeners, so they cannot
	 * be selected.
	 */
	private void setViewPager(ViewPager viewPager) {
		newNoticesRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_list, null);
		if (newList == null || newList.size() == 0) {
			newNoticesRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
		} else {
			setNotificationTiles((LinearLayout) newNoticesRL.findViewById(R.id.data_ll), newList, true);
		}
		completedRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_list, null);
		if (completedList == null || completedList.size() == 0) {
			completedRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
		} else {
			setNotificationTiles((LinearLayout) completedRL.findViewById(R.id.data_ll), completedList, true);
		}
		pendingRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_list, null);
		if (pendingList == null || pendingList.size() == 0) {
			pendingRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
		} else {
			setNotificationTiles((LinearLayout) pendingRL.findViewById(R.id.data_ll), pendingList, true);
		}
		trashRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_list, null);
		if (trashList == null || trashList.size() == 0) {
			trashRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
		} else {
			setNotificationTiles((LinearLayout) trashRL.findViewById(R.id.data_ll), trashList, false);
		}
		viewPager.setAdapter(new NotifcationPagerAdapter());
		// Ends any selection before pageSelected changes, because the indexes in seletedSet belong
		// to the page being left.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int selectedPage) {
				if (actionMode != null) {
					actionMode.finish();
				}
				pageSelected = selectedPage;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves the four prebuilt page views at fixed positions: 0 Inbox, 1 Completed, 2 Pending and
	 * 3 Trash. It creates no views, so the same view objects are reattached whenever the pager
	 * brings a page back.
	 */
	public class NotifcationPagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			// Fallback title for any position outside 0 to 3.
			String title = "Title";
			switch (position) {
			case 0:
				title = "Inbox";
				break;
			case 1:
				title = "Completed";
				break;
			case 2:
				title = "Pending";
				break;
			case 3:
				title = "Trash";
				break;
			default:
				break;
			}
			return title;
		}

		// This method should create the page for the given position passed to it as an
		// argument.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Add the prepared View to the ViewPager
			switch (position) {
			case 0:
				container.addView(newNoticesRL);
				return newNoticesRL;
			case 1:
				container.addView(completedRL);
				return completedRL;
			case 2:
				container.addView(pendingRL);
				return pendingRL;
			case 3:
				container.addView(trashRL);
				return trashRL;
			default:
				return super.instantiateItem(container, position);
			}

		}

		// Here we can finally safely destroy the view pager item.
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views are themselves the keys returned by instantiateItem, so an identity
			// check is enough.
			return view == object;
		}
	}

	/**
	 * Rebuilds one page's tiles from its list in list order, one noti_tv tile per map, which keeps
	 * each tile index equal to its list index. An empty or null subject or description becomes ""
	 * before HTML parsing. Type 3 tiles show the upload date, plus a download button when
	 * filePath, fileNm and fileExtn are all non-empty. Type 1 tiles show the text "uploadDate -
	 * dueDate".
	 */
	private void setNotificationTiles(LinearLayout ll, final ArrayList<HashMap<String, String>> arrList, boolean setListeners) {
		View tiles;
		ll.removeAllViews();
		for (final HashMap<String, String> data : arrList) {
			// trashRL is passed only as the parent that supplies layout parameters. Passing false
			// leaves the tile detached until ll.addView.
			tiles = getLayoutInflater().inflate(R.layout.noti_tv, trashRL, false);
			String subject = data.get("subject");
			String description = data.get("description");
			int type = MobileUtils.toInt(data.get("type"));
			if (TextUtils.isEmpty(subject)) {
				subject = "";
			}
			if (TextUtils.isEmpty(description)) {
				description = "";
			}
			((TextView) tiles.findViewById(R.id.title_tv)).setText(Html.fromHtml(subject));
			((TextView) tiles.findViewById(R.id.title_description)).setText(Html.fromHtml(description));
			if (type == 3) {
				if (!TextUtils.isEmpty(data.get("filePath")) && !TextUtils.isEmpty(data.get("fileNm")) && !TextUtils.isEmpty(data.get("fileExtn"))) {
					tiles.findViewById(R.id.download_btn).setVisibility(View.VISIBLE);
					tiles.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utility.downloadBulletin(data, NotificationActivity.this);
						}
					});
				}
				tiles.findViewById(R.id.uploadDate).setVisibility(View.VISIBLE);
				((TextView) tiles.findViewById(R.id.uploadDate)).setText(data.get("uploadDate"));
			} else {
				tiles.findViewById(R.id.download_btn).setVisibility(View.GONE);
				tiles.findViewById(R.id.uploadDate).setVisibility(View.GONE);
			}
			if (type == 1) {
				tiles.findViewById(R.id.date).setVisibility(View.VISIBLE);
				((TextView) tiles.findViewById(R.id.date)).setText(data.get("uploadDate") + " - " + data.get("dueDate"));
			}
			if (setListeners) {
				setListeners(tiles);
			}
			ll.addView(tiles);
		}
	}

	/**
	 * A long press starts selection mode. While it is active, taps toggle tiles by their index.
	 * The index is read from the tile's current position in its layout.
	 */
	private void setListeners(View tiles) {
		tiles.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning false during selection avoids starting a second action mode.
				if (actionMode != null) {
					return false;
				}
				// Start the CAB using the ActionMode.Callback defined below
				actionMode = startActionMode(actionModeCall);
				seletedSet = new HashSet<Integer>();
				view.setSelected(true);
				view.findViewById(R.id.relativeLayout).setBackgroundColor(getResources().getColor(R.color.lsa_greenishBlue));
				// Records the tile's current position in its page container.
				seletedSet.add(((ViewGroup) view.getParent()).indexOfChild(view));
				return true;
			}

		});

		tiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (actionMode == null) {
					return;
				}
				int index = ((ViewGroup) view.getParent()).indexOfChild(view);
				if (seletedSet.contains(index)) {
					seletedSet.remove(index);
					view.setSelected(false);
					view.findViewById(R.id.relativeLayout).setBackgroundColor(getResources().getColor(R.color.lsa_background_green));
					// Deselecting the last selected tile ends selection mode.
					if (seletedSet.isEmpty()) {
						actionMode.finish();
					}
				} else {
					view.setSelected(true);
					view.findViewById(R.id.relativeLayout).setBackgroundColor(getResources().getColor(R.color.lsa_greenishBlue));
					seletedSet.add(index);
				}
			}

		});
	}

	/**
	 * Drives selection mode. It inflates menu_notification, treats any menu item as the trash
	 * action, and on exit restores the background of the selected tiles and clears actionMode.
	 */
	ActionMode.Callback actionModeCall = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_notification, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
			// Ends the mode before asking for confirmation. onDestroyActionMode does not clear
			// seletedSet, so moveSelectedToTrash can still read the chosen indexes after Ok.
			actionMode.finish();
			confirmMoveToTrash();
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resets the tiles on the page given by pageSelected, using the recorded indexes.
			if (!seletedSet.isEmpty()) {
				LinearLayout ll = getSelectedLayout();
				for (Integer i : seletedSet) {
					View view = ll.getChildAt(i);
					view.findViewById(R.id.relativeLayout).setBackgroundColor(getResources().getColor(R.color.lsa_background_green));
				}
			}
			actionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}
	};

	/**
	 * Only Ok goes on to moveSelectedToTrash. Cancel just closes the dialog.
	 */
	private void confirmMoveToTrash() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Click Ok to move notification to trash");
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				moveSelectedToTrash();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Marks each selected notice with status "4" and sends them to the server as a Gson JSON array
	 * with operation TRASH_ALERT. Without waiting for the reply, it moves the notices and their
	 * tiles into Trash on screen.
	 */
	private void moveSelectedToTrash() {
		if (seletedSet.isEmpty()) {
			return;
		}
		final ArrayList<HashMap<String, String>> arrList = getSelectedDataList();
		final ArrayList<HashMap<String, String>> moveToTrash = new ArrayList<HashMap<String, String>>();

		for (Integer i : seletedSet) {
			HashMap<String, String> map = arrList.get(i);
			// The map is changed in place, so every list that holds the same map object sees the
			// new status.
			map.put("status", "4");
			moveToTrash.add(map);
		}
		// Runs the request in the background. The reply's "message" is shown as a toast, and a
		// reply without an error flag also sets StaffHomePageNew.notiChanged. A String result
		// shows nothing.
		new LSAsyncTask<>(NotificationActivity.this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
				list.add(new BasicNameValuePair("operationId", "TRASH_ALERT"));
				list.add(new BasicNameValuePair("list", new Gson().toJson(moveToTrash)));
				return ServerMethods.saveAtAcademiaServerJSON(list);
			}

			@Override
			public void onPostExecute(Object result) {
				if (result instanceof String) {
				} else {
					JSONObject fee = (JSONObject) result;
					try {
						if (fee.getBoolean("errorFlag")) {
							Toast.makeText(NotificationActivity.this, fee.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NotificationActivity.this, fee.getString("message"), Toast.LENGTH_SHORT).show();
							StaffHomePageNew.notiChanged = true;
						}
					} catch (JSONException e) {
						Toast.makeText(NotificationActivity.this, "Some error occurred!!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onProgressUpdate(Object... arg0) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object arg0) {
			}
		}).execute();

		LinearLayout selectedLayout = getSelectedLayout();
		LinearLayout trashLayoutChild = (LinearLayout) trashRL.findViewById(R.id.data_ll);
		// Hides Trash's no-data view before its first tile arrives.
		if (trashLayoutChild.getChildCount() == 0) {
			trashRL.findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
		}
		int index;
		View child;
		// Looks up each map's index again before each move, because earlier removals shift later
		// tiles. If tiles 0 and 2 are chosen and 0 moves first, the other map is then found at
		// index 1.
		for (HashMap<String, String> map : moveToTrash) {
			index = arrList.indexOf(map);
			trashList.add(arrList.remove(index));
			child = selectedLayout.getChildAt(index);
			// Tiles moved to Trash lose their listeners and are made non-clickable.
			child.setOnLongClickListener(null);
			child.setOnClickListener(null);
			child.setClickable(false);
			child.setLongClickable(false);
			selectedLayout.removeViewAt(index);
			trashLayoutChild.addView(child);
			// A status 2 or 3 notice also sits in newList, or in Completed or Pending when moved
			// from Inbox, so it is removed there too. On the page it came from, indexOf returns -1
			// and nothing changes.
			removeFromPage(newNoticesRL, newList, map);
			removeFromPage(completedRL, completedList, map);
			removeFromPage(pendingRL, pendingList, map);
		}
		// Flags the staff home page that the notices have changed.
		StaffHomePageNew.notiChanged = true;

	}

	/**
	 * Finds the map with List.indexOf, which compares HashMaps by their entries, then removes that
	 * entry and the tile at the same index. It does nothing when the map is absent.
	 */
	private void removeFromPage(FrameLayout page, ArrayList<HashMap<String, String>> list, HashMap<String, String> map) {
		int i = list.indexOf(map);
		if (i >= 0) {
			list.remove(i);
			((LinearLayout) page.findViewById(R.id.data_ll)).removeViewAt(i);
		}
	}

	/**
	 * Position 0 and any other value fall through to the Inbox container.
	 */
	private LinearLayout getSelectedLayout() {
		switch (pageSelected) {
		case 1:
			return (LinearLayout) completedRL.findViewById(R.id.data_ll);
		case 2:
			return (LinearLayout) pendingRL.findViewById(R.id.data_ll);
		case 3:
			return (LinearLayout) trashRL.findViewById(R.id.data_ll);

		default:
			return (LinearLayout) newNoticesRL.findViewById(R.id.data_ll);
		}
	}

	private ArrayList<HashMap<String, String>> getSelectedDataList() {
		switch (pageSelected) {
		case 1:
			return completedList;
		case 2:
			return pendingList;
		case 3:
			return trashList;

		default:
			return newList;
		}
	}

	/**
	 * Fetches notices with FETCH_ALERT_NOTICES. On a non-String result it resets notiChanged and
	 * sorts the maps by status: 1 goes to Inbox only, 2 to Completed and Inbox, 3 to Pending and
	 * Inbox, and 4 to Trash. Other values are dropped.
	 */
	private void notifications() {
		new LSAsyncTask<>(NotificationActivity.this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
				list.add(new BasicNameValuePair("operationId", "FETCH_ALERT_NOTICES"));
				return ServerMethods.connectToServerJSONtoArrayList(list);
			}

			@Override
			public void onPostExecute(Object result) {
				// A String result skips sorting but still builds the pager, with all four lists
				// empty.
				if (result instanceof String) {
				} else {
					notiChanged = false;

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> arrList = (ArrayList<HashMap<String, String>>) result;
					if (arrList == null || arrList.size() == 0) {
						// A null or empty list returns here, before the pager, filter button and
						// heading are set up.
						return;
					}
					for (HashMap<String, String> map : arrList) {
						MobileUtils.toInt(map.get("type"));
						// Integer.parseInt throws NumberFormatException when "status" is absent or
						// not a whole number.
						int status = Integer.parseInt(map.get("status"));
						switch (status) {
						case 1:
							newList.add(map);
							break;
						case 2:
							completedList.add(map);
							newList.add(map);
							break;
						case 3:
							pendingList.add(map);
							newList.add(map);
							break;
						case 4:
							trashList.add(map);
							break;

						default:
							break;
						}
					}
				}
				setViewPager((ViewPager) findViewById(R.id.viewPager));
				findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The filter popup cannot be opened while selection mode is active.
						if (actionMode != null) {
							return;
						}
						showFilterOptions(v);
					}
				});
				((TextView) findViewById(R.id.heading)).setText("All");
				// Gives seletedSet a non-null value before any selection has been made.
				seletedSet = new HashSet<Integer>();

			}

			@Override
			public void onProgressUpdate(Object... arg0) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object arg0) {
			}
		}).execute();
	}
}
