/*
 * Lists the student's exams and results from ContentMap's exam list under the examsResults
 * heading, or shows a not-available text when that list is empty.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.ExamsAndResultsAdapter;
import com.torlevex.LSA_College.util.student.ContentMap;

public class ExamsAndResults extends ActionBarBaseClass {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_content_layout);
        TextView tv_content=(TextView)findViewById(R.id.tv_scl_content);
        tv_content.setText(getResources().getString(R.string.examsResults));
        
        ListView lv=(ListView)findViewById(R.id.content_lay);
        final TextView tv_NA=(TextView)findViewById(R.id.scl_tv_NA);
        // The list and the not-available text are never shown together; each branch hides one and
        // shows the other.
        if(ContentMap.getExamList().size()!=0){
        	ExamsAndResultsAdapter adapter=new ExamsAndResultsAdapter(this, ContentMap.getExamList(), -1, null, null);
        	lv.setAdapter(adapter);
        	tv_NA.setVisibility(View.GONE);
        }else{
            lv.setVisibility(View.GONE);
        	tv_NA.setVisibility(View.VISIBLE);
        }
     }
}
