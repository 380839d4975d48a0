/*
 * Lets a staff member pick a class and then a test before opening marks entry. On create,
 * getClasses asks ServerMethods for the section list, and its callback wires the class field to a
 * picker dialog. Picking a class clears the test, joins that class's section ids into the colon
 * key progDispStageSubjSxn and starts GetTestList. GetTestList splits the key into subject,
 * section and session values, fetches the tests and wires the test picker. Picking a test copies
 * values at the same index from ServerMethods' arrays into static fields, and submit forwards them
 * to MarksEntryActivity.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarksEntrySelectionCriteria extends LSAStaffActionBarBaseClass {

	TextView class_txt,test_txt;
	String[] classes;
	String[] tests;
	Context context;
	/**
	 * Static, so the last selection is held at class level, shared by every instance and readable
	 * by other classes.
	 */
	public static String testId;
	public static String sxnId;
	public static String termId;
	public int selectedTest;

    public static String inventoryRowId;
    public static String inventoryType;
    public static String checkedTest;
    public static String selectedTestId;
    public static String lockStatus;
    public static String maxMarks;
    public static JSONObject selectedTestObj;


    /**
     * Built in onClassClick and read in GetTestList; each id is followed by a colon, so the key
     * ends with a trailing ':'.
     */
    StringBuilder progDispStageSubjSxn;
    /**
     * Filled only when GetTestList runs, and read later by selection_submit_clicked.
     */
    String ssnNo, ssnYr, ssnGrp, subjId, sectionId;

    public int classIndex;
    public String className, testName;
    Boolean mBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_make_selection_screen);
        class_txt = ((TextView) findViewById(R.id.txt_select_class));
        // No keyboard input and no focus, so the click listeners set later are what open the
        // pickers.
        class_txt.setInputType(InputType.TYPE_NULL);
        class_txt.setFocusable(false);

        test_txt = ((TextView) findViewById(R.id.txt_select_test_type));
        test_txt.setInputType(InputType.TYPE_NULL);
        test_txt.setFocusable(false);
        LinearLayout pBarLayout = new LinearLayout((MarksEntrySelectionCriteria.this));
        pBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pBarLayout.setGravity(Gravity.CENTER);
        ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyleLargeInverse);
        pbar.setIndeterminate(true);
        pBarLayout.addView(pbar);
        // The class field gets no listener until this request returns, so taps before then do
        // nothing.
        getClasses();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // CLEAR_TOP removes any activities above an existing StaffHomePageNew instead of stacking
        // a new copy.
        Intent goToStaffHomepage = new Intent(this, StaffHomePageNew.class);
        goToStaffHomepage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToStaffHomepage);
        finish();

    }

	private void onTestListClick(final ArrayAdapter<String> spinner_adapter){
		

		// The test list and the session values all come from the chosen class, so a test cannot be
		// picked first.
		if(class_txt.getText().toString().equals("")){

			Toast.makeText(context, "Select Class First", Toast.LENGTH_SHORT).show();
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);	
		builder.setTitle("Select Test Type :");
		builder.setAdapter(spinner_adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// `which` indexes both the shown labels and ServerMethods' parallel arrays, so the
				// arrays must share the label order.
				test_txt.setText(tests[which]);
                testName = tests[which];
                inventoryRowId = ServerMethods.inventoryRowID[which];
                inventoryType = ServerMethods.inventoryType[which];
                maxMarks = ServerMethods.maxMarks[which];
                lockStatus = ServerMethods.lockStatus[which];

                // Joins type and row id with '#', so type "T" and row id "7" give "T#7".
                checkedTest = inventoryType+"#"+inventoryRowId;
                selectedTest = which;
                selectedTestId = ServerMethods.testIds[which];
                try {
                    // If this throws, selectedTestObj keeps the previous test's object.
                    selectedTestObj = ServerMethods.tests.getJSONObject(which);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				dialog.dismiss();

			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void onClassClick(final ArrayAdapter<String> spinner_adapter){

	
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle("Select Class :");
		builder.setAdapter(spinner_adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{   

				// A new class makes the old test choice invalid, so the test text is cleared
				// before the new list loads.
				test_txt.setText("");		
				class_txt.setText(classes[which]);

                classIndex = which;
                className = classes[which];

                // sexnIds is indexed in the same order as the classes array.
                JSONArray progDispStageSubjSxnIds = ServerMethods.sexnIds.get(which);
                progDispStageSubjSxn = new StringBuilder();

                // Join the section's ids into one colon-separated key
                for(int i=0;i<progDispStageSubjSxnIds.length();i++){

                    try {
                        progDispStageSubjSxn.append(progDispStageSubjSxnIds.get(i));
                        progDispStageSubjSxn.append(":");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


				dialog.dismiss();
                // Must follow the loop, because GetTestList reads the finished key.
                getTestList();


			}
		});
		
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public void selection_submit_clicked(View v){

        // Both texts must be non-empty, and the test text is set only after a class has been
        // chosen.
        if(test_txt.getText().toString().equals("") || class_txt.getText().toString().equals("")){
            Toast.makeText(context,"Select all options",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent toEntry = new Intent(context, MarksEntryActivity.class);
        toEntry.putExtra("maxMarks",maxMarks);
        toEntry.putExtra("lockStatus",lockStatus);
        toEntry.putExtra("testType", test_txt.getText().toString());
        toEntry.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        toEntry.putExtra("testIndex",selectedTest);
        toEntry.putExtra("className",className);
        toEntry.putExtra("index", classIndex);
        // Passes on the incoming idRollFlag, or 0 if the launching intent had none.
        toEntry.putExtra("idRollFlag",getIntent().getShortExtra("idRollFlag",(short)0));
        toEntry.putExtra("testObj",selectedTestObj.toString());
        toEntry.putExtra("testId",selectedTestId);
        toEntry.putExtra("assessmentPlanId", ServerMethods.assessmentPlanId);

        toEntry.putExtra("ssnYr", ssnYr);
        toEntry.putExtra("ssnGrp", ssnGrp);
        toEntry.putExtra("ssnNo", ssnNo);
        toEntry.putExtra("subjId", subjId);
        toEntry.putExtra("sxnId", sectionId);


        startActivity(toEntry);

	}
	
	private void setClasses(String[] classes){

		// final so the anonymous listeners below can capture it.
		final ArrayAdapter<String> subjects_adapter = new ArrayAdapter<String>(context,R.layout.staff_suggestion, classes);
		MarksEntrySelectionCriteria.this.classes = classes;
		class_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus)
					onClassClick(subjects_adapter);
			}
		});

		class_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClassClick(subjects_adapter);
			}
		});
		
		
	}

	private void setTestList(String[] testList){

        ArrayAdapter<String> test_adapter = new ArrayAdapter<String>(context,R.layout.staff_suggestion, testList);
        MarksEntrySelectionCriteria.this.tests = testList;
		test_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					onTestListClick(test_adapter);

			}
		});

		test_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				onTestListClick(test_adapter);
			}
		});
		
		
	}
	
	private void getClasses(){


        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));

        ServerMethods.getClassesList(nameValuePairs,this,new DoAsASyncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... args) {

                return null;
            }

            @Override
            public void onProgressUpdate(Object[] progress) {

            }

            @Override
            public void onPostExecute(Object content) {

                // A String[] result counts as success; any other result is treated as no
                // permission.
                if(content instanceof String[]){

                    String[] classLabelsNames = ServerMethods.classesLabels;

                    // Only the length of classesLabels is used, and each shown name comes from
                    // MobileUtils.getClassName(i).
                    String[] classes = new String[classLabelsNames.length];
                    for(int i=0;i<classes.length;i++){
                        classes[i] = MobileUtils.getClassName(i);
                    }
                    setClasses(classes);
                }
                else {

                    Toast.makeText(getApplicationContext(), "Sorry, You don't have permission for marks entry", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        });

		

	}
	
	
	private void getTestList(){


        // GetTestList's doInBackground builds the request, and its onPostExecute fills the test
        // picker.
        new LSAsyncTask<>(MarksEntrySelectionCriteria.this, new GetTestList())
                .execute();

	}

    private class GetTestList implements DoAsASyncTask {

        @Override
        public Object doInBackground(Object... args) {



            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("moduleId", "marksModule"));
            nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_TEST_LIST"));


            // With keys a0 to a8 joined as "a0:a1:…:a8:", split drops the trailing empty part,
            // giving subject a4, section a5, year a6, group a7 and number a8. The key must hold at
            // least nine ids.
            String[] progDispStageSubjSxnIds = progDispStageSubjSxn.toString().split(":");


            subjId = progDispStageSubjSxnIds[4];
            ssnYr = progDispStageSubjSxnIds[6];
            ssnGrp = progDispStageSubjSxnIds[7];
            ssnNo = progDispStageSubjSxnIds[8];
            sectionId = progDispStageSubjSxnIds[5];

            // The whole key is also sent, trailing colon included.
            nameValuePairs.add(new BasicNameValuePair("progDispStageSubjSxn", progDispStageSubjSxn.toString()));
            nameValuePairs.add(new BasicNameValuePair("subId", subjId));
            nameValuePairs.add(new BasicNameValuePair("ssnYr", ssnYr));
            nameValuePairs.add(new BasicNameValuePair("ssnGrp", ssnGrp));
            nameValuePairs.add(new BasicNameValuePair("ssnNo", ssnNo));
            nameValuePairs.add(new BasicNameValuePair("sxnId", sectionId));


            Object ret = ServerMethods.getTestsListNew(nameValuePairs);

            return ret;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object result) {

            // A String result is an error message, and any other result is cast to the test
            // labels.
            if(!(result instanceof String)){

                setTestList((String[]) result);
            }
            else {

                Toast.makeText(getApplicationContext(),result.toString(),Toast.LENGTH_SHORT).show();
                // An empty list replaces the previous class's tests, so the picker shows nothing.
                setTestList(new String[]{});
            }

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onCancelled(Object result) {

        }
    }
}
