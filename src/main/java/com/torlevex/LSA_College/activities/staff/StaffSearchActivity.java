/*
 * Lets a user pick one staff member from a list passed in as a JSON string and returns the choice
 * to the calling screen. Text typed in the search box refilters the list case-insensitively on
 * staff id or name. The filtered array is both shown by the adapter and indexed by the selection
 * listener, so row positions map directly to entries. On selection, the chosen staff JSON is
 * returned with RESULT_OK, along with three pass-through extras from the launching intent.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.system.common.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffSearchActivity extends LSAStaffActionBarBaseClass {

    /**
     * Intent extra keys shared with the caller: the input list, the returned selection, and three
     * values echoed back unchanged.
     */
    public static final String EXTRA_STAFF_LIST = "EXTRA_STAFF_LIST";
    public static final String EXTRA_SELECTED_STAFF = "EXTRA_SELECTED_STAFF";
    public static final String EXTRA_SOME_POSITION = "EXTRA_SOME_POSITION";
    public static final String EXTRA_SUBJECT_DATA = "EXTRA_SUBJECT_DATA";
    public static final String EXTRA_LECTURE_DATE = "EXTRA_LECTURE_DATE";

    /**
     * Receives the adapter position of the tapped row, which is an index into searchList.
     */
    interface OnStaffSelectedListener {
        void onStaffSelected(int position);
    }

    private JSONArray staffListJson;
    /**
     * The currently shown subset. The same array object is handed to the adapter on every swap, so
     * listener indexes line up with the rows.
     */
    private JSONArray searchList = new JSONArray();
    private Adapter adapter;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text changes before the staff list has been parsed are ignored.
            if (StaffSearchActivity.this.staffListJson != null) {
                searchList = new JSONArray();
                // Empty or null text (the latter from the explicit call in onCreate) copies every
                // staff entry, so the full list is shown.
                if (TextUtils.isEmpty(s)) {
                    for (int i = 0; i < staffListJson.length(); i++) {
                        try {
                            searchList.put(staffListJson.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Both the query and the fields are upper-cased, so typing "ab" matches an id
                    // such as "S1AB" or a name containing "Ab".
                    String enteredValueUpperCaseStr = s.toString().toUpperCase();
                    for (int i = 0; i < staffListJson.length(); i++) {
                        try {
                            JSONObject obj = staffListJson.getJSONObject(i);

                            if (obj.getString("staffId").toUpperCase().contains(enteredValueUpperCaseStr)) {
                                searchList.put(obj);
                            } else if (obj.getString("name").toUpperCase().contains(enteredValueUpperCaseStr)) {
                                searchList.put(obj);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                adapter.swap(searchList);
            }
        }
    };

    /**
     * Builds the result intent from the tapped filtered entry. It copies EXTRA_SOME_POSITION,
     * EXTRA_SUBJECT_DATA and EXTRA_LECTURE_DATE from the launching intent, using defaults 0, null
     * and -1 when they are absent.
     */
    private OnStaffSelectedListener listener = position -> {
        Intent data = new Intent();
        try {
            data.putExtra(EXTRA_SELECTED_STAFF, searchList.getJSONObject(position).toString());
            data.putExtra(EXTRA_SOME_POSITION, getIntent().getIntExtra(EXTRA_SOME_POSITION, 0));
            data.putExtra(EXTRA_SUBJECT_DATA, getIntent().getStringExtra(EXTRA_SUBJECT_DATA));
            data.putExtra(EXTRA_LECTURE_DATE, getIntent().getLongExtra(EXTRA_LECTURE_DATE, -1));
            setResult(RESULT_OK, data);
            // The keyboard is hidden before finishing so it does not stay up over the returning
            // screen.
            Utility.hideSoftInput(this, getWindow().getDecorView());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_search);
        showBackButton();

        EditText editText = findViewById(R.id.editText_staffSearch_search);
        editText.addTextChangedListener(textWatcher);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_staffSearch_list);
        // The adapter starts empty and is filled by the first afterTextChanged call below.
        adapter = new Adapter(this, new JSONArray(), listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        String listAsJsonString = getIntent().getStringExtra(EXTRA_STAFF_LIST);
        try {
            staffListJson = new JSONArray(listAsJsonString);
            // Calling the watcher with null runs the empty-text branch, which shows the full list
            // once parsing succeeds.
            textWatcher.afterTextChanged(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested class, so it reaches the activity only through the listener passed in.
     */
    static class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        private LayoutInflater inflater;
        private OnStaffSelectedListener listener;
        private JSONArray staffList;

        Adapter(Context context, JSONArray staffList, OnStaffSelectedListener listener) {
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.staffList = staffList;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_staff_search, parent, false);
            return new Holder(itemView, listener);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            try {
                holder.bind(staffList.getJSONObject(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return staffList.length();
        }

        /**
         * Replaces the shown array by reference and redraws all rows.
         */
        void swap(JSONArray staffList) {
            this.staffList = staffList;
            notifyDataSetChanged();
        }

        static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView textViewUserId;
            private TextView textViewUserName;
            private OnStaffSelectedListener listener;

            Holder(View itemView, OnStaffSelectedListener listener) {
                super(itemView);
                // The whole row is the click target, and it reports its current adapter position
                // to the listener.
                itemView.setOnClickListener(this);
                this.listener = listener;
                textViewUserId = itemView.findViewById(R.id.textView_staffSearch_userId);
                textViewUserName = itemView.findViewById(R.id.textView_staffSearch_userName);
            }

            void bind(JSONObject jsonObject) {
                try {
                    textViewUserId.setText(jsonObject.getString("staffId"));
                    textViewUserName.setText(jsonObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(View v) {
                listener.onStaffSelected(getAdapterPosition());
            }
        }

    }

}
