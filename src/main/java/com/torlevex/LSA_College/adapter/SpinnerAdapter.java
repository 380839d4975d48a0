/*
 * Adapts a list of string maps for a Spinner, showing each map's "kLabel" value in both the closed
 * view and the drop-down rows. getItem returns the whole map, so callers can read the selected
 * row's other keys, and getItemId is just the position. The list is kept by reference rather than
 * copied.
 */
package com.torlevex.LSA_College.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Spinner adapter over row maps, showing each row's "kLabel" value.
 */
public class SpinnerAdapter extends BaseAdapter {
	
	private static final String KEY_LABEL = "kLabel";
	
	private final List<Map<String, String>> data;
	private final LayoutInflater inflater;
	private final int dropDownLayoutRes;
	
	public SpinnerAdapter(Context context, List<Map<String, String>> data) {
		// Drop-down rows default to the platform's simple_spinner_dropdown_item layout.
		this(context, data, android.R.layout.simple_spinner_dropdown_item);
	}
	
	public SpinnerAdapter(Context context, List<Map<String, String>> data, int dropDownLayoutRes) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.dropDownLayoutRes = dropDownLayoutRes;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, dropDownLayoutRes);
	}
	
	/**
	 * Reuses convertView when one is given. Either layout must contain a TextView with id
	 * android.R.id.text1. A map without "kLabel" gives null, which TextView shows as empty text.
	 */
	private View bind(int position, View convertView, ViewGroup parent, int layoutRes) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(layoutRes, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(data.get(position).get(KEY_LABEL));
		return view;
	}
}
