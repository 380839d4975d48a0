/*
 * Shows three tabbed student lists for one assignment: submitted, not submitted, and all. The
 * lists sit in a ViewPager kept in step with a TabHost. Each list comes from its own background
 * request, which differs only in listType (1, 2 or 3), and setLayout draws it into one of three
 * frames inflated in onCreate. The pager adapter hands those same frames out as its pages. Fetches
 * and page creation can finish in either order, so three flags record which frames hold real data,
 * and the adapter draws a frame itself only while its flag is false. Students with a submission
 * date get a download button for their solution file.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AsgnmntSoluList extends LSAStaffActionBarBaseClass {
    /**
     * Lists returned by the server, one map per student with "studentName", "studentID" and
     * optionally "submissionDate". Each stays null until its fetch succeeds.
     */
    ArrayList<HashMap<String, Object>> submittedBy, notSubmittedBy, all;
    /**
     * Set to true only by setLayout after it has drawn a non-empty list into the matching frame.
     */
    boolean subLaySet, notSubLaySet, allLayset;
    /**
     * Inflated once, without a parent, and reused as the pager pages. This lets fetch results be
     * drawn into them before the pager has ever shown them.
     */
    FrameLayout submit_fl, not_submitted_fl, all_fl;

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_asgnmnt_list);
        // An empty or missing "resourceTitle" extra falls back to the heading "Assignment".
        String resourceTitle = getIntent().getStringExtra("resourceTitle");
        if (TextUtils.isEmpty(resourceTitle)) {
            ((TextView) findViewById(R.id.assign_name)).setText("Assignment");
        } else {
            ((TextView) findViewById(R.id.assign_name)).setText(resourceTitle);
        }

        submit_fl  = (FrameLayout)getLayoutInflater().inflate(R.layout.data_list,null);
        not_submitted_fl =  (FrameLayout)getLayoutInflater().inflate(R.layout.data_list,null);
        all_fl =    (FrameLayout)getLayoutInflater().inflate(R.layout.data_list,null);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // A TabHost found by id must have setup() called before any tab is added.
        tabHost.setup();
        ViewPager vp = (ViewPager) findViewById(R.id.stu_list_vp);

        setViewPager(vp, tabHost);
    }

    private void setViewPager(final ViewPager vp, final TabHost tabHost) {
        // The tab tags "0", "1" and "2" are parsed as page positions in onTabChanged, so each tag
        // must equal its pager position.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("Submitted By").setContent(R.id.submitted_by));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("Not Submitted By").setContent(R.id.not_submitted_by));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("All").setContent(R.id.all));
        final TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setAllCaps(false);
            tv.setText(tv.getText());
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                vp.setCurrentItem(Integer.parseInt(arg0));
            }
        });
        // Tabs created
        fetchSolutnSubList();
        // All three requests are started before the adapter exists, and they may complete in any
        // order. The listType flags handle whichever finishes first.
        fetchNotSubmtdList();
        fetchCompleteList();

        vp.setAdapter(new StudentListAdapter());
        // Together with the tab listener above, this keeps tab and page selection in step in both
        // directions.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }



    private void fetchCompleteList() {
        new LSAsyncTask<>(AsgnmntSoluList.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {

                try{
                    // Looks up the section ids by the intent's "index" extra (default 0) and turns
                    // them into the "progDispStageSubjSxn" string. If that conversion throws
                    // JSONException, the code falls through to the error string.
                    String sexnId =        JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
                    ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                    postParameters.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    postParameters.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_ASSGN"));
                    postParameters.add(new BasicNameValuePair("listType", 3 + ""));
                    postParameters.add(new BasicNameValuePair("assignmentNo", getIntent().getStringExtra("resourceId")));
                    postParameters.add(new BasicNameValuePair("progDispStageSubjSxn", sexnId));
                    return ServerMethods.fetchAsgnmntSoluList(postParameters,3);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                // A String return marks failure; onPostExecute checks for it and returns without
                // drawing anything.
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String)    return;

                all = (ArrayList<HashMap<String, Object>>)result;
                // An empty or null list is not drawn, so allLayset stays false and the page shows
                // whatever the adapter drew, which is the no-data view.
                if(all==null || all.size()==0) return;
                    setLayout(all_fl,all,3);

            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }
        }).execute();
    }

    private void fetchNotSubmtdList() {
        new LSAsyncTask<>(AsgnmntSoluList.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {

                try{
                    String sexnId =        JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
                    ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                    postParameters.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    postParameters.add(new BasicNameValuePair("listType", 2 + ""));
                    postParameters.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_ASSGN"));
                    postParameters.add(new BasicNameValuePair("assignmentNo", getIntent().getStringExtra("resourceId")));
                    postParameters.add(new BasicNameValuePair("progDispStageSubjSxn", sexnId));
                    return ServerMethods.fetchAsgnmntSoluList(postParameters,2);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String)    return;

                notSubmittedBy = (ArrayList<HashMap<String, Object>>)result;
                if(notSubmittedBy==null||notSubmittedBy.size()==0) return;
                    setLayout(not_submitted_fl,notSubmittedBy,2);
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }
        }).execute();
    }

    /**
     * Appends one tile per student to the activity's not_submit_LL view, hiding the upload date.
     * It does not clear that view first, so each call adds more tiles.
     */
    private void setNotSubmittedLayout(ArrayList<HashMap<String, Object>> notSubmittedBy) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.not_submit_LL);
        layout.setVisibility(View.VISIBLE);
        for(HashMap< String, Object> stuData: notSubmittedBy){
            View tile = getLayoutInflater().inflate(R.layout.stu_assgn_tile, layout, false);
            ((TextView)tile.findViewById(R.id.stu_name)).setText(stuData.get("studentName").toString());
            ((TextView)tile.findViewById(R.id.stu_id)).setText(stuData.get("studentID").toString());
            (tile.findViewById(R.id.upload_on)).setVisibility(View.GONE);
            layout.addView(tile);
        }
    }

    /**
     * Appends tiles to submit_LL and shows each student's "upload_date". It does not clear earlier
     * tiles, and the index argument is not read.
     */
    private void setSubmittedLayout(ArrayList<HashMap<String, Object>> submittedBy, int index) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.submit_LL);
        layout.setVisibility(View.VISIBLE);
        for(HashMap< String, Object> stuData: submittedBy){
            View tile = getLayoutInflater().inflate(R.layout.stu_assgn_tile, layout, false);
            ((TextView)tile.findViewById(R.id.stu_name)).setText(stuData.get("studentName").toString());
            ((TextView)tile.findViewById(R.id.stu_id)).setText(stuData.get("studentID").toString());
            ((TextView)tile.findViewById(R.id.upload_on)).setText(stuData.get("upload_date").toString());
            layout.addView(tile);
        }
    }

    private void fetchSolutnSubList() {
        new LSAsyncTask<>(AsgnmntSoluList.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {

                try{
                    String sexnId =        JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
                    ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                    postParameters.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    postParameters.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_ASSGN"));
                    postParameters.add(new BasicNameValuePair("listType", 1 + ""));
                    postParameters.add(new BasicNameValuePair("assignmentNo", getIntent().getStringExtra("resourceId")));
                    postParameters.add(new BasicNameValuePair("progDispStageSubjSxn", sexnId));
                    return ServerMethods.fetchAsgnmntSoluList(postParameters,1);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String)    return;

                submittedBy = (ArrayList<HashMap<String, Object>>)result;
                if(submittedBy==null || submittedBy.size()==0) return;
                   setLayout(submit_fl,submittedBy,1);
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }
        }).execute();
    }

    /**
     * A null or empty list shows the frame's no-data view. Any other list clears the frame and
     * rebuilds it with one tile per student. Each tile starts loading the student's photo from
     * LoginUtils.IMAGE_URL plus the student ID on the shared threadPoolExecutor. At the end, the
     * method sets the flag matching listType: 1 for submitted, 2 for not submitted, 3 for all.
     */
    private void setLayout(FrameLayout fl, ArrayList<HashMap<String, Object>> submittedBy, int listType) {
        View tile=null;
        LinearLayout dataList = ((LinearLayout)fl.findViewById(R.id.data_ll));

        if(submittedBy ==null||submittedBy.size()==0){
            dataList.setVisibility(View.GONE);
            fl.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        }
        else{
            dataList.setVisibility(View.VISIBLE);
            fl.findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
            // Needed because both a fetch callback and the adapter may draw into the same frame.
            dataList.removeAllViews();
            for(final HashMap< String, Object> stuData: submittedBy){
                tile = getLayoutInflater().inflate(R.layout.stu_assgn_tile, dataList, false);
                ((TextView)tile.findViewById(R.id.stu_name)).setText(stuData.get("studentName").toString());
                ((TextView)tile.findViewById(R.id.stu_id)).setText(stuData.get("studentID").toString());

                Object submissionDate = stuData.get("submissionDate");

                // adding Profile pic
                final RoundedCornerImageView stuImg = (RoundedCornerImageView) tile.findViewById(R.id.stu_image);
                new ImageFetcher(AsgnmntSoluList.this, stuImg, (int) getResources().getDimension(R.dimen.img_bounds)).
                        executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL + stuData.get("studentID").toString());

                // Only a non-null, non-blank submission date shows the date and wires the download
                // button. Otherwise both views are hidden.
                if(submissionDate!=null&&!TextUtils.isEmpty(submissionDate.toString())) {
                    TextView tv = ((TextView)tile.findViewById(R.id.upload_on));
                    tv.setText(submissionDate.toString());
                    tile.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // The listener captures this student's map, and the intent's
                            // "resourceId" serves as the assignment number.
                            startSolutionDownload(getIntent().getStringExtra("resourceId"),stuData.get("studentID").toString());
                        }
                    });
                }
                else{
                    tile.findViewById(R.id.upload_on).setVisibility(View.GONE);
                    tile.findViewById(R.id.download_btn).setVisibility(View.GONE);
                }
                dataList.addView(tile);
            }
            // The tile here is the last one added, and it is never null because this branch needs
            // a non-empty list. Its bottom border is hidden.
            tile.findViewById(R.id.border_line).setVisibility(View.GONE);
            switch (listType){
                case 1:
                    subLaySet=true;
                    break;
                case 2:
                    notSubLaySet=true;
                    break;
                case 3:
                    allLayset=true;
                    break;
            }
        }
    }

    /**
     * A fixed three-page adapter. Each page's view doubles as the key object, which is why
     * isViewFromObject compares by identity.
     */
    public class StudentListAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This freshly inflated frame is replaced for positions 0 to 2, and getCount of 3
            // allows no other position.
            FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.data_list, container, false);
            switch (position) {
                case 0:
                    if(!subLaySet) {
                        setLayout(submit_fl, submittedBy, 1);
                    }
                    layout =     submit_fl;
                    break;
                case 1:
                    if(!notSubLaySet) {
                        setLayout(not_submitted_fl, notSubmittedBy, 2);
                    }
                    layout =    not_submitted_fl;
                    break;
                case 2:
                    if(!allLayset) {
                        setLayout(all_fl,all,3);
                    }
                    layout =    all_fl;
                    break;
            }
            // The shared frames are re-added each time a page is created. destroyItem detaches
            // them first, which matters because Android's addView rejects a child that already has
            // a parent.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Builds the download query from the student, section and assignment ids. It names the file
     * "<assignmentId>-<studentId>-assignmentSolution", so assignment 12 and student S7 give
     * "12-S7-assignmentSolution". If building the section id throws JSONException, the error is
     * printed and no download is started.
     */
    private void startSolutionDownload(String assignmentId,String studentId){
        try{
            String sexnId =        JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(getIntent().getIntExtra("index", 0))).toString();
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("requestType", "assgmntSol"));
            params.add(new BasicNameValuePair("studentId", studentId));
            params.add(new BasicNameValuePair("progDispStageSubjSxn", sexnId));
            params.add(new BasicNameValuePair("assignmentNo", assignmentId));
            String filename = assignmentId + "-" + studentId+"-"+"assignmentSolution";
            DownloadService.openOrDownloadAsRequired(this, LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(params), filename);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }


}
