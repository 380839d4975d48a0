/*
 * Binds each placement record to a newly inflated tile: title, subject, upload date and
 * description fill the text fields, the uploader row is hidden, and the download area is shown
 * dimmed. If the record's "isAttchmnt" value prints as "false", the download area is removed.
 * Otherwise a tap reads ancmntNo from the record's fileDtlsDTO array and passes it to
 * getAttachment, together with attchmntNo and a file name. getAttachment builds the download URL
 * and shows a toast when the download call reports failure.
 */
package com.torlevex.LSA_College.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PlacementsAdapter extends SimpleAdapter {
	private final Context context;
	private final ArrayList<HashMap<String, Object>> data;
	private final LayoutInflater layoutInflater;

	public PlacementsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		// The cast needs an ArrayList of HashMaps; any other List type throws ClassCastException
		// here. getView reads this same list by position, so it must match the list the parent
		// SimpleAdapter was given.
		this.data = (ArrayList<HashMap<String, Object>>) data;
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh tile instead of reusing convertView, so nothing carries over
		// between rows.
		RelativeLayout rl_materialTile = (RelativeLayout) layoutInflater.inflate(R.layout.student_content_layout_tile, null);

		// String.valueOf turns a missing key into the text "null" instead of throwing.
		Utility.setText((TextView) rl_materialTile.findViewById(R.id.tv_book), String.valueOf(data.get(position).get("title")), false);
		Utility.setText((TextView) rl_materialTile.findViewById(R.id.tv_chapter), String.valueOf(data.get(position).get("subject")), false);
		Utility.setText((TextView) rl_materialTile.findViewById(R.id.tv_topic), String.valueOf(data.get(position).get("uploadDate")), false);
		Utility.setText((TextView) rl_materialTile.findViewById(R.id.tv_description), String.valueOf(data.get(position).get("description")), false);

		rl_materialTile.findViewById(R.id.clt_uploaded_by).setVisibility(View.GONE);

		LinearLayout ll_download = (LinearLayout) rl_materialTile.findViewById(R.id.downloadLL);
		ll_download.setAlpha(0.4f);

		// This compares the string form, so both Boolean false and the string "false" hide the
		// area. A missing key throws NullPointerException here.
		if(data.get(position).get("isAttchmnt").toString().equals("false"))
			ll_download.setVisibility(View.GONE);
		else
			ll_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The record is looked up when the tap happens, not when the tile is built.
					// fileDtlsDTO must hold a JSONArray, and ancmntNo is read from the map
					// JSonHelper builds from it.
					String ancmntNo = (String) JSonHelper.jsonToMap((JSONArray) data.get(position).get("fileDtlsDTO")).get("ancmntNo");

					// The file name is the title followed directly by uploadDate, with no
					// separator between them.
					getAttachment(ancmntNo, data.get(position).get("attchmntNo").toString(), data.get(position).get("title").toString() + data.get(position).get("uploadDate").toString());
				}
			});

		return rl_materialTile;
	}

	public void getAttachment(String ancmntNo, String attchmntNo, String fileName) {
		// Appends the fixed requestType and the two numbers to LoginUtils.DOWNLOAD_URL as query
		// parameters.
		String filpath = LoginUtils.DOWNLOAD_URL + "&requestType=placementData&ancmntNo=" + ancmntNo + "&attchmntNo=" + attchmntNo;

		// Only a false return is reported to the user; a successful download shows nothing from
		// here.
		if(!ServerMethods.downloadStudyMaterial(filpath, context, fileName))
			Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT).show();
	}
}
