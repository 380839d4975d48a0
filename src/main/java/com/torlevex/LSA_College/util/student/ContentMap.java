/*
 * Holds the student's content lists (assignments, study material, exams, fees, placements and
 * events) in one static map keyed by list name. updateContentMap fetches notification data from
 * the server in a background task, and its completion callback converts six JSON arrays into lists
 * and stores each through its setter. The getters read the same shared map and return a new empty
 * list when no list is stored under their key. getTodayEventsList filters the stored event list,
 * so it finds nothing until an update has stored events.
 */
package com.torlevex.LSA_College.util.student;

import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ContentMap {

	/**
	 * Static state shared by every getter and setter here; each key is the list's name, such as
	 * "eventList".
	 */
	public static HashMap<String, List<HashMap<String,String>> > map = new HashMap<String,  List<HashMap<String,String>>>();
	public static List getStudyMaterial()
	{
		// The empty list returned when nothing is stored is not put into the map, so items added
		// to it are not kept.
		return (map.get("studyMaterialList")==null ? new ArrayList():map.get("studyMaterialList") );
	}
	public static void setStudyMaterial(List ls)
	{
		map.put("studyMaterialList",ls);
	}
	
	public static List getAssignmentList()
	{
		return (map.get("assignmentList")==null ? new ArrayList():map.get("assignmentList") );
	}
	public static void setAssignmentList(List ls)
	{
		map.put("assignmentList", ls);
	}
	
	
	public static void setEventList(List ls)
	{
		map.put("eventList", ls);
	}
	
	
	public static List getEventsList()
	{
		return (map.get("eventList")==null ? new ArrayList():map.get("eventList") );
	}
	
	
	public static List getFeesList()
	{
		return (map.get("feesList")==null ? new ArrayList():map.get("feesList") );
	}
	public static void setFeesList(List ls)
	{
		map.put("feesList", ls);
	}
	
	
	public static List getPlacementList()
	{
		return (map.get("placementList")==null ? new ArrayList():map.get("placementList") );
	}
	public static void setPlacementList(List ls)
	{
		map.put("placementList", ls);
	}
	
	
	public static List getExamList()
	{
		return (map.get("examList")==null ? new ArrayList():map.get("examList") );
	}
	public static void setExamList(List ls)
	{
		map.put("examList", ls);
	}
	public static List getTodayEventsList()
	{
		List nl= getEventsList();
		List tl= new ArrayList();
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
			// Formatting today's date and parsing it back drops the time of day, so today becomes
			// midnight and can equal a dueDate written in the same "MMM dd,yyyy" pattern.
			Date dDate= sdf.parse(sdf.format(new Date()) );
			for (Object object : nl) {
				HashMap hm= (HashMap) object;
				// An event with no dueDate throws NullPointerException, which is not caught; a
				// dueDate that fails to parse ends the loop, and the matches found so far are
				// returned.
				Date ddddate= sdf.parse(hm.get("dueDate").toString());
				if(dDate.compareTo(ddddate)==0)
						tl.add(hm);
			}
		}
			catch (ParseException e) 
			{
				e.printStackTrace();
			} 
		return tl;
	}
	
	
	public static void updateContentMap()
	{
		new LSAsyncTask(null, new DoAsASyncTask() {

			@Override
			public void onProgressUpdate(Object... values) {
				
			}

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onPostExecute(Object result) {
				
				// A null or String result leaves every stored list as it was.
				if(result!=null && !(result instanceof String) )
				{
					ArrayList ls=(ArrayList) result;
					
					HashMap hm = (HashMap) ls.get(0);
					
						hm.get("pending");
						hm.get("completed");
						hm.get("total");
						hm.get("trash");
						hm.get("new");

						// Element 1 maps each list name to a JSONArray; each array replaces the
						// stored list of the same name.
						HashMap dataMap = (HashMap)ls.get(1);

						JSONArray assignmentList = (JSONArray)dataMap.get("assignmentList");
						JSONArray studyMaterialList = (JSONArray)dataMap.get("studyMaterialList");
						JSONArray examList = (JSONArray)dataMap.get("examList");
						JSONArray feesList = (JSONArray)dataMap.get("feesList");
						JSONArray placementList = (JSONArray)dataMap.get("placementList");
						JSONArray eventList = (JSONArray)dataMap.get("eventList");

						ContentMap.setAssignmentList(JSonHelper.jsonArrayToArrayList(assignmentList));
						ContentMap.setStudyMaterial(JSonHelper.jsonArrayToArrayList(studyMaterialList));
						ContentMap.setExamList(JSonHelper.jsonArrayToArrayList(examList));
						ContentMap.setFeesList(JSonHelper.jsonArrayToArrayList(feesList));
						ContentMap.setPlacementList(JSonHelper.jsonArrayToArrayList(placementList));
						ContentMap.setEventList(JSonHelper.jsonArrayToArrayList(eventList));
						


				}
			}

			@Override
			public void onCancelled(Object result) {
				//Not Implemented
			}

			@Override
			public void onCancelled() {
				//Not Implemented
			}
			
			@Override
			//Runs in the background and fetches the notification data from the server.
			public Object doInBackground(Object... arg) {
				
				ArrayList<BasicNameValuePair> para = new ArrayList<BasicNameValuePair>();		
				para.add(new BasicNameValuePair("moduleId", "notificationModule")); //$NON-NLS-1$ //$NON-NLS-2$
				para.add(new BasicNameValuePair("operationId", "FETCH_NOTIFICATION_DATA")); //$NON-NLS-1$ //$NON-NLS-2$
			
				// The result must be a String, which onPostExecute ignores, or a list whose
				// element 1 holds the JSONArrays.
				return ServerMethods.fetchAllNotifications(para);
			}

		}).execute();
	}
	
}
