/*
 * Collects a feedback title and description from the layout and sends them, together with the
 * logged-in user's email and username from LoginUtils, to ServerMethods.saveAtMobileConnect as a
 * request of type feedback. submit receives the clicked View, checks that both fields are filled
 * and only then starts the background task. Whatever the server call returns is shown to the user
 * as a short toast.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends LSAStaffActionBarBaseClass {
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=this;
        setContentView(R.layout.activity_feedback);
    }
    public void submit(View v)
    {
        final EditText inputTitle=(EditText)this.findViewById(R.id.title);
        final EditText inputDescription=(EditText)this.findViewById(R.id.Description);

        String title=inputTitle.getText().toString();
        String description=inputDescription.getText().toString();

        // The task is built on every submit but runs only when both fields are non-empty;
        // doInBackground reads title from params[0] and description from params[1], the order used
        // by execute below.
        LSAsyncTask task=new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                String title= params[0].toString();
                String description=params[1].toString();
                ArrayList<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("os", "Android"));
                nameValuePairs.add(new BasicNameValuePair("appname", "LSA_College"));
                nameValuePairs.add(new BasicNameValuePair("email", LoginUtils.EMAIL_ID));
                nameValuePairs.add(new BasicNameValuePair("username",LoginUtils.USERNAME));
                nameValuePairs.add(new BasicNameValuePair("title",title));
                nameValuePairs.add(new BasicNameValuePair("description",description));
                nameValuePairs.add(new BasicNameValuePair("requestType", "feedback"));
                return ServerMethods.saveAtMobileConnect(nameValuePairs);
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onPostExecute(Object obj) {
                // Shows the string form of whatever saveAtMobileConnect returned.
                Toast.makeText(context,obj.toString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object arrs) {

            }
        });
        // Only exactly empty strings are rejected, so a field holding only spaces is still sent.
        if(title.equals("")||description.equals("")){
            Toast.makeText(this, "Enter all Fields", Toast.LENGTH_SHORT).show();
        }
        else {
            task.execute(title, description);
        }
    }
}
