/*
 * Shows the students of one class to a staff user, under a heading taken from the class extra. It
 * sends the class_id extra as progDispStageSubjSxn to the server in the background and turns each
 * returned map into a row appended to the studlistscroll layout. Each row shows the full name and
 * id and starts its own photo fetch. A tap on a row opens StudentActivity with the name, the id
 * and a batch/semester label built from the map. getStudentsList builds a fixed list that uses the
 * same map keys the rows read.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class StudentListActivity extends LSAStaffActionBarBaseClass {

    String[] details;

    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.student_list_activity);
        TextView tv_classHeading = (TextView)findViewById(R.id.tv_classHeading);
        tv_classHeading.setText(getIntent().getStringExtra("class"));
        // The class_id extra is passed on unchanged; the heading comes from the separate class
        // extra.
        populateClassList(getIntent().getStringExtra("class_id"));
    }

    private void populateClassList(String classId){
       new LSAsyncTask(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground( Object... objects ) {
                final ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_BY_TEACHER"));
                nameValuePairs.add(new BasicNameValuePair("progDispStageSubjSxn", classId));
                // The result type decides the branch in onPostExecute: a String carries a message,
                // anything else is the student list.
                return ServerMethods.connectToServerJSONtoArrayList(nameValuePairs);
            }

            @Override
            public void onProgressUpdate( Object[] values ) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled( Object o ) {

            }

            @Override
            public void onPostExecute( Object result ) {
                // A null result adds nothing, and a String is shown through showMessage. Any other
                // result is cast to a list of string maps, one per student.
                if(result!=null){
                if (!(result instanceof String)) {
                ArrayList<HashMap<String, String>> studentListHashMap = (ArrayList<HashMap<String, String>>) result;
                    LinearLayout ll= (LinearLayout)findViewById(R.id.studlistscroll);
                    // Rows are appended in list order after whatever the layout already holds.
                    for (HashMap<String, String> details : studentListHashMap) {
                        ll.addView(
                            addStudentList(details)
                        );

                    }
                }  else
                    showMessage(result.toString());
            }
        }
     }).execute();
    }
    /**
     * Each map must hold studentId, fullName and semester; the first two fill the row, and
     * semester is read only when the row is tapped.
     */
    private LinearLayout addStudentList(final HashMap<String, String> studListHashMap) {
         final LinearLayout listLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_studentlist, null);
        listLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_click_states));
        RoundedCornerImageView imageView = (RoundedCornerImageView)listLinearLayout.findViewById(R.id.studImageView);
        String studentId = studListHashMap.get("studentId");
        TextView name = (TextView)listLinearLayout.findViewById(R.id.name);
        TextView details = (TextView)listLinearLayout.findViewById(R.id.details);
        details.setText(studentId);
        name.setText(studListHashMap.get("fullName"));
         listLinearLayout.setOnClickListener( new View.OnClickListener() {
             @Override
             public void onClick( View v ) {
                 // Switches the row's background drawable before leaving, so the tapped row keeps
                 // the new drawable afterwards.
                 listLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_performance_click_states));
                 Intent nextScreen = new Intent(getApplicationContext(), StudentActivity.class);
                 nextScreen.putExtra("studentName",studListHashMap.get("fullName"));
                 // the semester number is the last word of the semester text
                 String[] semesterParts = studListHashMap.get("semester").split(" ");
                 // The label is the first four characters of studentId, then " Batch/", then the
                 // last space-separated word of semester, then " Sem". For example, studentId
                 // "1234" with semester "1" gives "1234 Batch/1 Sem". studentId needs at least
                 // four characters or substring throws.
                 nextScreen.putExtra("classSxn",studListHashMap.get("studentId").substring(0,4)+" Batch/"+semesterParts[semesterParts.length - 1]+" Sem");
                 nextScreen.putExtra("studentId",studListHashMap.get("studentId"));
                  startActivity(nextScreen);
             }
         });
        // The dimension is cast to whole pixels by truncation and passed as the image size. The
        // fetch runs on threadPoolExecutor, with the student id appended to LoginUtils.IMAGE_URL.
        int size = (int) getResources().getDimension(R.dimen.img_bounds);
        // Fetch and set the student image.
        new ImageFetcher(this, imageView, size).
                executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL + studentId);
        return listLinearLayout;
    }


    /**
     * Returns ten hard-coded maps: five students, each added twice in the same order, all with
     * semester "1". They use the keys studentId, fullName and semester that addStudentList reads.
     */
    public ArrayList<HashMap<String, String>> getStudentsList(){

        ArrayList<HashMap<String, String>> studentList = new ArrayList<HashMap<String,String>>();

        HashMap<String, String> details1 = new HashMap<String, String>();
        details1.put("studentId", "1234");
        details1.put("fullName", "Alice Example");
        details1.put("semester", "1");
        studentList.add(details1);
        HashMap<String, String> details2 = new HashMap<String, String>();
        details2.put("studentId", "1235");
        details2.put("fullName", "Bella Sample");
        details2.put("semester", "1");
        studentList.add(details2);
        HashMap<String, String> details3 = new HashMap<String, String>();
        details3.put("studentId", "1236");
        details3.put("fullName", "Carl Tester");
        details3.put("semester", "1");
        studentList.add(details3);
        HashMap<String, String> details4 = new HashMap<String, String>();
        details4.put("studentId", "1237");
        details4.put("fullName", "Dan Demo");
        details4.put("semester", "1");
        studentList.add(details4);
        HashMap<String, String> details5 = new HashMap<String, String>();
        details5.put("studentId", "1238");
        details5.put("fullName", "Evan Placeholder");
        details5.put("semester", "1");
        studentList.add(details5);


        HashMap<String, String> details6 = new HashMap<String, String>();
        details6.put("studentId", "1234");
        details6.put("fullName", "Alice Example");
        details6.put("semester", "1");
        studentList.add(details6);
        HashMap<String, String> details7 = new HashMap<String, String>();
        details7.put("studentId", "1235");
        details7.put("fullName", "Bella Sample");
        details7.put("semester", "1");
        studentList.add(details7);
        HashMap<String, String> details8 = new HashMap<String, String>();
        details8.put("studentId", "1236");
        details8.put("fullName", "Carl Tester");
        details8.put("semester", "1");
        studentList.add(details8);
        HashMap<String, String> details9 = new HashMap<String, String>();
        details9.put("studentId", "1237");
        details9.put("fullName", "Dan Demo");
        details9.put("semester", "1");
        studentList.add(details9);
        HashMap<String, String> details10 = new HashMap<String, String>();
        details10.put("studentId", "1238");
        details10.put("fullName", "Evan Placeholder");
        details10.put("semester", "1");
        studentList.add(details10);



        return studentList;
    }
}
