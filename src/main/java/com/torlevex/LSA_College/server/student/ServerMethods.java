/*
 * Each method posts name/value pairs to LoginUtils.URL through ServerConnection.connectToUrl and,
 * when the reply is a String, reads it as a JSON envelope with errorFlag, message and screenObj.
 * Most methods return an Object that is the converted screenObj, the server message, an error
 * string or null, or the non-String connection result unchanged, so callers must check the runtime
 * type. Some results are also left in static fields that later callers read. downloadStudyMaterial
 * instead hands a file to DownloadManager, reusing the session cookies.
 */
package com.torlevex.LSA_College.server.student;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMethods {
	/**
	 * Filled in the same order as the labels fetch_subject_list_for_attendance returns, so index i
	 * holds the ID for label i; replaced on each successful call.
	 */
	public static String[] subjectsIds;
	/**
	 * Written only by fetch_course_view; it keeps its previous value when a call fails.
	 */
	public static ArrayList<HashMap<String, String>> CourseView;
	/**
	 * Cleared at the start of every fetch_weekly_attendance call, so after a failed parse it stays
	 * null.
	 */
	static Object jsonResultofAttendanceWeekly = null;
	/**
	 * Holds the server's sxnTTMap JSON from the last fetch_weekly_time_table_new parse, before
	 * that method trims its converted copy.
	 */
	public static JSONObject studentSchedule;

	/**
	 * Returns the list built from the screenObj array, the server message when errorFlag is set,
	 * or the non-String connection result; any parsing exception is logged and yields null.
	 */
	public static Object fetch_weekly_time_table(ArrayList<BasicNameValuePair> data) {
		Object url_response = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if (url_response instanceof String) {
			ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> object_list_result = null;
			try {
				JSONObject jsonobject_data = new JSONObject((String) url_response);
				// get throws when errorFlag is absent, and its text counts as true only when it
				// reads "true" in any letter case.
				if (Boolean.valueOf(Boolean.parseBoolean(jsonobject_data.get("errorFlag").toString())))
					return jsonobject_data.getString("message");
				object_list_result = JSonHelper.jsonCollegeTeacherTimeTable((JSONArray) jsonobject_data.get("screenObj"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object_list_result;
		}
		return url_response;
	}

	/**
	 * A JSON failure here returns the fixed text "Some error occurred!!", which has the same type
	 * as a server message.
	 */
	public static Object fetch_news_feed(ArrayList<BasicNameValuePair> queries) {
		Object url_response = ServerConnection.connectToUrl(queries,LoginUtils.URL);
		if (url_response instanceof String) {
			ArrayList<LinkedHashMap<String, String>> result_arraylist = null;
			try {
				JSONObject jobj = new JSONObject((String) url_response);
				if (Boolean.valueOf(Boolean.parseBoolean(jobj.get("errorFlag").toString())))
					return jobj.getString("message");
				result_arraylist = JSonHelper.jsonArrayToArrayList1(String.valueOf(jobj.get("screenObj")));
			} catch (JSONException e) {
				e.printStackTrace();
				return "Some error occurred!!";
			}
			return result_arraylist;
		}
		return url_response;
	}

	public static Object fetchNewNotifications(
			ArrayList<BasicNameValuePair> data) {
		Object resultStudentNew = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if (resultStudentNew instanceof String) {
			ArrayList<HashMap<String, Object>> arraylist = null;
			try {
				JSONObject res = new JSONObject((String) resultStudentNew);
				// getBoolean accepts a boolean or the strings "true" and "false" and throws on
				// anything else, which reaches the catch and returns null.
				if (res.getBoolean("errorFlag"))
					return res.getString("message");
				arraylist = JSonHelper.jsonToList((res.get("screenObj").toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arraylist;
		}

		return resultStudentNew;
	}

	/**
	 * Same request as fetchNewNotifications, but a server error, a non-String connection result
	 * and a JSON failure all become null, so the server's message is never passed on.
	 */
	@SuppressWarnings("unchecked")
	public static Object fetchNewNotifications1(
			ArrayList<BasicNameValuePair> data) {
		Object resultStudentNew = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if (resultStudentNew instanceof String) {
			JSONObject res;
			try {
				res = new JSONObject((String) resultStudentNew);
				if (res.getBoolean("errorFlag"))
					return null;
				return JSonHelper.jsonToList((res.get("screenObj").toString()));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Saves the file as <moduleSectionId>.pdf in the public Downloads folder. If it already
	 * exists, it shows a dialog offering to open it and returns true without waiting for the
	 * answer. Otherwise it queues a DownloadManager request and returns true once queued, not when
	 * the download finishes. It returns false when the destination cannot be set or any exception
	 * occurs.
	 */
	public static boolean downloadStudyMaterial(
			String url,Context context, String moduleSectionId) {
		try {
			final String fileName=moduleSectionId+".pdf";
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
			final File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
			if(file.exists())
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setMessage("This is already downloaded. Do you want to open it.");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/pdf");

						Intent open = Intent.createChooser(
								intent, "Open File");
						context.startActivity(open);
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
			else
			{
				Request request = new Request(
						Uri.parse(url));

				// Sends the cookies kept by ServerConnection so the download carries the same
				// session as the app's other calls. Only the part before the first ';' is kept, so
				// "SID=abc; Path=/" becomes "SID=abc".
				if(ServerConnection.cookies != null)
				{
					for (String cookie : ServerConnection.cookies) 
					{
						request.addRequestHeader("Cookie", cookie.split(";", 2)[0]);
					}
				}
				request.setDescription("Downloading " + fileName); //appears the same in Notification bar while downloading
				request.setTitle("LSA Download");                  //appears the same in Notification bar while downloading
				request.setShowRunningNotification(true);
				request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
				request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
				request.allowScanningByMediaScanner();
				// This later setting replaces VISIBILITY_VISIBLE, so the notification also stays
				// after completion.
				request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				try 
				{
					// Throws when the external directory is unavailable; nothing is queued and
					// false is returned.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
				} catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				manager.enqueue(request);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static Object fetchAllNotifications(
			ArrayList<BasicNameValuePair> data) {
		Object resultStudentNew = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if (resultStudentNew instanceof String) {
			ArrayList<HashMap<String, Object>> arraylist = null;
			try {
				JSONObject res = new JSONObject((String) resultStudentNew);
				if (res.getBoolean("errorFlag"))

					return res.getString("message");
				arraylist = JSonHelper.jsonToList((res.get("screenObj")
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arraylist;
		}
		return resultStudentNew;
	}
	
	/**
	 * screenObj must be an array of objects, which becomes a list of string maps; any exception
	 * returns "Some error occurred!!".
	 */
	public static Object fetch_attendance( ArrayList<BasicNameValuePair> data) 
	{

		Object jsonResult = ServerConnection.connectToUrl(data,LoginUtils.URL);

		if(jsonResult instanceof String)
		{
			ArrayList<HashMap<String, String>> result;
			try
			{
				JSONObject jsonObj = new JSONObject((String) jsonResult);
				if(Boolean.valueOf(Boolean.parseBoolean(jsonObj.get("errorFlag").toString())))
					 return jsonObj.getString("message");
					
				JSONArray jarray = new JSONArray(jsonObj.get("screenObj").toString());
				result = JSonHelper.jsonToArrayList(jarray.toString());
			}catch(Exception e)
			{
				return "Some error occurred!!";
			}
			return result;
		}
		return jsonResult;
	}
	
	/**
	 * The result is stored in CourseView instead of returned, so callers read that field
	 * afterwards; a non-String reply or any exception leaves it unchanged.
	 */
	public static void fetch_course_view(ArrayList<BasicNameValuePair> data) 
	{
		Object jsonResult = ServerConnection.connectToUrl(data,LoginUtils.URL);

		if(jsonResult instanceof String)
		{
			try
			{
				JSONObject jsonObj = new JSONObject((String) jsonResult);
				CourseView = JSonHelper.jsonToArrayList(jsonObj.get("screenObj").toString());
			}catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * When parsing throws, the empty catch falls through and the raw reply text is returned, so a
	 * String result may be a server message or the unparsed body.
	 */
	public static Object fetch_lecture_plan(ArrayList<BasicNameValuePair> data)
	{
		Object jsonResult = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if(jsonResult instanceof String)
		{
			try 
			{
				JSONObject jsonObj = new JSONObject((String) jsonResult);
				if(Boolean.valueOf(Boolean.parseBoolean(jsonObj.get("errorFlag").toString())))
					return jsonObj.getString("message");
				JSONObject js = new JSONObject(jsonObj.get("screenObj").toString());
				HashMap<String, Object> result = JSonHelper.jsonToHM(js);
				return result;
			} catch (Exception e) 
			{
			}
		}
		return jsonResult;
	}
	/**
	 * Returns the subject labels as a String array and leaves the matching IDs in subjectsIds.
	 * Example: screenObj [{label:Maths, value:12},{label:Physics, value:15}] gives labels {Maths,
	 * Physics} and subjectsIds {12, 15}.
	 */
	public static Object fetch_subject_list_for_attendance(ArrayList<BasicNameValuePair> data)
	{
		Object jsonResult = ServerConnection.connectToUrl(data,LoginUtils.URL);
		if(jsonResult instanceof String)
		{
			try
			{
				JSONObject jsonObj = new JSONObject((String) jsonResult);
				if(Boolean.valueOf(Boolean.parseBoolean(jsonObj.get("errorFlag").toString())))
					 return jsonObj.getString("message");
					
				JSONArray jarray = new JSONArray(jsonObj.get("screenObj").toString());
				ArrayList<HashMap<String, String>> result = JSonHelper.jsonToArrayList(jarray.toString());
				
				String[] sub_names = new String[result.size()];
				subjectsIds = new String[result.size()];
		
				for(int i =0;i<result.size();i++) {
					sub_names[i] =  result.get(i).get("label");
					subjectsIds[i] = result.get(i).get("value");
				}
				
				return sub_names;
			}catch(JSONException e)
			{
				return "Some error occurred!!";
			}
		}
		return jsonResult;
	}

	/**
	 * Returns the stuAttndncMap object inside screenObj as nested maps, the server message, or the
	 * non-String connection result; after a parse failure the cleared field makes it return null.
	 */
	public static Object fetch_weekly_attendance(ArrayList<BasicNameValuePair> data)
	{
		Object jsonResult = null;
		// Each call fetches for its own data; the latest successful result is kept in the static
		// field.
		jsonResultofAttendanceWeekly = null;
		if(jsonResultofAttendanceWeekly == null)
		{
			jsonResult = ServerConnection.connectToUrl(data,LoginUtils.URL);
			if(jsonResult instanceof String)
			{
				try
				{
					JSONObject jsonObj = new JSONObject((String) jsonResult);
					if(Boolean.valueOf(Boolean.parseBoolean(jsonObj.get("errorFlag").toString())))
						 return jsonObj.getString("message");
					jsonResultofAttendanceWeekly = JSonHelper.jsonToHashMapOfHashMap((JSONObject) ((JSONObject) jsonObj.get("screenObj")).get("stuAttndncMap"));
					
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				 return jsonResult;
		}
		return jsonResultofAttendanceWeekly;
	}
	/**
	 * Online it fetches the reply and caches the body under a key built from the request pairs;
	 * offline it reads that body back. A missing cache entry becomes "", which fails JSON parsing
	 * and returns "Some error occurred!!".
	 */
	public static Object fetch_weekly_time_table_new(ArrayList<BasicNameValuePair> data,Context context) {
		Object resultweeklytt;
		if(Utility.isConnectedToNetwork(context)){
			resultweeklytt=ServerConnection.connectToUrl(data,LoginUtils.URL);
			if(resultweeklytt instanceof String ){
				// Only String replies are cached, so a failed connection leaves the stored body in
				// place.
				Utility.insertToCommon(context,Utility.urlBuilder(data), (String) resultweeklytt);
			}
		}
		else{
			resultweeklytt=Utility.jsonFromCommon(context,Utility.urlBuilder(data));
			if(resultweeklytt == null){
				resultweeklytt = "";
			}
		}
		if (resultweeklytt instanceof String) {
			LinkedHashMap<String,LinkedHashMap<String,ArrayList<LinkedHashMap<String,String>>>> object_list_result = null;
			try { 
				JSONObject jsonobject_data = new JSONObject((String) resultweeklytt);
				if(Boolean.valueOf(Boolean.parseBoolean(jsonobject_data.get("errorFlag").toString())))
					return jsonobject_data.getString("message");
				JSONObject screenobj = jsonobject_data.getJSONObject("screenObj");
				studentSchedule = screenobj.getJSONObject("sxnTTMap");
				object_list_result = JSonHelper.jsonToLinkedHashMapOfLinkedHashMap(screenobj.getJSONObject("sxnTTMap"));
				if( object_list_result!= null){
				// Each non-empty list is cut in place to its first map: a list of three maps under
				// one inner key keeps only the first.
				for(String day :  object_list_result.keySet()){
					LinkedHashMap<String,ArrayList<LinkedHashMap<String,String>>> arrayMap = object_list_result.get(day);
					if(arrayMap!= null){
						for (String sxnId : arrayMap.keySet()) {
							ArrayList<LinkedHashMap<String,String>> sxnList = arrayMap.get(sxnId);
							if(sxnList!= null && sxnList.size() > 0){
								LinkedHashMap<String, String> temp = sxnList.get(0);
								sxnList.clear();
								sxnList.add(temp);
							}
						}
					}
				}
  
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "Some error occurred!!";
			}
			return object_list_result;
		} else {
			return resultweeklytt;
		}
	}
}
