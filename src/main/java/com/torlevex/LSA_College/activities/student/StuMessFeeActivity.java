/*
 * Loads the student's mess fee data each time the activity resumes. On success it shows the data
 * in a two-page ViewPager holding a consolidated fragment and a monthly fragment; otherwise it
 * shows an error label. The request runs in an LSAsyncTask. doInBackground sends only the module
 * and operation ids, and onPostExecute sorts the result: a String is a message, null is a failure,
 * and anything else is cast to JSONObject. The object is kept in a field that getData exposes, and
 * it is stored before the pager is built.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.fragments.student.StuMessFeeConsolidatedFragmant;
import com.torlevex.LSA_College.fragments.student.StuMessFeeMonthlyFragmant;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StuMessFeeActivity extends ActionBarBaseClass {

    ViewPager stuMessViewPager;
    JSONObject jsonObject;
    LinearLayout messDetailsLayout;
    TextView errorLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_mess_fee);
        stuMessViewPager = (ViewPager) findViewById(R.id.stuMessViewPager);
        messDetailsLayout = (LinearLayout) findViewById(R.id.messDetailsLayout);
        errorLabel = (TextView) findViewById(R.id.errorLabel);
        // Placeholder shown until the first fetch completes and setVisivilityForSuccess replaces
        // or hides it.
        errorLabel.setText("Loading..");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP removes any activities stacked above an existing home page instance, so Back
        // returns to that instance instead of piling a new one on top.
        Intent i = new Intent(StuMessFeeActivity.this, StudentHomePageActivityNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Called from onResume, so the request is repeated each time the screen returns to the
     * foreground and the pager is rebuilt with fresh fragments.
     */
    private void fetchMessFeeDetailsForStudent() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                params.add(new BasicNameValuePair("operationId", "FETCH_MESS_FEE_DETAILS"));
                return ServerMethods.connectToServer(params);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // A String result is treated as an error text: it is shown as a toast and the
                // details layout is hidden.
                if (o instanceof String) {
                    Toast.makeText(StuMessFeeActivity.this, (String) o, Toast.LENGTH_SHORT).show();
                    setVisivilityForSuccess(false);
                } else {
                    try {
                        // A null result means no data, so the error label is shown and nothing is
                        // stored.
                        if (o == null) {
                            setVisivilityForSuccess(false);
                            return;
                        } else
                            setVisivilityForSuccess(true);
                        // Any other result is cast here. A failed cast falls to the catch below,
                        // which only logs, after the success layout was already made visible.
                        jsonObject = (JSONObject) o;
                        setViewPager(stuMessViewPager);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).execute();
    }

    /**
     * Keeps the two views mutually exclusive: true shows the details and hides the label; false
     * sets the not-found text, shows the label and hides the details.
     */
    private void setVisivilityForSuccess(boolean isSuccess){
        if(isSuccess){
            messDetailsLayout.setVisibility(View.VISIBLE);
            errorLabel.setVisibility(View.GONE);
        }else{
            errorLabel.setText("Mess Fee Details not found.");
            messDetailsLayout.setVisibility(View.GONE);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchMessFeeDetailsForStudent();
    }

    /**
     * Builds new fragment instances on every call: page 0 is the consolidated view and page 1 the
     * monthly view.
     */
    private void setViewPager(ViewPager stuMessViewPager) {
        ArrayList<Fragment> fragments = new ArrayList<>();

        Fragment fragment = new StuMessFeeConsolidatedFragmant();
        fragments.add(fragment);

        fragment = new StuMessFeeMonthlyFragmant();
        fragments.add(fragment);

        stuMessViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        stuMessViewPager.setAdapter(new MessPagerAdapter(getSupportFragmentManager(), fragments));
        // Resets to the consolidated page after each reload.
        stuMessViewPager.setCurrentItem(0);
    }

    /**
     * Serves the fixed fragment list given at construction; the page count is its size, two here.
     */
    private class MessPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public MessPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow page order; any position other than 0 or 1 gets the generic "Title".
            // The leading spaces in the monthly title are part of the text shown.
            String title="";
            switch (position) {
                case 0:
                    title ="Consolidated Details";
                    break;
                case 1:
                    title="    Monthly Details";
                    break;
                default:
                    title="Title";
                    break;
            }
            return title;
        }
    }

    /**
     * Returns null until a fetch has produced a non-null, non-String result.
     */
    public JSONObject getData(){
        return jsonObject;
    }
}
