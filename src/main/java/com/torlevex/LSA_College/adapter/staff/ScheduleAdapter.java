/*
 * Shows a list of staff schedule loads, each a JSON object in a JSONArray, as RecyclerView rows.
 * The adapter passes the object at each position to its view holder, which formats the start time,
 * date, room, subject and a status line. Tapping the status text sends the row's position back
 * through the shared LoadBalanceListener, so the caller can offer options for that load. The array
 * is held by reference, and swapData replaces it and redraws every row.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.util.LoadBalanceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>{
	private LoadBalanceListener listener;
	private JSONArray data;
	private LayoutInflater inflater;

	public ScheduleAdapter(Context context, JSONArray data, LoadBalanceListener listener){
		this.listener = listener;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return new ScheduleViewHolder(inflater.inflate(R.layout.item_staff_load_balance_schedule, parent, false), listener);
	}

	@Override
	public void onBindViewHolder(ScheduleViewHolder holder, int position){
		try{
			// getJSONObject throws when the element at this position is not an object; the
			// exception is printed and the row keeps whatever its recycled views last showed.
			holder.bind(data.getJSONObject(position));
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount(){
		return data.length();
	}

	public void swapData(JSONArray data){
		this.data = data;
		notifyDataSetChanged();
	}

	public JSONArray getData(){
		return data;
	}

	static class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private TextView textViewFrom, textViewDate, textViewRoom, textViewSubject, textViewStatus;
		private LoadBalanceListener listener;
		ScheduleViewHolder(View itemView, LoadBalanceListener listener){
			super(itemView);
			this.listener = listener;
			textViewFrom = itemView.findViewById(R.id.textView_staffLoadBalance_from);
			textViewDate = itemView.findViewById(R.id.textView_staffLoadBalance_date);
			textViewRoom = itemView.findViewById(R.id.textView_staffLoadBalance_room);
			textViewSubject = itemView.findViewById(R.id.textView_staffLoadBalance_subject);
			textViewStatus = itemView.findViewById(R.id.textView_staffLoadBalance_status);
			textViewStatus.setOnClickListener(this);
		}

		/**
		 * Each key read with getString must be present. A missing key throws, the catch prints it,
		 * and every field after that point keeps its previous value.
		 */
		void bind(JSONObject load){
			try{
				String fromTime = load.getString("fromTime"),
					   from = fromTime;
				// Example: "09:30:00" splits into three parts and shows as "09:30", while "09:30"
				// has only two parts and is shown unchanged.
				String[] splits = fromTime.split("[:]");
				// Drop the seconds part, keep hours and minutes
				if(splits.length > 2){
					from = splits[0] + ":" + splits[1];
				}
				textViewFrom.setText(from);
				textViewSubject.setText(String.format("%s: %s", load.getString("subjectCode"), load.getString("subjName")));
				String room = load.getString("roomName");
				// An empty room name stays empty instead of showing a bare "Room: " label.
				if(!TextUtils.isEmpty(room)){
					room = "Room: " + room;
				}
				textViewRoom.setText(room);
				String status;
				// The checks run in this order, so a load with staffId reads as assigned even if
				// it is also flagged cancelled or rescheduled; only the presence of each key is
				// tested, not its value.
				if(load.has("staffId")){
					status = "Assigned to " + load.getString("staffName");
				} else if(load.has("cancelled")){
					status = "To be cancelled";
				} else if(load.has("rescheduled")){
					status = "To be rescheduled";
				} else{
					status = "Tap to Edit";
				}
				textViewStatus.setText(status);
				textViewDate.setText(load.getString("fromDate"));
			} catch(JSONException e){
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v){
			// getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is being
			// updated, and the listener receives that value as is.
			listener.showOptionsForLoad(getAdapterPosition());
		}
	}
}
