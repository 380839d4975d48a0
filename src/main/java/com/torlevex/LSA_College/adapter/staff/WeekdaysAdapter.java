/*
 * Lists weekday names as clickable RecyclerView rows, with at most one row highlighted. A tap only
 * reports the row's position through WeekdayListener. The highlight moves when the caller then
 * passes that position to setSelectedWeekday, which records it and rebinds all rows so that both
 * the old and the new row change colour. The starting value of -1 highlights nothing.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;

import java.util.List;

public class WeekdaysAdapter extends RecyclerView.Adapter<WeekdaysAdapter.WeekdayViewHolder>{
	private List<String> data;
	private WeekdayListener listener;
	private LayoutInflater inflater;
	private int selectedWeekday = -1;

	public WeekdaysAdapter(Context context, List<String> data, WeekdayListener listener){
		this.data = data;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public WeekdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return new WeekdayViewHolder(inflater.inflate(R.layout.item_weekday, parent, false), listener);
	}

	@Override
	public void onBindViewHolder(WeekdayViewHolder holder, int position){
		// Each bind compares the position with selectedWeekday and sets the colour on both
		// branches, so a recycled row never keeps an old highlight.
		holder.bind(data.get(position), selectedWeekday == position);
	}

	@Override
	public int getItemCount(){
		return data.size();
	}

	public void swapData(List<String> data){
		this.data = data;
		notifyDataSetChanged();
	}

	public List<String> getData(){
		return data;
	}

	public void setSelectedWeekday(int selectedWeekday){
		// A full data-set change is signalled because both the previously highlighted row and the
		// new one must be redrawn.
		this.selectedWeekday = selectedWeekday;
		notifyDataSetChanged();
	}

	public interface WeekdayListener{
		void onWeekdaySelected(int position);
	}

	static class WeekdayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private TextView textView;
		private WeekdayListener listener;
		WeekdayViewHolder(View itemView, WeekdayListener listener){
			super(itemView);
			// The item layout's root view must be a TextView, or this cast fails.
			textView = (TextView) itemView;
			this.listener = listener;
			itemView.setOnClickListener(this);
		}

		void bind(String weekday, boolean selected){
			textView.setText(weekday);
			Context context = textView.getContext();
			if(selected){
				textView.setTextColor(context.getResources().getColor(R.color.lsa_greenishBlue));
			} else{
				textView.setTextColor(context.getResources().getColor(R.color.lsa_white));
			}
		}

		@Override
		public void onClick(View v){
			listener.onWeekdaySelected(getAdapterPosition());
		}
	}
}
