/*
 * Shows one class card for a student: subject and teacher, lecture progress, latest test score,
 * latest study material and next assignment. It also links to the lecture plan, results and
 * learning materials. onCreateView reads the card's index and classId from the arguments and takes
 * that entry from the ServerMethods.CourseView list. It then fills the views and sets the click
 * handlers. Each section is stored as a JSON string inside the entry and is parsed into a string
 * map before its view method runs.
 */
package com.torlevex.LSA_College.fragments.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.LearningTriggers;
import com.torlevex.LSA_College.activities.student.LecturePlan;
import com.torlevex.LSA_College.activities.student.StudentActivity;
import com.torlevex.LSA_College.activities.student.StudentSubjectWiseResultActivity;
import com.torlevex.LSA_College.components.call_back_interfaces.StudentClassFragmentListener;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class StudentClassFragment extends Fragment{
	/**
	 * One CourseView entry; each value used here is a JSON string that populateData parses.
	 */
	HashMap<String, String> courseSectionDetailses;
	View classLayout;
	int index;
 	String[] classes;
	String className,subjName,subjId;
	int classId;
	ArrayAdapter<String>adapter_classes ;
	
	/**
	 * Notified by subject(). It must be set before onCreateView for the first-load class switch to
	 * happen.
	 */
	StudentClassFragmentListener classNameClickListener;


	public StudentClassFragmentListener getClassNameClickListener() {
		return classNameClickListener;
	}
	public void setClassNameClickListener(StudentClassFragmentListener classNameClickListener) {
		this.classNameClickListener = classNameClickListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		classLayout = inflater.inflate(R.layout.new_clg_studentprofile, container, false);
		// Arguments must be set and hold index and classId; getInt returns 0 for a missing key.
		index = getArguments().getInt("index");
		classId = getArguments().getInt("classId");
		courseSectionDetailses = ServerMethods.CourseView.get(index);
		populateData();
		settingListeners();

		return classLayout;
	}


	private void settingListeners() {

		// Handlers read subjId when tapped, so they send whatever subject() stored, or null if the
		// subject section failed to parse.
		classLayout.findViewById(R.id.viewAttendance_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), LecturePlan.class);
				in.putExtra("subId", subjId);
				in.putExtra("flag", "1");
				startActivity(in);
			}
		});

		classLayout.findViewById(R.id.viewExam_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), StudentSubjectWiseResultActivity.class);
				in.putExtra("subId", subjId);
				in.putExtra("flag", "1");
				startActivity(in);
			}
		});

		classLayout.findViewById(R.id.viewMaterial_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), LearningTriggers.class);
				// Materials and assignments open the same activity with an empty cls_id; only flag
				// differs, with 1 for materials and 2 for assignments.
				in.putExtra("cls_id", "");
				in.putExtra("flag", "1");
				startActivity(in);
			}
		});

		classLayout.findViewById(R.id.viewAssignment_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), LearningTriggers.class);
				in.putExtra("cls_id", "");
				in.putExtra("flag", "2");
				startActivity(in);
			}
		});
	}

	private void populateData() {

		// Each section has its own try, so a section whose JSON fails to parse leaves its views as
		// they were without stopping the others.
		try {
			subject(JSonHelper.getHashMapFromJsObject2(
					new JSONObject(courseSectionDetailses.get("subjectDTO"))));
		}catch (Exception e){}

		try {
			lecture(JSonHelper.getHashMapFromJsObject2(
					new JSONObject(courseSectionDetailses.get("nextLecture"))));
		}catch (Exception e){}

		try {
			exam(JSonHelper.getHashMapFromJsObject2(
					new JSONObject(courseSectionDetailses.get("testInfoDTO"))));
		}catch (Exception e){}

		try {
			studyMaterial(JSonHelper.getHashMapFromJsObject2(
					new JSONObject(courseSectionDetailses.get("studyMaterial"))));
		}catch (Exception e){}

		try {
			// The assignment is nested: nextAssignment holds resourceBasicDTO, which is parsed a
			// second time to reach the title and dates.
			HashMap<String, String> nextAssignmentDetails =JSonHelper.getHashMapFromJsObject2(
					new JSONObject(courseSectionDetailses.get("nextAssignment")));

			nextAssignment(JSonHelper.getHashMapFromJsObject2(
					new JSONObject(nextAssignmentDetails.get("resourceBasicDTO").toString())));
		}catch (Exception e){}


	}

	private void subject(HashMap<String, String> subjectCourseDetails) {

		subjName  = subjectCourseDetails.get("subjectName");
		((TextView) classLayout.findViewById(R.id.txt_select_class)).setText(subjectCourseDetails.get("subjectName")+
				"  ( " + subjectCourseDetails.get("subjectCode") + " )");
		((TextView) classLayout.findViewById(R.id.teacher_name_class)).setText(subjectCourseDetails.get("subjTchrName"));
		subjId= subjectCourseDetails.get("subjectID");

		// The non-short-circuit & evaluates both sides. Example: classId 42 and subjectID "42"
		// match, so with flagForFirstLoad set the listener switches to this card's index. A null
		// subjectID throws here, and populateData's catch absorbs it.
		if(subjId.equals("" + classId)& StudentActivity.flagForFirstLoad){
			classNameClickListener.changeClass(index);
		}

	}
	
	/**
	 * Concatenation shows missing keys as "null". Example: currentCount 5 and totalCount 20 show
	 * as "5 out of 20".
	 */
	private void lecture(HashMap<String, String>lecture) {
		((TextView)classLayout.findViewById(R.id.tv_lastLecture)).setText(lecture.get("lectDt"));
		((TextView)classLayout.findViewById(R.id.tv_nextLecture)).setText(lecture.get("type"));
		((TextView)classLayout.findViewById(R.id.tv_lectureCount)).setText(lecture.get("currentCount")+" out of "+lecture.get("totalCount"));
	}

	/**
	 * Example: scoreObt 18 and maxScore 25 show as "18/25".
	 */
	private void exam(HashMap<String, String>Exam) {
		((TextView)classLayout.findViewById(R.id.tv_lastExam)).setText(Exam.get("testName"));
		((TextView)classLayout.findViewById(R.id.tv_angMarks)).setText(Exam.get("scoreObt")+"/"+Exam.get("maxScore"));
	}
	
	private void studyMaterial(HashMap<String,String> studyMaterial) {
		((TextView)classLayout.findViewById(R.id.tv_lastStudyMaterial)).setText(studyMaterial.get("resourceTitle"));
		((TextView)classLayout.findViewById(R.id.tv_lastMaterialGivenDate)).setText(studyMaterial.get("resourceUpldDate")+" - "+studyMaterial.get("IstSbmsnDt"));
	}
	private void nextAssignment(HashMap<String,String>assignment) {		
		((TextView)classLayout.findViewById(R.id.tv_lastAssignment)).setText(assignment.get("resourceTitle"));
		((TextView)classLayout.findViewById(R.id.tv_lastAssignmentGivenDate)).setText(assignment.get("resourceUpldDate")+" - "+assignment.get("IstSbmsnDt"));
	}
	


	/**
	 * Builds the download URL by appending the content ID and type to LoginUtils.DOWNLOAD_URL. It
	 * shows a failure toast when ServerMethods.downloadStudyMaterial returns false.
	 */
	public void getStudyMaterialOrAssignments(String contentID, String type, String resourceTitle){
		String url = LoginUtils.DOWNLOAD_URL +  "requestType=download&contentId="+contentID+"&type="+type;
		boolean status = ServerMethods.downloadStudyMaterial(url, getActivity(), resourceTitle);
		if(!status){
			Toast.makeText(getActivity(), "Downloading Failed",Toast.LENGTH_SHORT).show();
		}
	}


}
