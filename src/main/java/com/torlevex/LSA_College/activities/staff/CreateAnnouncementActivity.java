/*
 * Lets staff write an announcement with a title and description for one class, and send it either
 * to every student in the class or to students ticked in a list. When the launching intent carries
 * a title, the same screen shows an existing announcement instead: the form is filled and locked,
 * and there is no submit button. onCreate reads the class and session ids from the intent, sets up
 * the list and starts fetchStudents. That task's result fills StudentsAdapter and, in read-only
 * mode, ticks the preset students. onSubmitAnnouncementClick checks the form, builds a bracketed
 * list of student ids and posts it with the class ids in a second background task. The adapter
 * records ticked rows as positions in the student JSONArray, so the array and that set must change
 * together.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAnnouncementActivity extends LSAStaffActionBarBaseClass {
    /**
     * Intent extra keys. The ids and session values are read with getInt and
     * PROG_DISP_STAGE_SUBJ_SXN with getString, so callers must store them with matching types or
     * the defaults (0 or null) apply.
     */
    public static final String PROGRAM_ID = "PROGRAM_ID";
    public static final String PROGRAM_MODE = "PROGRAM_MODE";
    public static final String DISCIPLINE_ID = "DISCIPLINE_ID";
    public static final String SUBJECT_ID = "SUBJECT_ID";
    public static final String SECTION_ID = "SECTION_ID";
    public static final String STAGE_ID = "STAGE_ID";
    public static final String SSN_YR = "SSN_YR";
    public static final String SSN_GRP = "SSN_GRP";
    public static final String SSN_NO = "SSN_NO";
    public static final String PROG_DISP_STAGE_SUBJ_SXN = "PROG_DISP_STAGE_SUBJ_SXN";
    private int prgmId;
    private int prgmMode;
    private int dscplnId;
    private int subjId;
    private int sxnId;
    private int stageId;
    /**
     * Session year, group and number are kept as strings because they are only ever sent as
     * request parameters.
     */
    private String ssnYr;
    private String ssnGrp;
    private String ssnNo;

    private EditText title;
    private EditText description;
    private ListView listView;
    private RadioGroup radioGroup;
    private StudentsAdapter adapter;
    /**
     * Starts empty, so submit reports "No students" until the fetch succeeds; it is then replaced
     * by the fetched array, which the adapter shares.
     */
    private JSONArray studentsList = new JSONArray();
    private String titleText, descText, selectedStuList;
    /**
     * Student ids parsed from the selectedStuList extra. It is non-null only in read-only mode,
     * where onPostExecute uses it to decide which rows to tick.
     */
    JSONArray finalSelectedStu;
    /**
     * Hides the keyboard and shows the student list only when an option other than "all students"
     * is picked. Submit later uses the list's visibility to choose between the ticked students and
     * the whole class.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            listView.setVisibility(i == R.id.radioButton_create_announcement_all_students ? View.INVISIBLE : View.VISIBLE);
        }
    };

    /**
     * Loads the class roster for the key passed from onCreate. Its result fills the list and also
     * drives the empty-roster check in submit.
     */
    private LSAsyncTask fetchStudents = new LSAsyncTask(this, new DoAsASyncTask() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object... strings) {
            // Guards against a missing or non-string key; the error string then reaches
            // onPostExecute, which shows it as a toast.
            if (strings != null && strings.length > 0 && strings[0] instanceof String) {
                String progDispStageSubjSxn = (String) strings[0];
                ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
                pairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_NEW"));
                pairs.add(new BasicNameValuePair("progDispStageSubjSxn", progDispStageSubjSxn));
                pairs.add(new BasicNameValuePair("ssnYr", ssnYr));
                pairs.add(new BasicNameValuePair("ssnNo", ssnNo));
                pairs.add(new BasicNameValuePair("ssnGrp", ssnGrp));
                return ServerMethods.connectToServer(pairs);
            }
            return "Some error occurred";
        }

        @Override
        public void onPostExecute(Object o) {
            // Any result other than a JSONArray is treated as an error message string.
            if (o instanceof JSONArray) {
                studentsList = (JSONArray) o;
                // swapContent clears the ticked set, so the preset ticks below must be applied
                // after this call, not before it.
                adapter.swapContent(studentsList);

                if (finalSelectedStu != null) {
                    // Used as a set of ids (every value is null), giving a constant-time lookup
                    // while scanning the roster.
                    Map<String, Object> selectedStudents = new HashMap<>();
                    for (int i = 0; i < finalSelectedStu.length(); i++) {
                        String studentId = null;
                        try {
                            studentId = finalSelectedStu.getString(i);
                            selectedStudents.put(studentId, null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Converts the preset ids into list positions, because the adapter tracks
                    // ticks by position. For example, ids ["7"] against a roster whose second
                    // entry has studentId "7" give {1}.
                    Set<Integer> finalSelectedStuList = new HashSet<>();
                    for (int i = 0; i < studentsList.length(); i++) {
                        String stuId = null;
                        try {
                            stuId = studentsList.getJSONObject(i).getString("studentId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (selectedStudents.containsKey(stuId)) {
                            finalSelectedStuList.add(i);
                        }
                    }
                    // Locks the checkboxes so the recipients of an announcement being viewed can't
                    // be changed.
                    adapter.showSelectedStu = true;
                    adapter.setCheckedList(finalSelectedStuList);
                }

            } else
                Toast.makeText(CreateAnnouncementActivity.this, (String) o, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgressUpdate(Object... printThis) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onCancelled(Object param) {
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_announcement);
        showBackButton();
        listView = (ListView) findViewById(R.id.listView_create_announcement_student_list);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_create_announcement_students);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        title = (EditText) findViewById(R.id.editText_create_announcement_title);
        Utility.checkLength(this, title, 50);
        description = (EditText) findViewById(R.id.editText_create_announcement_description);
        Utility.checkLength(this, description, 200);
        // Stays hidden until the radio group selects individual students or a preset list is
        // supplied below.
        listView.setVisibility(View.INVISIBLE);

        Bundle b = getIntent().getExtras();
        prgmId = b.getInt(PROGRAM_ID, 0);
        prgmMode = b.getInt(PROGRAM_MODE, 0);
        dscplnId = b.getInt(DISCIPLINE_ID, 0);
        subjId = b.getInt(SUBJECT_ID, 0);
        sxnId = b.getInt(SECTION_ID, 0);
        stageId = b.getInt(STAGE_ID, 0);
        // Session values arrive as ints and are sent as strings, so an absent one becomes "0".
        ssnYr = String.valueOf(b.getInt(SSN_YR, 0));
        ssnGrp = String.valueOf(b.getInt(SSN_GRP, 0));
        ssnNo = String.valueOf(b.getInt(SSN_NO, 0));
        String progDispStageSubjSxn = b.getString(PROG_DISP_STAGE_SUBJ_SXN);
        adapter = new StudentsAdapter(this, studentsList);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // A title extra means an existing announcement is being viewed. The field is locked and
        // the submit button removed, so onSubmitAnnouncementClick can't be triggered.
        if (intent.hasExtra("title")) {
            titleText = intent.getStringExtra("title");
            title.setText(titleText);
            title.setEnabled(false);
            title.setClickable(false);
            findViewById(R.id.submitButton).setVisibility(View.GONE);
        }

        if (intent.hasExtra("description")) {
            descText = intent.getStringExtra("description");
            description.setText(descText);
            description.setEnabled(false);
            description.setClickable(false);


        }

        // In read-only mode the radio choice doesn't apply, so the group is hidden and the list
        // shown. If the JSON fails to parse, finalSelectedStu stays null and the radio group
        // remains visible.
        if (intent.hasExtra("selectedStuList")) {
            selectedStuList = intent.getStringExtra("selectedStuList");
            try {
                finalSelectedStu = new JSONArray(selectedStuList);
                findViewById(R.id.radioGroup_create_announcement_students).setVisibility(View.GONE);
                findViewById(R.id.listView_create_announcement_student_list).setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With a plain-text raw input type, the keyboard offers a Done action for the description
        // instead of a newline key.
        description.setImeOptions(EditorInfo.IME_ACTION_DONE);
        description.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Runs after the adapter has been created, because onPostExecute calls
        // adapter.swapContent.
        fetchStudents.execute(progDispStageSubjSxn);
    }

    /**
     * The checks run in order and stop at the first failure: empty roster, empty title, empty
     * description, and then, only when the list is visible, no ticked student.
     */
    public void onSubmitAnnouncementClick(View v) {

        if (studentsList.length() == 0) {
            Toast.makeText(this, "No students in this class", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(title.getText()))
            Toast.makeText(this, "Enter title", Toast.LENGTH_SHORT).show();

        else if (TextUtils.isEmpty(description.getText()))
            Toast.makeText(this, "Enter description", Toast.LENGTH_SHORT).show();

        else if (listView.getVisibility() == View.VISIBLE && adapter.getCheckedStudents().length() == 0)
            Toast.makeText(this, "Select students", Toast.LENGTH_SHORT).show();
        else {
            JSONArray studentsSelected;
            // A visible list means students were picked one by one; otherwise every fetched
            // student is a recipient.
            if (listView.getVisibility() == View.VISIBLE)
                studentsSelected = adapter.getCheckedStudents();
            else studentsSelected = studentsList;

            // Builds a list of unquoted ids. For ids 12 and 15 the loop gives "[12,15," and
            // deleting the last character leaves "[12,15]"; once at least one id is appended, that
            // last character is the trailing comma.
            StringBuilder selectedStudentsBuilder = new StringBuilder("[");
            try {
                for (int i = 0; i < studentsSelected.length(); i++) {
                    selectedStudentsBuilder.append(studentsSelected.getJSONObject(i).getString("studentId")).append(",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectedStudentsBuilder.deleteCharAt(selectedStudentsBuilder.length() - 1);
            selectedStudentsBuilder.append("]");

            new LSAsyncTask(this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] strings) {
                    // Relies on execute receiving the String[] below as its argument array: index
                    // 0 is the title, 1 the description and 2 the bracketed student list.
                    if (strings instanceof String[]) {
                        String[] infoList = (String[]) strings;
                        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
                        pairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                        pairs.add(new BasicNameValuePair("operationId", "NEW_ANNOUNCEMENT"));
                        // Class ids are sent as decimal strings, so a missing intent extra is sent
                        // as "0".
                        pairs.add(new BasicNameValuePair("prgmId", "" + prgmId));
                        pairs.add(new BasicNameValuePair("prgmMode", "" + prgmMode));
                        pairs.add(new BasicNameValuePair("dscplnId", "" + dscplnId));
                        pairs.add(new BasicNameValuePair("subjId", "" + subjId));
                        pairs.add(new BasicNameValuePair("stageId", "" + stageId));
                        pairs.add(new BasicNameValuePair("sxnId", "" + sxnId));
                        pairs.add(new BasicNameValuePair("title", infoList[0]));
                        pairs.add(new BasicNameValuePair("description", infoList[1]));
                        pairs.add(new BasicNameValuePair("students", infoList[2]));
                        pairs.add(new BasicNameValuePair("ssnYr", ssnYr));
                        pairs.add(new BasicNameValuePair("ssnGrp", ssnGrp));
                        pairs.add(new BasicNameValuePair("ssnNo", ssnNo));
                        return ServerMethods.connectToServerJSONResponse(pairs);
                    }
                    return "Some error occurred";
                }

                @Override
                public void onProgressUpdate(Object[] objects) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object o) {

                }

                @Override
                public void onPostExecute(Object o) {
                    // A JSONObject reply carries errorFlag. When it is true the server message is
                    // shown and the form stays open; otherwise the activity closes. A reply
                    // missing either field only prints a stack trace.
                    if (o instanceof JSONObject) {
                        JSONObject obj = (JSONObject) o;
                        try {
                            if (obj.getBoolean("errorFlag")) {
                                Toast.makeText(CreateAnnouncementActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CreateAnnouncementActivity.this, "Announcement created", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(CreateAnnouncementActivity.this, (String) o, Toast.LENGTH_SHORT).show();
                }
            }).execute(new String[]{title.getText().toString(), description.getText().toString(), selectedStudentsBuilder.toString()});
        }
    }

    /**
     * List adapter whose rows are checkboxes. Ticked rows are kept as positions in mData, so the
     * set only makes sense for the array it was built against.
     */
    private static class StudentsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        /**
         * When true, every row is made non-clickable, so a fixed recipient list can be shown.
         */
        boolean showSelectedStu = false;
        private LayoutInflater mInflater;
        private JSONArray mData;
        private Set<Integer> checkedList;

        StudentsAdapter(Context context, JSONArray data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
            checkedList = new HashSet<>();
        }

        /**
         * Returns the ticked student objects in the set's iteration order, not in list order;
         * submit reads only their studentId fields.
         */
        JSONArray getCheckedStudents() {
            JSONArray array = new JSONArray();
            try {
                for (Integer i : checkedList) {
                    array.put(mData.getJSONObject(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return array;
        }

        /**
         * Keeps the caller's set itself rather than a copy, so any later tick changes go into that
         * set.
         */
        void setCheckedList(Set<Integer> checked) {
            checkedList = checked;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return mData.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row each time, so a recycled box's listener can't alter checkedList
            convertView = mInflater.inflate(R.layout.tile_announcement_student, parent, false);
            // The root of the row layout is the CheckBox itself.
            CheckBox checkBox = ((CheckBox) convertView);
            if(showSelectedStu)
                checkBox.setClickable(false);

            // Set before the listener is attached, so restoring the tick doesn't call
            // onCheckedChanged.
            checkBox.setChecked(checkedList.contains(new Integer(position)));
            String studentInfo = "";
            try {
                JSONObject obj = mData.getJSONObject(position);
                studentInfo = obj.getString("studentName") + " (" + obj.getString("studentId") + ")";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkBox.setText(studentInfo);
            // The tag carries the row position to onCheckedChanged, since a single listener serves
            // every row.
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener(this);

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Adds or removes this row's position; because checkedList is a set, a position can't
            // appear twice.
            int pos = ((Integer) compoundButton.getTag());
            if (b)
                checkedList.add(new Integer(pos));
            else checkedList.remove(new Integer(pos));
        }

        /**
         * New data makes the old positions meaningless, so the ticks are cleared along with the
         * swap.
         */
        void swapContent(JSONArray data) {
            mData = data;
            checkedList.clear();
            notifyDataSetChanged();
        }
    }
}
