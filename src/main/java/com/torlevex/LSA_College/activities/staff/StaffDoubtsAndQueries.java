/*
 * Lets a teacher browse the doubts and queries students have raised, as a list of tiles showing
 * student, subject, date and text. The list is fetched once when the activity is created. Tapping
 * a tile starts a second request for that queryId, and the reply is shown as a plain-text
 * AlertDialog, with a topic list appended when the reply has one. Both requests run through
 * LSAsyncTask with ServerMethods and differ only in operation id and the extra queryId.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.staff.MobileConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the doubts and queries students raised to this teacher; tapping one shows its details.
 */
public class StaffDoubtsAndQueries extends LSAStaffActionBarBaseClass {

    /**
     * Held so the list fetch's onPostExecute can hand its result to the adapter bound in onCreate.
     */
    private DoubtAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_doubts_and_queries);
        showBackButton();

        RecyclerView recyclerView = findViewById(R.id.staffDoubtsAndQueries_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // An empty array keeps getItemCount at 0 until the reply arrives.
        adapter = new DoubtAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
        // Called only here and not in onResume, so the list is loaded once per activity instance;
        // the details dialog does not change it.
        fetchDoubts();
    }

    /**
     * Module and operation ids are the only parameters; which teacher's doubts come back is left
     * to ServerMethods and the server.
     */
    private void fetchDoubts() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "studentModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", MobileConstants.VIEW_DOUBTS_AND_QUERIES));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONArray) {
                    adapter.swapData((JSONArray) result);
                } else {
                    // On a non-array reply the error text is toasted and the adapter keeps
                    // whatever it showed before, so the list is not cleared.
                    Toast.makeText(StaffDoubtsAndQueries.this, String.valueOf(result), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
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
     * Fetches full details for one query on each tap; nothing is cached, so tapping the same tile
     * twice makes two requests.
     */
    private void showDoubtDetails(final String queryId) {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "studentModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", MobileConstants.DOUBT_AND_QUERY_DETAILS));
                nameValuePairList.add(new BasicNameValuePair("queryId", queryId));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPostExecute(Object result) {
                if (!(result instanceof JSONObject)) {
                    Toast.makeText(StaffDoubtsAndQueries.this, String.valueOf(result), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The message is built as "Student: …", "Subject: …", "Date: …", a blank line and
                // the description, for example "Student: A\nSubject: Maths\nDate: …\n\n<text>",
                // followed by "\n\nTopics:" and one topicName per line when topics exist.
                JSONObject details = (JSONObject) result;
                StringBuilder message = new StringBuilder();
                message.append("Student: ").append(MobileUtils.getJSONString(details, "studentName"));
                message.append("\nSubject: ").append(MobileUtils.getJSONString(details, "subjName"));
                message.append("\nDate: ").append(MobileUtils.getJSONString(details, "queryDate"));
                message.append("\n\n").append(MobileUtils.getJSONString(details, "queryDesc"));
                // Only a topic query (queryType 2) carries topics; a general query has none.
                JSONArray topics = MobileUtils.getJSONArray(details, "topicLst");
                // The null check covers replies without a topicLst key, and the length check
                // avoids printing an empty "Topics:" header.
                if (topics != null && topics.length() > 0) {
                    message.append("\n\nTopics:");
                    for (int index = 0; index < topics.length(); index++) {
                        message.append("\n").append(MobileUtils.getJSONString(MobileUtils.getJSONObject(topics, index), "topicName"));
                    }
                }
                new AlertDialog.Builder(StaffDoubtsAndQueries.this).setTitle("Doubt / Query")
                        .setMessage(message.toString()).setPositiveButton("OK", null).show();
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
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
     * Non-static inner class, because its row click calls the activity's showDoubtDetails.
     */
    class DoubtAdapter extends RecyclerView.Adapter<DoubtAdapter.ViewHolder> {

        private JSONArray data;

        DoubtAdapter(JSONArray data) {
            this.data = data;
        }

        void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_doubts_and_queries_tile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The object is final so the click lambda can capture it; each rebind replaces the
            // listener, so a recycled tile opens the query it currently shows.
            final JSONObject object = MobileUtils.getJSONObject(data, position);
            holder.student.setText(MobileUtils.getJSONString(object, "studentName"));
            holder.subject.setText(MobileUtils.getJSONString(object, "subjName"));
            holder.date.setText(MobileUtils.getJSONString(object, "queryDate"));
            holder.query.setText(MobileUtils.getJSONString(object, "queryDesc"));
            holder.itemView.setOnClickListener(view -> showDoubtDetails(MobileUtils.getJSONString(object, "queryId")));
        }

        @Override
        public int getItemCount() {
            // Follows the array held now, so the count changes only through swapData.
            return data.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView student, subject, date, query;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                student = itemView.findViewById(R.id.staffDoubtsAndQueriesTile_student);
                subject = itemView.findViewById(R.id.staffDoubtsAndQueriesTile_subject);
                date = itemView.findViewById(R.id.staffDoubtsAndQueriesTile_date);
                query = itemView.findViewById(R.id.staffDoubtsAndQueriesTile_query);
            }
        }
    }
}
