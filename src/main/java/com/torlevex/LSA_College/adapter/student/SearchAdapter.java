/*
 * Shows student search results as tiles with the student id and full name. Tapping a tile opens
 * StudentProfile1 with the id, name, program plus discipline, and semester as extras. Each tile's
 * picture is loaded by an ImageFetcher task from IMAGE_URL plus the student id. These tasks run on
 * one static pool shared by every instance. Any exception while a tile is filled is printed, and
 * the tile is returned as far as it got.
 */
package com.torlevex.LSA_College.adapter.student;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentProfile1;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchAdapter extends SimpleAdapter
{
	public  ArrayList<HashMap<String, Object>> data;
	/**
	 * The pool has 5 core threads, a maximum of 20 and a keep-alive of 1000 seconds. Its
	 * LinkedBlockingQueue has no capacity bound, and ThreadPoolExecutor only adds threads beyond
	 * the core when the queue refuses a task. So the pool stays at 5 threads and further image
	 * tasks wait in the queue.
	 */
	public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 20, 1000, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
	{
		private final AtomicInteger mCount = new AtomicInteger(1);
		@Override
		public Thread newThread(Runnable runnable)
		{
			// One counter serves the whole pool, so threads are named "ImageAsyncTask #1", "#2"
			// and so on in creation order.
			return new Thread(runnable, "ImageAsyncTask #" + mCount.getAndIncrement());
		}
	});
	public Context context;
	public SearchAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		// The cast requires an ArrayList of HashMaps, and getView indexes it by the same positions
		// the parent adapter uses.
		this.data = (ArrayList<HashMap<String, Object>>) data;
		this.context = context;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new tile is inflated on every call, and convertView is not reused.
		RelativeLayout rl_searchTile = (RelativeLayout) layoutInflater.inflate(R.layout.student_search_tile, null);
		try
		{
			((TextView)rl_searchTile.findViewById(R.id.tv_sst_id)).setText(data.get(position).get("studentId").toString());
			((TextView)rl_searchTile.findViewById(R.id.tv_sst_name)).setText(data.get(position).get("fullName").toString());
			
			// The listener reads the record when the tap happens, so the list must still hold that
			// position then.
			rl_searchTile.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context,StudentProfile1.class);
					intent.putExtra("studentId", data.get(position).get("studentId").toString());
					intent.putExtra("studentName", data.get(position).get("fullName").toString());
					// classSxn joins program and discipline with one space; for example "BSc" and
					// "Physics" give "BSc Physics".
					intent.putExtra("classSxn", String.valueOf(data.get(position).get("program").toString()+" "+data.get(position).get("discipline").toString()));
					intent.putExtra("semester", String.valueOf(data.get(position).get("semester").toString()));
					context.startActivity(intent);
				}
			});
			
			 RoundedCornerImageView rl = (RoundedCornerImageView) rl_searchTile.findViewById(R.id.sst_rl_user_img);
			 // Integer division runs first, so a measured height of 70 gives 70/7*6 = 60, and 75
			 // gives 10*6 = 60 as well.
			 int imageHeight = rl_searchTile.getMeasuredHeight()/7*6;

			 // The image URL is IMAGE_URL followed directly by the student id.
			 new ImageFetcher(context,rl,imageHeight).executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL+data.get(position).get("studentId"));
		}
		catch(Exception e)
		{
			// A missing key, for example, lands here as a NullPointerException; the trace is
			// printed and the partly filled tile is still returned.
			e.printStackTrace();
		}
		return rl_searchTile;
	}
}
