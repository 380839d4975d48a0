/*
 * Shows two tabs, assignments and study material, each backed by a list from ContentMap, with one
 * shared not-available text for whichever tab is empty. The screen opens on study material with
 * the assignments tab dimmed. Tapping a tab brightens it, dims the other and swaps the visible
 * list. An intent flag of "2" opens the screen on assignments instead.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.LearningTriggersAdapter;
import com.torlevex.LSA_College.util.student.ContentMap;

public class LearningTriggers extends ActionBarBaseClass {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_learning_trigger);
        final TextView tv_NA=(TextView)findViewById(R.id.slt_tv_NA);
        final LearningTriggersAdapter assignmentAdapter=new LearningTriggersAdapter(this, ContentMap.getAssignmentList(), -1, null, null);
        LearningTriggersAdapter study_material_adapter=null;
        final TextView tv_assignments=(TextView)findViewById(R.id.tv_lt_assignments);
        final TextView tv_study_material=(TextView)findViewById(R.id.tv_lt_study_material);
        final ListView lv_study_material=(ListView)findViewById(R.id.slt_lv_study_material);
        final ListView lv_assignments=(ListView)findViewById(R.id.slt_lv_assignments);
        // With no study material, the adapter stays null and the list is hidden at once, so the
        // opening tab shows the not-available text.
        if(ContentMap.getStudyMaterial().size()>0){
            study_material_adapter=new LearningTriggersAdapter(this, ContentMap.getStudyMaterial(), -1, null, null);
        }else{
        	lv_study_material.setVisibility(View.GONE);
            tv_NA.setVisibility(View.VISIBLE);
        }
        lv_study_material.setAdapter(study_material_adapter);
        lv_assignments.setAdapter(assignmentAdapter);
        
        // Alpha 0.4 marks the inactive tab and 1.0 the active one; both listeners keep to that
        // pairing.
        tv_assignments.setAlpha(0.4f);
        tv_assignments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_assignments.setAlpha(1.0f);
					tv_study_material.setAlpha(0.4f);
					lv_study_material.setVisibility(View.GONE);
					// Emptiness is checked again on each tap, so the not-available text always
					// matches the list currently selected.
					if(ContentMap.getAssignmentList().size()>0){
						tv_NA.setVisibility(View.GONE);
						lv_assignments.setVisibility(View.VISIBLE);
					}else{
						tv_NA.setVisibility(View.VISIBLE);
						lv_assignments.setVisibility(View.GONE);
					}
				}
			}
		);
        tv_study_material.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_assignments.setAlpha(0.4f);
					tv_study_material.setAlpha(1.0f);
					lv_assignments.setVisibility(View.GONE);
					if(ContentMap.getStudyMaterial().size()>0){
						lv_study_material.setVisibility(View.VISIBLE);
						tv_NA.setVisibility(View.GONE);
					}else{
						lv_study_material.setVisibility(View.GONE);
						tv_NA.setVisibility(View.VISIBLE);
					}
				}
			}
		);
        //move to assignment tab and click it
        String flag=getIntent().getStringExtra("flag");
        if(flag!=null && flag.equals("2")){
            tv_assignments.performClick();
        }

    }
}
