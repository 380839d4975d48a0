/*
 * Shows the tracking history of one file as a vertical list of stage tiles. onCreate reads the
 * file reference number and two optional parallel lists of status codes and labels from the
 * launching intent, then fetches the file detail and inflates one tile per stage into the
 * file_track_lay container. Each tile's status label is found by looking up the stage's status
 * code in value and taking the label at the same index in statusList. Tiles offer a remarks popup
 * and, for stages with attachments, a popup list of attachment names that are opened or downloaded
 * on tap. Server calls run through LSAsyncTask and touch views only in onPostExecute.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FileTrack extends LSAStaffActionBarBaseClass {

	/**
	 * Reference number of the tracked file; it is sent with every server request this activity
	 * makes.
	 */
	private String fileRefNum;
	/**
	 * Display labels for stage statuses, index-aligned with value, so the label for value.get(i)
	 * is statusList.get(i).
	 */
	private ArrayList<String> statusList;
	private ArrayList<String> value;

	/**
	 * Shows text in a wrap-content popup just below the anchor view, shifted 5 pixels left;
	 * focusable so the popup takes input while open.
	 */
	public static void showInfo(View view, final Context context, String text) {
		final PopupWindow pw = new PopupWindow(context);

		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setPadding(8, 5, 8, 5);
		tv.setTextColor(context.getResources().getColor(R.color.noti_color));
		tv.setText(text);
		pw.setContentView(tv);
		pw.setFocusable(true);

		pw.showAsDropDown(view, -5, 0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getFileDetail looks up file_name and file_track_lay.
		setContentView(R.layout.activity_file_track);
		Intent intent = this.getIntent();
		this.fileRefNum = intent.getStringExtra("fileRefNum");
		statusList = intent.getStringArrayListExtra("statusList");
		value = intent.getStringArrayListExtra("statusVal");
		// The status lookup is requested only when the intent did not supply both lists; the
		// detail request starts right after without waiting for it.
		if (statusList == null || value == null)
			getFileStatus();
		this.getFileDetail();
	}

	private void getFileDetail() {

		LSAsyncTask lsAsyncTask = new LSAsyncTask(FileTrack.this,
				new DoAsASyncTask() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public Object doInBackground(Object... object) {

						ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
						nvps.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
						nvps.add(new BasicNameValuePair("operationId",
								"GET_FILE_DETAIL"));
						nvps.add(new BasicNameValuePair("fileRefNum",
								fileRefNum));
						return ServerMethods.connectToServerScreen(nvps);
					}

					@Override
					public void onProgressUpdate(Object... object) {

					}

					@Override
					public void onPostExecute(Object object) {

						// A String result is treated as having no usable detail, so nothing is
						// drawn.
						if(object instanceof String)
							return;
						
						JSONObject jsonObject = (JSONObject) object;
						TextView tv = (TextView) findViewById(R.id.file_name);
						tv.setText(MobileUtils.getJSONString(jsonObject,
								"fileName"));

						final JSONArray stages = MobileUtils.getJSONArray(
								jsonObject, "stages4File");

						LinearLayout ll = (LinearLayout) findViewById(R.id.file_track_lay);

						// The file name is set before this check, so a file with no stages still
						// shows its name with an empty track.
						if (stages == null || stages.length() == 0)
							return;

						RelativeLayout rl;

						for (int i = 0; i < stages.length(); i++) {

							final JSONObject stage = MobileUtils
									.getJSONObject(stages, i);

							// Inflated against ll with attachToRoot false so the tile gets layout
							// params for ll but is added only after all its views are filled in.
							rl = (RelativeLayout) getLayoutInflater().inflate(
									R.layout.file_track_tile, ll, false);

							TextView dateView = (TextView) rl
									.findViewById(R.id.date);

							dateView.setText(MobileUtils.getJSONString(stage,
									"forwardDate"));

							// Status labels appear only if both lookup lists are non-null when the
							// tiles are built; otherwise the status view keeps its layout default.
							if (value != null && statusList != null) {

								TextView status = (TextView) rl
										.findViewById(R.id.status);

								// Example: value ["1","2"] and statusList ["Open","Closed"] with
								// stage status "2" give index 1, shown as "Closed"; an unknown
								// code gives -1 and no text is set.
								int statusIndex = value.indexOf(MobileUtils
										.getJSONString(stage, "status"));
								if (statusIndex >= 0 && statusIndex < statusList.size())
									status.setText(statusList.get(statusIndex));

							}

							TextView user = (TextView) rl
									.findViewById(R.id.user_name);
							user.setText("Forwarded By : "
									+ MobileUtils.getJSONString(stage,
											"forwardBy"));

							TextView replyTo = (TextView) rl
									.findViewById(R.id.reply_to);
							replyTo.setText("Reply To : "
									+ MobileUtils.getJSONString(stage,
											"replyTo"));

							// The last tile gets match-parent width and height in place of its
							// inflated params, so it stretches to fill the rest of the container.
							if (i == stages.length() - 1) {

								rl.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT));
							}

							// stage is a final local per iteration, so each tile's listeners read
							// their own stage's remarks and stageNo.
							rl.findViewById(R.id.info).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											showInfo(view, FileTrack.this,
													MobileUtils.getJSONString(
															stage, "remarks"));
										}

									});
							rl.findViewById(R.id.download_file)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {

											getAttachments(
													MobileUtils.getJSONInt(
															stage, "stageNo"),
													view);
										}

									});
							
							// Stages reporting zero attachments hide the download button, so its
							// listener is never reachable there.
							if(MobileUtils.getJSONInt(stage, "attachmentsAdded")==0)
							{
								rl.findViewById(R.id.download_file).setVisibility(View.GONE);
							}

							ll.addView(rl);
						}

					}

					@Override
					public void onCancelled(Object object) {

					}

					@Override
					public void onCancelled() {

					}

				});
		// Runs asynchronously; onCreate returns before any tile exists.
		lsAsyncTask.execute();
	}

	/**
	 * Fetches the attachment names for one stage and lists them in a popup anchored to the tapped
	 * download button.
	 */
	private void getAttachments(final int stageNo, final View anchor) {

		LSAsyncTask lsAsyncTask = new LSAsyncTask(FileTrack.this,
				new DoAsASyncTask() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public Object doInBackground(Object... object) {

						ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
						nvps.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
						nvps.add(new BasicNameValuePair("operationId",
								"GET_ATTACHMENT_FOR_STAGE"));
						nvps.add(new BasicNameValuePair("fileRefNum",
								fileRefNum));
						// The stage number travels as its decimal string, for example 3 becomes
						// "3".
						nvps.add(new BasicNameValuePair("stageId", stageNo + ""));

						return ServerMethods
								.connectToServerJSONtoArrayList(nvps);
					}

					@Override
					public void onProgressUpdate(Object... object) {

					}

					@SuppressWarnings("unchecked")
					@Override
					public void onPostExecute(Object object) {

						// Any result other than a list, such as a failure, shows no popup.
						if (object instanceof ArrayList) {

							ArrayList<HashMap<String, String>> attachments = (ArrayList<HashMap<String, String>>) object;

							// The array has one slot per returned entry. Entries without an
							// attachmentName get an empty slot.
							final String[] attachmentsList = new String[attachments
									.size()];

							for (int i = 0; i < attachments.size(); i++) {
								HashMap<String, String> hashMap = attachments
										.get(i);

								if (hashMap.containsKey("attachmentName")) {
									attachmentsList[i] = hashMap
											.get("attachmentName").toString();
								} else {
									attachmentsList[i] = "";
								}

							}

							final ListPopupWindow lpw = new ListPopupWindow(
									FileTrack.this);

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									FileTrack.this, R.layout.popup_list_menu,
									attachmentsList);

							lpw.setAdapter(adapter);

							lpw.setAnchorView(anchor);

							// Content width is measured from the adapter's items so the widest
							// attachment name fits.
							lpw.setContentWidth(Utility.measureWidth(adapter,
									FileTrack.this));

							lpw.setModal(true);

							lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {

									// pos indexes attachmentsList directly because the adapter is
									// backed by that same array.
									ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
									nvps.add(new BasicNameValuePair(
											"fileAttachmentName",
											attachmentsList[pos]));
									nvps.add(new BasicNameValuePair("stageId",
											stageNo + ""));
									nvps.add(new BasicNameValuePair(
											"requestType", "fileCirculation"));
									nvps.add(new BasicNameValuePair(
											"fileRefNum", fileRefNum));

									// The download URL is the base download address plus the query
									// built from the four parameters; the attachment name is also
									// passed as the file name.
									DownloadService.openOrDownloadAsRequired(
											FileTrack.this, LoginUtils.DOWNLOAD_URL
													+ Utility.urlBuilder(nvps),
											attachmentsList[pos]);
								}
							});

							lpw.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									anchor.setSelected(false);

								}
							});
							// The anchor stays selected while the popup is open and is cleared by
							// the dismiss listener above.
							anchor.setSelected(true);
							lpw.show();

						}
					}

					@Override
					public void onCancelled(Object object) {

					}

					@Override
					public void onCancelled() {

					}

				});
		lsAsyncTask.execute();
	}
	
	/**
	 * Loads the status code and label lookup lists from the server, but only while statusList is
	 * still null.
	 */
	private void getFileStatus() {

		if (statusList == null) {

			LSAsyncTask lsAsyncTask = new LSAsyncTask(FileTrack.this,
					new DoAsASyncTask() {

						@Override
						public void onPreExecute() {

						}

						@Override
						public Object doInBackground(Object... object) {

							ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
							nvps.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
							nvps.add(new BasicNameValuePair("operationId",
									"GET_FILE_STATUS"));
							return ServerMethods.connectToServerJSONArray(nvps);
						}

						@Override
						public void onProgressUpdate(Object... object) {

						}

						@Override
						public void onPostExecute(Object object) {

							if (object instanceof JSONArray) {

								JSONArray statuses = (JSONArray) object;

								// Both lists are replaced before the empty check, so an empty
								// response leaves them non-null but empty.
								statusList = new ArrayList<String>();
								value = new ArrayList<String>();

								if (statuses == null || statuses.length() == 0)
									return;

								// Entries alternate: status value at even positions, its label at odd ones
								for (int i = 0; i < statuses.length(); i++) {
									try {
										// Example: ["1","Open","2","Closed"] yields value
										// ["1","2"] and statusList ["Open","Closed"]; an
										// odd-length array leaves value one entry longer, which
										// the bounds check in getFileDetail tolerates.
										if (i % 2 == 0)
											value.add(String.valueOf(statuses
													.get(i)));
										else
											statusList.add(String
													.valueOf(statuses.get(i)));

									} catch (JSONException e) {
										// A failing read is logged and that entry is skipped; the
										// loop carries on with the next position.
										e.printStackTrace();
									}
								}
							}

						}

						@Override
						public void onCancelled(Object object) {

						}

						@Override
						public void onCancelled() {

						}

					});
			lsAsyncTask.execute();
		}
	}
}
