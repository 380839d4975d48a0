/*
 * Lists a student's monthly mess fee rows, each a month and an amount, from the uploadMessFeeDTOs
 * array in the host StuMessFeeActivity's JSON. setData attaches the adapter with an empty array
 * first. It then swaps in the real rows and hides the heading and list when there are none. The
 * inner adapter reads each row's object straight from the JSONArray by position.
 */
package com.torlevex.LSA_College.fragments.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StuMessFeeActivity;
import com.torlevex.LSA_College.util.common.MobileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuMessFeeMonthlyFragmant extends Fragment {
    View  monthlyLayout;
    RecyclerView monthlyDetails;
    RecyclerViewAdapter adapter;
    JSONArray uploadMessFeeDTOs;
    JSONObject jsonObject;
    LinearLayout headingLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        monthlyLayout = inflater.inflate(R.layout.stu_mess_fee_monthlydetails, container, false);
        // Requires the host activity to be a StuMessFeeActivity; the cast throws otherwise.
        jsonObject=((StuMessFeeActivity) getActivity()).getData();
        headingLayout=(LinearLayout)monthlyLayout.findViewById(R.id.headingLayout);
        monthlyDetails = (RecyclerView) monthlyLayout.findViewById(R.id.monthlyDetails);
        setData();
        return monthlyLayout;
    }

    private void setData() {

        // Starting from an empty array means getItemCount never sees null, even before the real
        // rows are swapped in.
        uploadMessFeeDTOs=new JSONArray();
        adapter = new RecyclerViewAdapter(uploadMessFeeDTOs);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        monthlyDetails.setLayoutManager(mLayoutManager);
        monthlyDetails.setAdapter(adapter);
        monthlyDetails.setHasFixedSize(false);


        // May return null; visibility is set for that case, and the adapter is then given an empty array.
        uploadMessFeeDTOs = MobileUtils.getJSONArray(jsonObject, "uploadMessFeeDTOs");
        // Null and empty arrays both hide the heading and the list, so no bare header shows; only
        // a non-empty array makes them visible.
        if (uploadMessFeeDTOs != null) {
            if (uploadMessFeeDTOs.length() > 0) {
                headingLayout.setVisibility(View.VISIBLE);
                monthlyDetails.setVisibility(View.VISIBLE);
            }
            else
            {
                headingLayout.setVisibility(View.GONE);
                monthlyDetails.setVisibility(View.GONE);
            }
        }
        else
        {
            headingLayout.setVisibility(View.GONE);
            monthlyDetails.setVisibility(View.GONE);
        }

        adapter.swapData(uploadMessFeeDTOs != null ? uploadMessFeeDTOs : new JSONArray());
    }


    /**
     * Adapter over a JSONArray held as given. Its row count is the array length, so the array must
     * never be null.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        private JSONArray data;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView month, amount;

            public MyViewHolder(View view) {
                super(view);
                month = (TextView) view.findViewById(R.id.messFeeMonth);
                amount = (TextView) view.findViewById(R.id.messFeeAmount);

            }
        }

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the whole array and redraws every row.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stu_mess_monthly_tile, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(itemView);


            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            //set the data here
            JSONObject object = MobileUtils.getJSONObject(data, position);
            // When the object at this position cannot be read, the row's texts are left unchanged,
            // so a recycled row keeps its earlier month and amount.
            if (object != null) {
                holder.month.setText(MobileUtils.getJSONString(object, "month"));
                holder.amount.setText(MobileUtils.getJSONString(object, "amount"));

            }


        }


    }
}
