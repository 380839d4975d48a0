/*
 * Lets staff enter and submit marks for one assignment's student submissions. onCreate reads the
 * assignment details and the maximum mark from the launching intent. fetchStudentsList then loads
 * the student rows from the server in the background and hands them to AssignmentMarksAdapter,
 * along with a status filter that swaps in a second list. Marks are typed on an on-screen
 * KeyboardView whose key handler edits the focused EditText and moves between fields. submitMarks
 * checks accepted rows against maxMarks, asks for confirmation, posts the adapter's data and
 * reloads the list when the server reports no error. The submit button is hidden while the custom
 * keypad is shown.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.staff.AssignmentMarksAdapter;
import com.torlevex.LSA_College.adapter.staff.AssignmentMarksFilterAdapter;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * conectToServer is shared by the fetch and the submit task, so starting either one replaces the
 * reference to the earlier task.
 */
public class AssignmentMarksActivity extends LSAStaffActionBarBaseClass {

    /**
     * onKey compares each key's primaryCode against these constants. one and two are the character
     * codes of '1' and '2' (49 and 50); the other digit codes are literal values.
     */
    public final static int one = (int) '1';
    public final static int two = (int) '2';
    public final static int three = 52;
    public final static int four = 53;
    public final static int five = 54;
    public final static int six = 55;
    public final static int seven = 56;
    public final static int eight = 57;
    public final static int nine = 58;
    public final static int zero = 59;

    /**
     * Codes for the non-digit keys: decimal point, previous field, next field, clear and submit.
     * onKey has a branch for each.
     */
    public final static int dot = 55023;
    public final static int PREV = 12454;
    public final static int NEXT = 59898;
    public final static int CLR = 55032;
    public final static int submit = 1234;
    /**
     * Created in setKeyboard and kept hidden until showCustomKeyboard runs. It is also handed to
     * each marks adapter built after a fetch.
     */
    KeyboardView mKeyboardView;
    RecyclerView recyclerView, recyclerViewFilter;
    /**
     * Maximum mark taken from the intent. submitMarks accepts a status-4 row only when its mark is
     * above 0 and at most this value.
     */
    double maxMarks;

    AssignmentMarksAdapter assignmentMarksAdapter;
    AssignmentMarksFilterAdapter assignmentMarksAdapterFilter;
    /**
     * Rows returned by the last fetch. Each map holds at least "status" (an Integer) and "marks".
     * It stays null until a fetch succeeds, and submitMarks checks for that.
     */
    ArrayList<HashMap<String, Object>> stuDataList;
    /**
     * Holds the most recent background task, either the fetch or the submit; each new task
     * overwrites it.
     */
    LSAsyncTask conectToServer;
    Button submit_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_marks);
        // Double.parseDouble throws if the "maxMarks" extra is missing or not numeric, so the
        // launching intent must supply a numeric string. The label below casts it to int, so 7.5
        // displays as "Max Marks:7".
        maxMarks = Double.parseDouble(getIntent().getStringExtra("maxMarks"));
        TextView tv_stdName = (TextView) findViewById(R.id.tv_assignmentName);
        tv_stdName.setText(getIntent().getStringExtra("resourceTitle"));
        ((TextView) findViewById(R.id.lastDate)).setText("Due Date: "+getIntent().getStringExtra("lastDaySubmitDate"));
        ((TextView) findViewById(R.id.tv_maxMarks)).setText("Max Marks:"+ (int)maxMarks);
        recyclerView = (RecyclerView) findViewById(R.id.marks_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewFilter = (RecyclerView) findViewById(R.id.marks_recycleViewFilter);
        recyclerViewFilter.setLayoutManager(new LinearLayoutManager(this));
        // The adapter built when the fetch finishes takes mKeyboardView and submit_btn.
        // setKeyboard and the submit_btn lookup below must therefore have run before that callback
        // does.
        fetchStudentsList();
        setKeyboard();
        submit_btn = (Button) findViewById(R.id.btn_submit);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssignmentMarksActivity.this.submitMarks();


            }
        });
        // Tapping the assignment title acts as back, so it first closes the custom keypad if it is
        // open.
        tv_stdName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Fetches the student submissions for the assignment and, on success, installs the marks
     * adapter and the status filter. The request carries the "assignmentNo" extra and the section
     * ids picked from ServerMethods.sexnIds by the "index" extra (default 0), converted to a
     * string by JSonHelper.
     */
    private void fetchStudentsList() {
        conectToServer = new LSAsyncTask(AssignmentMarksActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                try {
                    String progDispStageSubjSxn = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_ASSGN_SOL"));
                    nameValuePairs.add(new BasicNameValuePair("assignmentNo", getIntent().getStringExtra("assignmentNo")));
                    nameValuePairs.add(new BasicNameValuePair("progDispStageSubjSxn", progDispStageSubjSxn));
                    return ServerMethods.fetchforAsgnmntMarks(nameValuePairs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException while building the section string leads here. onPostExecute
                // treats this string as a failure and leaves the screen unchanged.
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object result) {
                // Any String result, including the error text above, returns here without touching
                // the views.
                if (result instanceof String) return;
                stuDataList = (ArrayList<HashMap<String, Object>>) result;
                // A null or empty result shows the no-data message together with the filter
                // controls, and no adapter is set.
                if (stuDataList == null || stuDataList.size() == 0) {
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                    findViewById(R.id.filter).setVisibility(View.VISIBLE);
                    findViewById(R.id.filterInfo).setVisibility(View.VISIBLE);

                } else {

                    // Status labels and their codes are kept in matching order: UNCHECKED 1,
                    // REJECTED 2, REDO 3, RESUBMITTED 5. Both lists go to the adapter.
                    ArrayList<String> status = new ArrayList<>();
                    status.add("UNCHECKED");
                    status.add("REJECTED");
                    status.add("REDO");
                    status.add("RESUBMITTED");

                    ArrayList<Integer> statusInt = new ArrayList<>();
                    statusInt.add(1);
                    statusInt.add(2);
                    statusInt.add(3);
                    statusInt.add(5);

                    ArrayList<HashMap<String, Object>> dataList = stuDataList;
                    AssignmentMarksAdapter assignmentMarksAdapterFinal = new AssignmentMarksAdapter(dataList, status, statusInt, AssignmentMarksActivity.this, mKeyboardView, recyclerView, submit_btn, maxMarks);
                    recyclerView.setAdapter(assignmentMarksAdapterFinal);

                    final TextView filterTv = (TextView) findViewById(R.id.filter);
                    final TextView dataNotFound = (TextView) findViewById(R.id.no_Data_Found);
                    // The filter menu adds "All" and "ACCEPTED" at the front. That gives the
                    // labels All, ACCEPTED, UNCHECKED, REJECTED, REDO, RESUBMITTED with codes -1,
                    // 4, 1, 2, 3, 5, so a dialog position maps to its code by index.
                    final List<String> attStatusListNew = new ArrayList<>();
                    attStatusListNew.addAll(status);
                    attStatusListNew.add(0, "All");
                    attStatusListNew.add(1, "ACCEPTED");

                    final List<Integer> attnStatusNew = new ArrayList<>();
                    attnStatusNew.addAll(statusInt);
                    attnStatusNew.add(0, -1);
                    attnStatusNew.add(1, 4);

                    filterTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayAdapter<String> spinnerAdapter =
                                    new ArrayAdapter<>(AssignmentMarksActivity.this, R.layout.staff_suggestion, attStatusListNew);

                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(AssignmentMarksActivity.this)
                                    .setTitle("Filter on status")
                                    .setAdapter(spinnerAdapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Position 0 ("All") brings back the main list. Any
                                            // other position filters
                                            // AssignmentMarksAdapter.dataList by its code; for
                                            // example, "REDO" at position 4 gives code 3. The
                                            // matching rows show in recyclerViewFilter, and the
                                            // main list is hidden whether or not any match.
                                            if (which > 0) {
                                                List filteredList = getFilteredList(AssignmentMarksAdapter.dataList, MobileUtils.toInt(attnStatusNew.get(which)));
                                                if (filteredList.size() == 0) {
                                                    dataNotFound.setVisibility(View.VISIBLE);
                                                    recyclerViewFilter.setVisibility(View.GONE);
                                                } else {
                                                    dataNotFound.setVisibility(View.GONE);
                                                    assignmentMarksAdapterFilter = new AssignmentMarksFilterAdapter(filteredList, AssignmentMarksActivity.this);
                                                    recyclerViewFilter.setHasFixedSize(true);
                                                    recyclerViewFilter.setAdapter(assignmentMarksAdapterFilter);
                                                    recyclerViewFilter.setVisibility(View.VISIBLE);

                                                    recyclerView.getRecycledViewPool().setMaxRecycledViews(R.layout.staff_marks_tile, 0);
                                                }
                                                filterTv.setText("" + attStatusListNew.get(which));
                                                recyclerView.setVisibility(View.GONE);
                                            } else {
                                                recyclerViewFilter.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                dataNotFound.setVisibility(View.GONE);

                                                filterTv.setText("All");
                                            }

                                        }
                                    });
                            builderSingle.create().show();

                        }
                    });
                }

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object cn) {

            }
        });
        conectToServer.execute();
    }

    /**
     * Returns a new list of the rows whose "status" equals the given code, in their original
     * order, leaving the input unchanged. A row whose "status" is missing throws
     * NullPointerException, and one whose "status" is not an Integer throws ClassCastException.
     */
    private List getFilteredList(List<HashMap<String, Object>> dataList, int status) {
        List<HashMap<String, Object>> stuDataList = new ArrayList<>();
        for (HashMap<String, Object> stuObj : dataList) {
            if (((Integer) stuObj.get("status")).intValue() == status) {
                stuDataList.add(stuObj);
            }
        }
        return stuDataList;
    }

    /**
     * Builds the keypad from R.xml.keyboard and installs a listener that edits whichever EditText
     * has focus. The view starts hidden and non-focusable, because onKey works on the window's
     * current focus, which must remain the field being edited.
     */
    private void setKeyboard() {
        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard);
        mKeyboardView = (KeyboardView) findViewById(R.id.keyboardview);
        mKeyboardView.setFocusable(false);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                View focusCurrent = getWindow().getCurrentFocus();
                // Only a view whose class is exactly EditText is handled; subclasses and other
                // focused views are ignored.
                if (focusCurrent != null && focusCurrent.getClass() == EditText.class) {
                    EditText edittext = (EditText) focusCurrent;
                    int start = edittext.getSelectionStart();
                    int end = edittext.getSelectionEnd();
                    try {
                        // A field holding just "0" is emptied before any key except PREV, NEXT and
                        // submit. Pressing 5 on "0" therefore gives "5", not "05".
                        if (edittext.getText().toString().equals("0")) {
                            if (primaryCode != PREV && primaryCode != NEXT && primaryCode != submit) {
                                edittext.setText("");
                                start = 0;
                                end = 0;
                            }
                        }
                        // CLR empties the field whatever the selection.
                        if (primaryCode == CLR) {
                            if (edittext.getText() != null) {
                                edittext.setText("");
                            }
                        } else if (primaryCode == zero) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("0");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "0" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == one) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("1");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "1" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == two) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("2");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "2" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == three) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("3");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "3" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == four) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("4");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "4" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == five) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("5");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "5" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == six) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("6");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "6" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == seven) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("7");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "7" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == eight) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("8");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "8" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == nine) {
                            if (edittext.getText() != null && (edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))) {
                                edittext.getText().clear();
                                edittext.getText().append("9");
                                edittext.setSelection(edittext.getText().length());
                            } else if (edittext.getText() != null) {
                                edittext.setText(edittext.getText().subSequence(0, start).toString() + "9" + edittext.getText().subSequence(end, edittext.getText().length()).toString());
                                edittext.setSelection(start + 1);
                            }
                        } else if (primaryCode == NEXT) {
                            EditText next = getFousable(edittext.getId(), 100);
                            if (next != null) {
                                next.requestFocus();
                                next.setSelection(next.getText().length());
                            }
                        } else if (primaryCode == PREV) {
                            EditText next = getFousable(edittext.getId(), -100);
                            if (next != null) {
                                next.requestFocus();
                                next.setSelection(next.getText().length());
                            }
                        } else if (primaryCode == dot) {
                            // A single decimal point, and none on ABS/EXPT entries
                            if (edittext.getText() != null
                                    && !(edittext.getText().toString().contains("ABS") || edittext.getText().toString().contains("EXPT"))
                                    && !edittext.getText().toString().contains(".")) {
                                // The point is always appended at the end of the text, not at the
                                // cursor position.
                                edittext.getText().append(".");
                            }
                        } else if (primaryCode == submit) {
                            hideCustomKeyboard();
                            submitMarks();
                        }
                        // After every key the caret is set to start + 1. Select-all-on-focus is
                        // turned on for the field unless the key moved focus.
                        edittext.setSelection(start + 1);
                        if (primaryCode != PREV && primaryCode != NEXT)
                            ((EditText) focusCurrent).setSelectAllOnFocus(true);
                    } catch (Exception e) {
                        // Any exception raised while editing the field is printed, and the key
                        // press is otherwise dropped.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
    }

    /**
     * Starts at id + i and keeps stepping by i until it finds a focusable view or findViewById
     * returns null. For example, from id 1005 with i = 100 it tries 1105, then 1205 if 1105 is not
     * focusable. Each view found is cast to EditText.
     */
    private EditText getFousable(int id, int i) {
        EditText focusCurrent = (EditText) findViewById(id + i);
        if (focusCurrent == null) return null;
        if (focusCurrent.isFocusable()) {
            return focusCurrent;
        } else {
            while (focusCurrent != null && !focusCurrent.isFocusable()) {
                focusCurrent = (EditText) findViewById(focusCurrent.getId() + i);
            }
        }
        return focusCurrent;
    }

    /**
     * Checks the marks, then asks for confirmation before sending. The check reads stuDataList,
     * while the payload is AssignmentMarksAdapter.dataList serialised by Gson. Only rows with
     * status 4 are checked: with maxMarks 10, a mark of 0 or 10.5 fails and 10 passes.
     */
    private void submitMarks() {
        boolean marksFlag = true;
        // stuDataList is still null if the fetch has not finished, so there is nothing to submit yet.
        if (stuDataList == null) return;
        int sizeOfList = stuDataList.size();
        for (int i = 0; i < sizeOfList; i++) {
            // "status" is unboxed from an Integer and "marks" is parsed from its string form, so a
            // missing or non-numeric mark throws here.
            int status = (int) stuDataList.get(i).get("status");
            double marks = Double.parseDouble(stuDataList.get(i).get("marks").toString());

            // The first status-4 row with an out-of-range mark stops the scan and blocks the
            // submission with a toast.
            if (status == 4 && !(marks > 0 && marks <= maxMarks)) {
                marksFlag = false;
                break;
            }
        }
        if (marksFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Click Ok to submit marks");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The submit task replaces conectToServer. It sends operation
                    // ENTER_ASSGN_MARKS with the same module, assignment and section parameters as
                    // the fetch.
                    conectToServer = new LSAsyncTask(AssignmentMarksActivity.this, new DoAsASyncTask() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public Object doInBackground(Object... params) {
                            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                            try {
                                String progDispStageSubjSxn = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
                                nameValuePairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                                nameValuePairs.add(new BasicNameValuePair("operationId", "ENTER_ASSGN_MARKS"));
                                nameValuePairs.add(new BasicNameValuePair("assignmentNo", getIntent().getStringExtra("assignmentNo")));
                                nameValuePairs.add(new BasicNameValuePair("progDispStageSubjSxn", progDispStageSubjSxn));
                                nameValuePairs.add(new BasicNameValuePair("obj", new Gson().toJson(AssignmentMarksAdapter.dataList)));
                                return ServerMethods.saveAtAcademiaServerJSON(nameValuePairs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return "Some error occurred!!";
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // Only a JSONObject counts as a server reply; the error string or any
                            // other result shows "Try again!!".
                            if (result instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) result;
                                try {
                                    Toast.makeText(AssignmentMarksActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    // The list is reloaded only when the response has "errorFlag"
                                    // set to false. The toast with "message" is shown either way.
                                    if (!jsonObject.getBoolean("errorFlag"))
                                        fetchStudentsList();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(AssignmentMarksActivity.this, "Try again!!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgressUpdate(Object... values) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onCancelled(Object cn) {

                        }
                    });
                    conectToServer.execute();
                }
            });
            // Cancel only closes the keypad; nothing in the list is cleared.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideCustomKeyboard();
                }
            });
            builder.show();
        } else
            Toast.makeText(this, "Enter Marks Properly !!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the custom keypad for field v. It hides the system keyboard for v's window and hides
     * the submit button. If the keypad is already visible, it first runs hideCustomKeyboard, which
     * also clears the focused field's focus, and then shows the keypad again.
     */
    public void showCustomKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        submit_btn.setVisibility(View.GONE);
        if (isCustomKeyboardVisible()) hideCustomKeyboard();
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears focus from the focused EditText, shows the submit button, and hides and disables the
     * keypad. This reverses the button and keypad changes made by showCustomKeyboard.
     */
    public void hideCustomKeyboard() {
        View view = this.getWindow().getCurrentFocus();
        if (view != null && (view instanceof EditText)) {
            EditText textBox = (EditText) view;
            textBox.clearFocus();
        }
        submit_btn.setVisibility(View.VISIBLE);
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Hides only the system input method for v's window; the custom keypad is left as it is.
     */
    public void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Back first closes the custom keypad if it is open; only a second back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isCustomKeyboardVisible())
            hideCustomKeyboard();
        else
            super.onBackPressed();
    }
}
