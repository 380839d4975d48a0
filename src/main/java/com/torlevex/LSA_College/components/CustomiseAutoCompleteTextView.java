/*
 * A student search field. initialise styles the field, stores the callback and attaches a text
 * watcher. After each change that leaves at least one character, the watcher asks the callback to
 * fetch matches for the current text. The two setData overloads fill the suggestion list; when a
 * suggestion is picked, they report the student to the callback and clear the field. initialise
 * must run before setData's listeners fire, because those listeners use the callback it stores.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.torlevex.LSA_College.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomiseAutoCompleteTextView extends AutoCompleteTextView
{
	StudentSearchCallBack studentSearchCallBack;
	public CustomiseAutoCompleteTextView(Context context) 
	{
		super(context);
		
	}

	public CustomiseAutoCompleteTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
	}

	public CustomiseAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		
	}
	/**
	 * Each call adds one more watcher, so calling initialise twice would request every search
	 * twice.
	 */
	private void textListener()
	{
		CustomiseAutoCompleteTextView.this.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
				// When the field is cleared after a pick, the text length is 0, so clearing does
				// not start another fetch.
				if(arg0.length()>=1)
					studentSearchCallBack.fetchStudentNameAndSxn(String.valueOf(CustomiseAutoCompleteTextView.this.getText()));
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});
	}
	public void initialise(Context context,StudentSearchCallBack studentSearchCallBack)
	{
		this.studentSearchCallBack = studentSearchCallBack;
		setHint("Enter Student Name Or Id");
		setSingleLine();
		setHintTextColor(getResources().getColor(R.color.lsa_greenishBlue));
		setTextColor(getResources().getColor(R.color.lsa_white));
		setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_text_bg));
		// Suggestions drop down after one typed character.
		setThreshold(1);
		textListener();
	}
	/**
	 * After a pick the field holds the chosen suggestion, and that text is the key into NameAndId.
	 * A name that is not in the map gives a null id.
	 */
	public void setData(ArrayList<String> list,final HashMap<String, String> NameAndId)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.staff_suggestion, list);
		CustomiseAutoCompleteTextView.this.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3 
			) 
			{
				// The text is read before it is cleared, because setText("") would wipe out the
				// key.
				String id = NameAndId.get(CustomiseAutoCompleteTextView.this.getText().toString());
				CustomiseAutoCompleteTextView.this.setText("");
				studentSearchCallBack.showSelectedStudent(id);
            }
        });
	}

	/**
	 * A null or empty list returns early. The previous adapter and click listener then stay in
	 * place.
	 */
	public void setData(final ArrayList<String> list, final ArrayList<HashMap<String, Object>> studentsList)
	{
		if(list == null || list.size() == 0)
			return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.staff_suggestion, list);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();

		this.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3
			)
			{
				// The clicked item's index in list indexes studentsList, so the two must line up.
				int index = list.indexOf(arg0.getItemAtPosition(position));
				// indexOf returns the first equal string, so two students with identical
				// suggestion text both resolve to the first one's record.
				studentSearchCallBack.showSelectedStudentNew(studentsList.get(index));
				// In this overload the callback receives the record before the field is cleared.
				CustomiseAutoCompleteTextView.this.setText("");
			}
		});
	}
}
