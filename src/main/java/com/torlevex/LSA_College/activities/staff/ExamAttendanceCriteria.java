/*
 * Drives a three-step selection screen for staff exam attendance: an exam list fetched from the
 * server fills the first spinner, choosing an exam fills the date spinner from that exam's dates
 * already held in examData, and choosing a date requests the room and shift entries for the third
 * spinner. Item 0 of every spinner is a prompt label, so a selected position p maps to index p - 1
 * in the matching JSON array, examData or shiftJsonArray. The shared listener tells the exam and
 * date spinners apart by comparing the parent's adapter with the stored adapter fields, so those
 * fields must be the very objects set on the spinners. Submitting reads all three selections and
 * opens the attendance marking screen with them.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAttendanceCriteria extends LSAStaffActionBarBaseClass {

    /**
     * Holds the server's screenObj array of exams, where entry i backs exam spinner position i + 1
     * and carries examId, examName and examDates; it stays null until the first fetch succeeds.
     */
    private JSONArray examData;
    private Spinner spinnerExam, spinnerDate, spinnerRoom;
    private AttendanceSpinnerAdapter adapterExam, adapterDate, adapterRoom;
    /**
     * Room and shift entries for the current exam and date, each read for roomName, shiftName,
     * roomId and shiftId; replaced on every successful room fetch and left as it was on an error
     * response.
     */
    JSONArray shiftJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exam_attendance);

        spinnerExam = (Spinner) findViewById(R.id.spinner_exam_attendance_exam_selection);
        spinnerDate = (Spinner) findViewById(R.id.spinner_exam_attendance_date_selection);
        spinnerRoom = (Spinner) findViewById(R.id.spinner_exam_attendance_room_and_shift_selection);

        // Adapters must exist before the listener is attached and before the fetch starts, because
        // the listener compares against these adapter fields and onPostExecute calls swapData on
        // them.
        setAdapters();

        spinnerExam.setOnItemSelectedListener(spinnerListner);
        spinnerDate.setOnItemSelectedListener(spinnerListner);

        fetchOnGoingExams();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens the staff home page; FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above an existing instance of that page.
        Intent i=new Intent(this,StaffHomePageNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
    }

    /**
     * Each spinner starts with a single prompt entry, so position 0 is the only item until server
     * data arrives.
     */
    private void setAdapters() {
        String[] determinateset = new String[1];
        determinateset[0] = "Select Exam";
        adapterExam = new AttendanceSpinnerAdapter(this, determinateset);

        determinateset = new String[1];
        determinateset[0] = "Select Date";
        adapterDate = new AttendanceSpinnerAdapter(this, determinateset);

        determinateset = new String[1];
        determinateset[0] = "Select Room and Shift";
        adapterRoom = new AttendanceSpinnerAdapter(this, determinateset);

        spinnerExam.setAdapter(adapterExam);
        spinnerDate.setAdapter(adapterDate);
        spinnerRoom.setAdapter(adapterRoom);
    }

    private void fetchOnGoingExams() {
        LSAsyncTask task = new LSAsyncTask(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                pairs.add(new BasicNameValuePair("operationId", "FETCH_ON_GOING_EXAM_LIST"));
                // A result that is not a String is passed on unchanged and ignored by
                // onPostExecute, which acts only on a JSONObject; a String that fails to parse
                // becomes null.
                Object obj = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                if (obj instanceof String) {
                    try {
                        JSONObject json = new JSONObject(obj.toString());
                        obj = json;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return null;
                    }
                }
                return obj;
            }

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPostExecute(Object obj)
            {
                if (obj instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        // getBoolean throws if errorFlag is missing, and the catch below then
                        // leaves the exam spinner with only its prompt.
                        boolean problemFlag = json.getBoolean("errorFlag");
                        if (problemFlag == true)
                            Toast.makeText(ExamAttendanceCriteria.this, ((JSONObject) obj).getString("message"), Toast.LENGTH_SHORT).show();
                        else {
                            JSONArray jsonArray = json.getJSONArray("screenObj");
                            examData = jsonArray;
                            // One extra slot holds the prompt, so three exams give a four-element
                            // array with the prompt at 0 and the exam names at 1 to 3.
                            String[] stringArray = new String[jsonArray.length() + 1];
                            stringArray[0] = "Select Exam";

                            for (int i = 0; i < jsonArray.length(); i++) {
                                json = jsonArray.getJSONObject(i);
                                stringArray[i + 1] = json.getString("examName");
                            }

                            adapterExam.swapData(stringArray);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object arrs) {

            }
        });
        task.execute();
    }

    /**
     * Asks the server for the rooms and shifts of one exam on one date; the date is sent as the
     * label shown in the date spinner, in the MMM dd, yyyy form.
     */
    private void fetchRoomAndShift(final String examId, final String date) {
        LSAsyncTask task = new LSAsyncTask(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                pairs.add(new BasicNameValuePair("operationId", "FETCH_SHIFT_AND_ROOM_DETAILS"));
                pairs.add(new BasicNameValuePair("examId", examId));
                pairs.add(new BasicNameValuePair("examDate", date));
                Object obj = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                if (obj instanceof String) {
                    try {
                        JSONObject json = new JSONObject(obj.toString());
                        obj = json;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return null;
                    }
                }
                return obj;
            }

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPostExecute(Object obj)
            {
                if (obj instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        boolean problemFlag = json.getBoolean("errorFlag");
                        if (problemFlag == true) {
                            Toast.makeText(ExamAttendanceCriteria.this, ((JSONObject) obj).getString("message"), Toast.LENGTH_SHORT).show();
                            // On an error response the room spinner is cut back to its current
                            // first entry, which is the prompt, so rooms from an earlier date are
                            // no longer offered.
                            String s = adapterRoom.data[0];
                            adapterRoom.swapData(new String[]{s});
                            adapterRoom.notifyDataSetChanged();
                        } else {
                            shiftJsonArray = json.getJSONArray("screenObj");
                            String[] stringArray = new String[shiftJsonArray.length() + 1];
                            stringArray[0] = "Select Room and Shift";

                            for (int i = 0; i < shiftJsonArray.length(); i++) {
                                // Each label joins both names, so roomName A1 with shiftName
                                // Morning gives A1 (Morning); the entry's index plus one is its
                                // spinner position.
                                stringArray[i + 1] = shiftJsonArray.getJSONObject(i).getString("roomName") +
                                        " (" + shiftJsonArray.getJSONObject(i).getString("shiftName") + ")";
                            }

                            adapterRoom.swapData(stringArray);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object arrs) {

            }
        });
        task.execute();
    }

    /**
     * Each JSON lookup subtracts one for the prompt at position 0. If the exam or room spinner
     * still sits on its prompt, index -1 makes the lookup throw, as does a null examData or
     * shiftJsonArray; the catch below then swallows it and nothing is started. A date spinner left
     * on its prompt passes its prompt text as the date.
     */
    public void onSubmitButtonClicked(View v) {
        try {

            Intent intent = MarkExamAttendanceStaffActivity.getIntent(this,
                    examData.getJSONObject(spinnerExam.getSelectedItemPosition() - 1).getString("examId"),
                    adapterExam.getItem(spinnerExam.getSelectedItemPosition()).toString(),
                    adapterDate.getItem(spinnerDate.getSelectedItemPosition()).toString(),
                    shiftJsonArray.getJSONObject(spinnerRoom.getSelectedItemPosition() - 1).getString("roomId"),
                    shiftJsonArray.getJSONObject(spinnerRoom.getSelectedItemPosition() - 1).getString("shiftId"),
                    adapterRoom.getItem(spinnerRoom.getSelectedItemPosition()).toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the exam and date spinners and branches on which adapter the parent uses; position 0,
     * the prompt, is ignored in both branches.
     */
    private AdapterView.OnItemSelectedListener spinnerListner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter == adapterExam) {
                if (position > 0) {
                    try {
                        // Every examDates string is parsed with the df1 pattern and reformatted
                        // into the shorter MMM dd, yyyy label that is later sent to the server.
                        JSONArray sample = examData.getJSONObject(position - 1).getJSONArray("examDates");
                        String[] dateStr = new String[sample.length() + 1];
                        dateStr[0] = "Select Date";
                        Date tempDate;
                        // A date string that does not match this pattern throws a ParseException,
                        // and the catch below then leaves the date spinner with its previous list.
                        DateFormat df1 = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aa", Locale.ENGLISH);
                        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                        for (int i = 0; i < sample.length(); i++) {
                            tempDate = df1.parse(sample.getString(i));
                            dateStr[i + 1] = formatter.format(tempDate);
                        }
                        adapterDate.swapData(dateStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (adapter == adapterDate) {
                if (position > 0) {
                    try {
                        // The exam id comes from the exam spinner's current position, so it
                        // belongs to the exam whose dates filled this spinner.
                        String examId = examData.getJSONObject(spinnerExam.getSelectedItemPosition() - 1).getString("examId");
                        String date = adapterDate.getItem(position).toString();
                        fetchRoomAndShift(examId, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Spinner adapter over a plain label array; BaseAdapter's default getDropDownView calls
     * getView, so the closed spinner and its dropdown both use the simple_spinner_dropdown_item
     * row.
     */
    private static class AttendanceSpinnerAdapter extends BaseAdapter {

        private String[] data;
        private LayoutInflater inflater;

        AttendanceSpinnerAdapter(Context context, String[] data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the whole array and refreshes the spinner, so callers need not call
         * notifyDataSetChanged again.
         */
        void swapData(String[] newData) {
            this.data = newData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the label's hash code, so two equal labels share one id.
            return data[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // Reuses a recycled view only when it is a TextView; otherwise it inflates the
            // platform dropdown row, whose root is a TextView.
            if (convertView instanceof TextView)
                view = (TextView) convertView;
            else
                view = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            view.setText(data[position]);
            return view;
        }
    }
}
