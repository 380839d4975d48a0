/*
 * Shows one poll question and each user's answer to it, all taken from a JSON string in the
 * intent's data extra; nothing is fetched here. onCreate parses that object once into quesData,
 * builds the heading from its id and text, and hands its answer array to the adapter. The adapter
 * formats every answer using the question-level ansType kept in quesData, so it depends on
 * onCreate having parsed that object first.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffPollAnswerActivity extends LSAStaffActionBarBaseClass {

	TextView question;
	RecyclerView recyclerView;

	/**
	 * Holds the parsed intent data; the adapter reads ansType from it on every bind.
	 */
	JSONObject quesData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_view_poll_answers);
		showBackButton();
		question = findViewById(R.id.textview_view_poll_heading_ques);
		recyclerView = findViewById(R.id.recycler_view_poll_answer);

		String data = getIntent().getStringExtra("data");

		String ques = "Q. ";

		// A failure at any step skips the rest: the heading keeps only the Q. prefix if the
		// failure comes before ques is set, and the list gets no adapter or layout manager.
		try {
			quesData = new JSONObject(data);
			ques = quesData.get("qusId") + " " + quesData.get("qusDtl");
			JSONArray answers = quesData.getJSONArray("pollUsrAnsDTOLst");

			MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(answers);
			recyclerView.setAdapter(adapter);
			RecyclerView.LayoutManager layoutManger = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(layoutManger);

		} catch (Exception e) {
			Log.e("JSON error", e.toString());
		}

		// Runs even after a parse failure, so the heading always shows either the built question
		// or the default prefix.
		question.setText(ques);
	}

	class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

		// data
		JSONArray data;

		public MyRecyclerViewAdapter(JSONArray answers) {
			this.data = answers;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			// here we link data
			JSONObject answerObj;
			String answer = "";
			String studentInfo = "";
			try {
				answerObj = data.getJSONObject(position);
				studentInfo = answerObj.getString("userName") + " (" + answerObj.get("userId") + ")";
				// ansType 1 puts the option id in brackets before the answer, so optId 2 with ans
				// Yes gives [2] Yes; any other type shows ans alone. A failed lookup leaves the
				// strings not yet set empty.
				answer = quesData.getInt("ansType") == 1
						? "[" + answerObj.getString("optId") + "] " + answerObj.get("ans")
						: answerObj.getString("ans");
			} catch (Exception e) {
			}

			holder.answer.setText(answer);
			holder.studentInfo.setText(studentInfo);

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// here we inflate views
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			View mainGroup = mInflater.inflate(R.layout.staff_view_poll_answer_tile, parent, false);
			return new MyViewHolder(mainGroup);
		}

		@Override
		public int getItemCount() {
			// One tile per entry in pollUsrAnsDTOLst.
			return data.length();
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			TextView studentInfo, answer;

			public MyViewHolder(View itemView) {
				super(itemView);
				studentInfo = itemView.findViewById(R.id.textview_view_poll_answer_tile_student_name);
				answer = itemView.findViewById(R.id.textview_view_poll_answer_tile_answer);
			}
		}

	}
}
