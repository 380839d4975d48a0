/*
 * A dialog-mode spinner of label and value pairs. setValue appends a label, maps it to its value
 * and rebuilds the adapter. Selecting an item stores that label's value in the public field Id.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torlevex.LSA_College.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomiseSpinner extends Spinner
{
	ArrayList<String> list = new ArrayList<>();
	HashMap<String, String> map = new HashMap<>();
	/**
	 * Id stays null until the first selection event.
	 */
	public String Id;
	Context context;
	public CustomiseSpinner(Context context) 
	{
		super(context, MODE_DIALOG);
		this.context = context;
		this.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

	}
	/**
	 * Unlike the one-argument constructor, this one keeps the spinner's default background.
	 */
	public CustomiseSpinner(Context context,int test) 
	{
		super(context, MODE_DIALOG);
		this.context = context;

	}
	public void setValue(String key,String value)
	{
		list.add(key);
		// If a label is added twice, it appears twice in the list, but the map keeps only the last
		// value, so both entries give that value.
		map.put(key, value);
		// Each call builds a new adapter over the whole list and replaces the selection listener.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.staff_suggestion, list);
		setAdapter(spinnerAdapter);
		setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
			{
				Id=map.get(CustomiseSpinner.this.getSelectedItem());
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	

}
