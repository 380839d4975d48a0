/*
 * Shows the dates on which the student was absent. onCreate reads the "absentJSONArray" extra as a
 * JSON array of attendance records. It keeps the attendanceDate string of each record that is not
 * marked present, and the inner adapter shows those strings one per row, in the array's order.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceInfo extends ActionBarBaseClass {


    RecyclerView absentRecyclerView;
    RecyclerView.LayoutManager layoutManager;
    private MyRecyclerViewAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_info_list);
        showBackButton();
        Intent intent=getIntent();
        // The extra must hold a JSON array text; when parsing fails, result stays null.
        String jsonString = intent.getStringExtra("absentJSONArray");

        absentRecyclerView = (RecyclerView) findViewById(R.id.absentRecyclerView);

        JSONArray result=null;
        try {
            result=new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> arrayList = new ArrayList<>();
            // Each record is read through MobileUtils helpers by index and key.
            for(int i=0;i<result.length();i++){
                JSONObject jsonObject=MobileUtils.getJSONObject(result,i);
                    String isPresent=MobileUtils.getJSONString(jsonObject,"isPresent");
                    // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE"
                    // counts as present while "yes", "false" or null count as absent.
                    boolean b = Boolean.parseBoolean(isPresent);
                    if(!b){
                        String attendanceDate=MobileUtils.getJSONString(jsonObject,"attendanceDate");
                        arrayList.add(attendanceDate);
                    }

        }

        absentRecyclerView = (RecyclerView) findViewById(R.id.absentRecyclerView);
        // The layout manager is attached after the adapter; the list lays out once both are set.
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        new JSONArray(arrayList);
        adapter = new MyRecyclerViewAdapter(arrayList);
        absentRecyclerView.setAdapter(adapter);
        absentRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Holds the absent date strings and shows data.get(i) unchanged in row i, so getItemCount
     * equals the number of absent records kept.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {
        private ArrayList<String> data;

        public MyRecyclerViewAdapter(ArrayList<String> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public MyRecyclerViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_attendance_absent_list_tile, viewGroup, false);
            return new MyRecyclerViewAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecyclerViewAdapter.MyViewHolder viewHolder, int i) {
                viewHolder.absentDate.setText(data.get(i));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView absentDate;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                absentDate = (TextView) itemView.findViewById(R.id.textView_studentAttendanceAbsentDate);
            }
        }
    }

}
