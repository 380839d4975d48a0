/*
 * Shows staff a list of class sections for learning triggers. On create it asks the server for the
 * section list through a callback, then inflates one row per returned string into a scroll
 * container. Clicking a row's title expands it, with animations, to show assignment and study
 * options, and collapses any other expanded row. The shared textViews list makes that collapse
 * possible. Each option opens StaffLTListActivity with the row's position.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.AnimatedScaleDrawable;
import com.torlevex.LSA_College.util.common.CommonConstants;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LearningTriggers extends LSAStaffActionBarBaseClass {
	LinearLayout scrollLL;
	/**
	 * Sections returned by the server, kept in the order the rows are built.
	 */
	String[] details;
	/**
	 * Title views of all rows, added in build order, so index i is the row built at position i.
	 */
	ArrayList<TextView> textViews = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_triggers);
		scrollLL = (LinearLayout) findViewById(R.id.scrollLL);

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("moduleId", "attendanceModule"));
		params.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));
		// Only onPostExecute acts. A null result or one that is not a String[] leaves the screen
		// empty.
		ServerMethods.getClassesList(params, this, new DoAsASyncTask() {

			@Override
			public void onProgressUpdate(Object[] values) {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object[] values) {
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (result != null) {
					if (result instanceof String[]) {
						details = (String[]) result;
						fetchTeacherClassesNew(details);
					}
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

	@Override
	protected void onStop() {
		// Writes pending entries of the installed HTTP response cache to storage before the
		// activity stops. getInstalled returns null when no cache is installed, hence the check.
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
		}
		super.onStop();
	}

	/**
	 * Builds a query by appending each pair to LoginUtils.URL as name=value&. The params in
	 * onCreate would give URL + "moduleId=attendanceModule&operationId=FETCH_SXN_LIST&", with a
	 * trailing ampersand. Values are appended as given, without encoding.
	 */
	private URI GetUri(ArrayList<BasicNameValuePair> classParams)
			throws MalformedURLException, URISyntaxException {

		StringBuilder classUri = new StringBuilder().append(LoginUtils.URL);

		for (BasicNameValuePair data : classParams) {
			classUri.append(data.getName()).append("=")
					.append(data.getValue()).append("&");
		}
		return new URL(classUri + "").toURI();
	}

	private void fetchTeacherClassesNew(String[] details) {
		// pos counts up from 0, so each row's position matches its index in details and in
		// textViews.
		int pos = 0;
		for (String rollNo : details) {
			scrollLL.addView(showClasses(rollNo, pos++));

		}

	}

	private LinearLayout showClasses(final String rollNo, final int position) {
		final LinearLayout classesLinearLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.staff_learning_trigger_list, null);
		final TextView assign_tv = (TextView) classesLinearLayout
				.findViewById(R.id.assign_tv);
		final TextView study_tv = (TextView) classesLinearLayout
				.findViewById(R.id.study_tv);

		final TextView txt_class = (TextView) classesLinearLayout
				.findViewById(R.id.txt_class);
		// Colons become spaces for display, so "10:A" shows as "10 A".
		txt_class.setText(rollNo.replace(":", " "));
		textViews.add(txt_class);

		txt_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row's expanded state is its background: null means collapsed, so this branch
				// expands.
				if (classesLinearLayout.getBackground() == null) {
					AnimatedScaleDrawable mAnimatedScaleDrawable = new AnimatedScaleDrawable(
							getResources().getDrawable(
									R.drawable.learningtrigger_bg));
					mAnimatedScaleDrawable.setDuration(350);
					mAnimatedScaleDrawable.setFromScale(0.1f);
					classesLinearLayout
							.setBackgroundDrawable(mAnimatedScaleDrawable);
					mAnimatedScaleDrawable.start();

					// Pivots at the top-left corner make the rotationY animations swing around the
					// left edge.
					assign_tv.setPivotX(0);
					assign_tv.setPivotY(0);
					study_tv.setPivotX(0);
					study_tv.setPivotY(0);
					txt_class.setPivotX(0);
					txt_class.setPivotY(0);

					// Each view starts offset 5 px left and 15 px up and turned 40 degrees, then
					// settles at rest over 350 ms. The title uses 300 ms.
					ObjectAnimator anim0 = ObjectAnimator.ofFloat(assign_tv,
							"translationY", -15, 0f);
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(assign_tv,
							"translationX", -5, 0f);
					ObjectAnimator anim2 = ObjectAnimator.ofFloat(assign_tv,
							"rotationY", 40, 0);
					anim0.setDuration(350);
					anim0.start();
					anim1.setDuration(350);
					anim1.start();
					anim2.setDuration(350);
					anim2.start();

					ObjectAnimator anim3 = ObjectAnimator.ofFloat(study_tv,
							"translationY", -15, 0f);

					ObjectAnimator anim4 = ObjectAnimator.ofFloat(study_tv,
							"translationX", -5, 0f);
					ObjectAnimator anim5 = ObjectAnimator.ofFloat(study_tv,
							"rotationY", 40, 0);
					anim3.setDuration(350);
					anim3.start();
					anim4.setDuration(350);
					anim4.start();
					anim5.setDuration(350);
					anim5.start();

					ObjectAnimator anim6 = ObjectAnimator.ofFloat(txt_class,
							"translationY", -15, 0f);

					ObjectAnimator anim7 = ObjectAnimator.ofFloat(txt_class,
							"translationX", -5, 0f);
					ObjectAnimator anim8 = ObjectAnimator.ofFloat(txt_class,
							"rotationY", 40, 0);
					anim6.setDuration(300);
					anim6.start();
					anim7.setDuration(300);
					anim7.start();
					anim8.setDuration(300);
					anim8.start();
					// Black title text marks this row as expanded, and the loop below relies on
					// that.
					int black = getResources().getColor(R.color.black);
					txt_class.setTextColor(black);

					assign_tv.setVisibility(View.VISIBLE);
					study_tv.setVisibility(View.VISIBLE);

					// collapse every other expanded entry (non-white text)
					for (int i = 0; i < textViews.size(); i++) {
						// -1 is opaque white (0xFFFFFFFF), the collapsed color. Any other color
						// counts as expanded. Clicking such a row runs its else branch and
						// collapses it. The current row is skipped because it has just turned
						// black.
						boolean value = textViews.get(i).getCurrentTextColor() != -1;
						boolean b = position != i;
						if (value & b) {
							textViews.get(i).performClick();
						}
					}

				} else {
					// Clearing the background makes the next click expand again. White text marks
					// the row collapsed for other rows' loops.
					classesLinearLayout.setBackgroundDrawable(null);
					int white = getResources().getColor(R.color.lsa_white);
					txt_class.setTextColor(white);

					assign_tv.setVisibility(View.GONE);
					study_tv.setVisibility(View.GONE);

				}

			}
		});

		assign_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent assIntent = new Intent(LearningTriggers.this,
						StaffLTListActivity.class);
				// The option constant tells StaffLTListActivity to show assignments rather than
				// study material.
				assIntent.putExtra("option", CommonConstants.LearningTriggers.ASSIGNMENT_OPTION);
				// ServerMethods.classesLabels is indexed with this row's position, as is the
				// "index" extra.
				assIntent.putExtra("cls_sxn", ServerMethods.classesLabels[position]);
				assIntent.putExtra("index", position);
				startActivity(assIntent);

			}
		});

		study_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent studyIntent = new Intent(LearningTriggers.this,
						StaffLTListActivity.class);
				// Same target as the assignment option, but with the study-material option
				// constant.
				studyIntent.putExtra("option", CommonConstants.LearningTriggers.STUDY_M_OPTION);
				studyIntent.putExtra("cls_sxn", ServerMethods.classesLabels[position]);
				studyIntent.putExtra("index", position);
				startActivity(studyIntent);
			}
		});

		return classesLinearLayout;

	}
}
