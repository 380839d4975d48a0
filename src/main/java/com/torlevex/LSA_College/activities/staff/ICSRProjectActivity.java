/*
 * Asks the server for the ICSR project list on a background task and, when a JSON array comes
 * back, shows one tile per project in a RecyclerView. Any other result shows the no-data message
 * instead. Each tile fills its fields from its JSON object by key. Its two icons open the
 * bill-upload and expense-view screens, both carrying the project's number and name as extras.
 * Back navigation returns to the staff home screen instead of whatever sits below in the stack.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ICSRProjectActivity extends LSAStaffActionBarBaseClass {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_icsrproject);
		// The list is filled asynchronously from here, so the RecyclerView shows nothing until the
		// server call returns.
		getProject();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the home screen is started with CLEAR_TOP, so an
		// existing home instance in the task comes forward with the activities above it removed,
		// and this activity then finishes.
		Intent intent = new Intent(this, StaffHomePageNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	private void getProject()
	{
		new LSAsyncTask<>(this, new DoAsASyncTask(){

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
		        pairs.add(new BasicNameValuePair("operationId","GET_ICSR_PROJECTS"));
				// The module and operation pairs select the request on the server; the return
				// value goes unchanged to onPostExecute, where only a JSONArray counts as data.
				return ServerMethods.connectToServerJSONArray(pairs);


			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPostExecute(Object result) {

				// A null result or any non-array value falls through to noProjects, so the user
				// sees a message instead of an empty list.
				if(result instanceof JSONArray)
				{
					JSONArray projArray=(JSONArray)result;
					if(projArray != null)
					{
						findViewById(R.id.no_data).setVisibility(View.GONE);
						final RecyclerView projRv=(RecyclerView)findViewById(R.id.projectRv);
						projRv.setLayoutManager(new LinearLayoutManager(ICSRProjectActivity.this));
						// The adapter holds this array itself; both the row count and each row's
						// content read from it.
						ProjectAdapter projectAdapter= new ProjectAdapter(projArray);
						projRv.setAdapter(projectAdapter);
					}else
					{
						noProjects();
					}
				}else
				{
					noProjects();
				}
			}

			@Override
			public void onCancelled(Object result) {

			}
		}).execute();
	}

	private void noProjects() {
		// This reuses the no_data view that a successful load hides, and sets its text each time
		// it is shown.
		findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.no_data)).setText("No ICSR Projects Available");
	}

	public class ProjectAdapter extends RecyclerView.Adapter<ProjectsViewHolder> {

		JSONArray projArray;
		public ProjectAdapter(JSONArray projArray)
		{
			this.projArray=projArray;
		}

		@Override
		public ProjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.icsr_pro_tile, parent, false);
			return new ProjectsViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ProjectsViewHolder holder, int position) {
			// Each row looks up its object by adapter position; projectObj is final, so the click
			// listeners below capture the object bound now, and a recycled holder gets fresh
			// listeners on its next bind.
			final JSONObject projectObj=MobileUtils.getJSONObject(projArray, position);
			holder.projectName.setText(MobileUtils.getJSONString(projectObj, "projectName"));
			holder.projectDesc.setText(MobileUtils.getJSONString(projectObj, "projectDetails"));
			// The start and expected completion strings are joined as "start - end" without any
			// reformatting.
			holder.projectDates.setText(MobileUtils.getJSONString(projectObj, "dateStarted")+ " - " + MobileUtils.getJSONString(projectObj, "expectedCompletionDate"));
			holder.category.setText(MobileUtils.getJSONString(projectObj, "category"));
			holder.subcategory.setText(MobileUtils.getJSONString(projectObj, "subCategory"));

			holder.upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ICSRProjectActivity.this,ICSRAddBill.class);
					// Both target screens receive the same two extras under the same keys,
					// projectNum and projectName.
					in.putExtra("projectNum",MobileUtils.getJSONString(projectObj, "projectNo"));
					in.putExtra("projectName",MobileUtils.getJSONString(projectObj, "projectName"));
					startActivity(in);

				}
			});

			holder.viewExpenseIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ICSRProjectActivity.this,ViewExpenseActivity.class);
					in.putExtra("projectNum",MobileUtils.getJSONString(projectObj, "projectNo"));
					in.putExtra("projectName",MobileUtils.getJSONString(projectObj, "projectName"));
					startActivity(in);

				}
			});
		}

		@Override
		public int getItemCount() {
			return projArray.length();
		}
	}

	public class ProjectsViewHolder extends RecyclerView.ViewHolder {

		TextView projectName,projectDesc,projectDates,category,subcategory;
		View view;
		ImageView upload,viewExpenseIV;
		/**
		 * The tile's views are looked up once per inflated layout, so each bind only sets text and
		 * listeners.
		 */
		public ProjectsViewHolder(View view) {
			super(view);
			projectName=(TextView)view.findViewById(R.id.project_name);
			projectDesc= (TextView) view.findViewById(R.id.project_desc);
			projectDates= (TextView) view.findViewById(R.id.date);
			category= (TextView) view.findViewById(R.id.category_val);
			subcategory= (TextView) view.findViewById(R.id.subcategory_val);
			upload= (ImageView) view.findViewById(R.id.upload_expense);
			viewExpenseIV= (ImageView) view.findViewById(R.id.view_expense);
			this.view=view;
		}
	}
}
