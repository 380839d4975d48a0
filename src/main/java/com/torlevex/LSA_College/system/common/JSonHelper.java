/*
 * Converts between org.json values and Java lists and maps in both directions, using static
 * methods that share no state. JSON text, arrays and objects become lists or maps holding either
 * string values or raw values, and lists of maps become JSON arrays again. The nested converters
 * build on the flat ones: jsonToHashMap and jsonToTreeMap call jsonToArrayList, jsonToHashMap1
 * calls jsonToArrayList1, and the map-of-map converters call those in turn. Most methods print and
 * swallow JSONException, so a bad element or key gives an empty or partial result instead of an
 * exception.
 */
package com.torlevex.LSA_College.system.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls need no set-up and can be made in any order.
 */
public class JSonHelper {

	/**
	 * Elements that are not Maps are skipped silently, so the result can be shorter than the input
	 * list.
	 */
	public static JSONArray listToJson(ArrayList<Map> arl) {
		JSONArray jar = new JSONArray();
		for (Object obj : arl) {
			if (obj instanceof Map) {
				JSONObject jobj = new JSONObject((Map) obj);
				jar.put(jobj);
			}
		}
		return jar;
	}
	/**
	 * Same as listToJson, except only HashMap instances are kept; any other Map implementation is
	 * dropped.
	 */
	public static JSONArray listToJson2(ArrayList<HashMap<String, String>> arl) {
		JSONArray jar = new JSONArray();
		for (Object obj : arl) {
			if (obj instanceof HashMap) {
				JSONObject jobj = new JSONObject((Map) obj);
				jar.put(jobj);
			}
		}
		return jar;
	}

	public static JSONObject mapToJson(HashMap hashMap) {
		JSONObject json = new JSONObject((Map) hashMap);
		return json;
	}
	/**
	 * Returns an empty list for a null or empty array; otherwise the output has one map per
	 * element, in array order.
	 */
	public static ArrayList<HashMap<String, String>> jsonArrayToList(JSONArray array) {
		String key = "";
		ArrayList<HashMap<String, String>> returnarray = new ArrayList<HashMap<String, String>>();
		if (array != null && array.length() > 0) {			
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> hm = new HashMap<String, String>();
				try {
					// Each element must be a JSONObject; any other element type raises
					// ClassCastException, which the catch below does not handle.
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while(iter.hasNext()){
						key = (String) iter.next();
						// String.valueOf turns numbers into their text and nested objects or
						// arrays into JSON text, e.g. 5 becomes "5".
						hm.put(key, String.valueOf(((JSONObject) array.get(i)).get(key)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a JSONException, so a failed element still adds its partly
				// filled map and output indexes keep matching input indexes.
				returnarray.add(hm);
			}
		}
		return returnarray;
	}
	/**
	 * Text that does not parse leaves array null, which gives an empty list rather than an
	 * exception.
	 */
	public static ArrayList<LinkedHashMap<String, String>> jsonArrayToArrayList1(String response) {
		JSONArray array = null;
		try {
			array = new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String key = "";
		ArrayList<LinkedHashMap<String, String>> returnarray = new ArrayList<LinkedHashMap<String, String>>();
		if (array != null && array.length() > 0) {			
			for (int i = 0; i < array.length(); i++) {
				// LinkedHashMap keeps keys in the order keys() returned them, unlike the HashMap
				// used by jsonArrayToList.
				LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
				try {
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while(iter.hasNext()){
						key = (String) iter.next();
						hm.put(key, String.valueOf(((JSONObject) array.get(i)).get(key)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				returnarray.add(hm);
			}
		}
		return returnarray;
	}
	/**
	 * Same conversion as jsonArrayToList but into LinkedHashMaps; jsonToArrayList1 relies on it.
	 */
	public static ArrayList<LinkedHashMap<String, String>> jsonArrayToList1(JSONArray array) {
		String key = "";
		ArrayList<LinkedHashMap<String, String>> returnarray = new ArrayList<LinkedHashMap<String, String>>();
		if (array != null && array.length() > 0) {			
			for (int i = 0; i < array.length(); i++) {
				LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
				try {
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while(iter.hasNext()){
						key = (String) iter.next();
						hm.put(key, String.valueOf(((JSONObject) array.get(i)).get(key)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				returnarray.add(hm);
			}
		}
		return returnarray;
	}
	public static ArrayList<HashMap<String, String>> jsonToArrayList(
			String response) {
		// Stays an empty list if the response is not a JSON array, because the parse error is
		// caught.
		ArrayList<HashMap<String, String>> arrayList = new ArrayList();
		try {
			JSONArray array = new JSONArray(response);
			arrayList = jsonArrayToList(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	public static ArrayList<LinkedHashMap<String, String>> jsonToArrayList1(
			String response) {
		ArrayList<LinkedHashMap<String, String>> arrayList = new ArrayList();
		try {
			JSONArray array ;
			// A bare object such as {"a":1} is wrapped into a one-element array so both shapes
			// give a list; text with leading whitespace goes to the array branch. response must
			// not be null.
			if (response.startsWith("{")) {
				JSONObject obj = new JSONObject(response);
				array = new JSONArray();
				array.put(obj);
			} else {
				array = new JSONArray(response);
			}
			
			arrayList = jsonArrayToList1(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * Like jsonToArrayList, but values keep their JSON types instead of being turned into strings.
	 */
	public static ArrayList<HashMap<String, Object>> jsonToList(
			String response) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList();
		try {
			JSONArray array = new JSONArray(response);
			arrayList = jsonArrayToArrayList(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	public static ArrayList<HashMap<String, Object>> jsonArrayToArrayList(
			JSONArray array) {
		ArrayList<HashMap<String, Object>> returnarray = new ArrayList<HashMap<String, Object>>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				try {
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						// Values are stored as returned by get, so nested objects stay JSONObject
						// or JSONArray and JSON null stays JSONObject.NULL.
						hm.put(key, ((JSONObject) array.get(i)).get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				returnarray.add(hm);
			}
		}

		return returnarray;
	}

	/**
	 * A new map is made for each element, so only the last element's keys survive, e.g.
	 * [{"a":1},{"b":2}] gives {b=2}. Returns null for a null or empty array.
	 */
	public static HashMap<String, String> jsonToMap(JSONArray array) {
		HashMap<String, String> returnmap = null;
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				returnmap = new HashMap<String, String>();
				try {
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						returnmap.put(key, String.valueOf(((JSONObject) array
								.get(i)).get(key)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return returnmap;
	}

	/**
	 * Same last-element rule as jsonToMap, but with raw values; null when the array is null or
	 * empty.
	 */
	public static HashMap<String, Object> jsonToObjMap(JSONArray array) {
		HashMap<String, Object> returnmap = null;
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				returnmap = new HashMap<String, Object>();
				try {
					Iterator iter = ((JSONObject) array.get(i)).keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						returnmap.put(key, ((JSONObject) array.get(i)).get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return returnmap;
	}

	/**
	 * Same last-element rule as jsonToMap, with keys kept in keys() order.
	 */
	public static LinkedHashMap<String, String> jsonToLinkedMap(JSONArray array) {
		LinkedHashMap<String, String> linkedhMap = null;
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				linkedhMap = new LinkedHashMap<String, String>();
				try {
					Iterator t = ((JSONObject) array.get(i)).keys();
					while (t.hasNext()) {
						String key = (String) t.next();
						linkedhMap.put(key, String.valueOf(((JSONObject) array
								.get(i)).get(key)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return linkedhMap;
	}

	/**
	 * Builds, for each array element, a single-entry map from its index (as text) to a list of
	 * exactly seven period maps, one for each u from 2 to 8.
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> jsonSchoolTeacherTimeTable(
			JSONArray array) {

		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> hashMapArl = new ArrayList<HashMap<String, ArrayList<HashMap<String,String>>>>();
		JSONObject jo;
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, ArrayList<HashMap<String, String>>> hashMap =new HashMap<String,ArrayList<HashMap<String,String>>>();
			try {
				jo = array.getJSONObject(i);
				ArrayList<HashMap<String, String>> periodwise_timedata = new ArrayList<HashMap<String,String>>();
				// Worked case: an object with 5 keys reads keys "2" to "5"; at u=6, 6 > 5 replaces
				// jo with an empty object, so u=6, 7 and 8 each add a blank filler.
				for (int u = 2; u < 9; u++) {
					if (u > jo.length()) {
						// Resetting jo to an empty object makes its length 0, so every later u
						// also takes the filler branch.
						jo = new JSONObject();
						periodwise_timedata.add(getHashMap());
					} else {
						// The check compares u to the number of keys, not to key names, so a
						// missing key "u" makes getJSONObject throw and the catch below drops the
						// element's whole list.
						periodwise_timedata.add(getHashMapFromJsObject(jo
								.getJSONObject("" + u)));
					}
				}
				hashMap.put("" + i, periodwise_timedata);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Added even after an exception, leaving an empty map at that index so the output
			// keeps one entry per element.
			hashMapArl.add(hashMap);
		}
		return hashMapArl;
	}

	/**
	 * Values must be strings; a number or nested value causes ClassCastException, which the
	 * JSONException catch does not handle.
	 */
	@SuppressWarnings("unused")
	public static HashMap<String, String> getHashMapFromJsObject(JSONObject jo) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Iterator iterator = jo.keys();
		while (iterator.hasNext()) {
			String key = String.valueOf((String) iterator.next());
			try {
				hashMap.put(key, (String) jo.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return hashMap;
	}

	/**
	 * Unlike getHashMapFromJsObject, calls toString on each value, so numbers, booleans and nested
	 * JSON are accepted as text.
	 */
	public static HashMap<String, String> getHashMapFromJsObject2(JSONObject jo) {
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Iterator iterator = jo.keys();
		while (iterator.hasNext()) {
			String key = String.valueOf((String) iterator.next());
			try {
				hashMap.put(key, (String) jo.get(key).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return hashMap;
	}

	/**
	 * Blank period used as filler by jsonSchoolTeacherTimeTable: the three fields it sets are all
	 * empty strings.
	 */
	private static HashMap<String, String> getHashMap() {
		HashMap<String, String> hm = new HashMap<String, String>();

		hm.put("roomNo", "");
		hm.put("subject", "");
		hm.put("classSxn", "");

		return hm;
	}

	/**
	 * Flattens all array values into one list in keys() order, e.g. {"x":[1,2],"y":[3]} gives
	 * ["1","2","3"] if x is iterated first.
	 */
	public static ArrayList<String> jsonToStringList(JSONObject _json) {
		ArrayList<String> hmap = new ArrayList<String>();
		Iterator iter = _json.keys();
		while (iter.hasNext()) {
			String key = String.valueOf((String) iter.next());
			try {
				// A value that is not JSON-array text throws here; that key adds nothing and the
				// loop goes on to the next key.
				JSONArray array = new JSONArray(String.valueOf(_json.get(key)));
				for (int i = 0; i < array.length(); i++) {
					hmap.add(String.valueOf(array.get(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hmap;
	}

	/**
	 * Each value is read as JSON-array text through jsonToArrayList; a value that fails or gives
	 * no rows yields an empty list.
	 */
	public static HashMap<String, ArrayList<HashMap<String, String>>> jsonToHashMap(
			JSONObject _json) {

		HashMap<String, ArrayList<HashMap<String, String>>> hmap = new HashMap<String, ArrayList<HashMap<String, String>>>();
		Iterator iter = _json.keys();
		while (iter.hasNext()) {
			ArrayList<HashMap<String, String>> periodlist = new ArrayList<HashMap<String, String>>();
			String key = String.valueOf((String) iter.next());
			try {
				periodlist = jsonToArrayList(String.valueOf(_json.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Keys whose list is empty are left out, so a caller cannot tell a missing key from an
			// empty one.
			if (periodlist.size() == 0) {
				continue;
			}else{
				hmap.put(key, periodlist);
			}
			
		}

		return hmap;
	}

	public static HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>> jsonToHashMapOfHashMap(
			JSONObject _json) {
		
		HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>> hmap = 
				new HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>>();

		// A null or empty object gives an empty map.
		if(_json != null && _json.length() > 0){
			Iterator iter = _json.keys();
			while (iter.hasNext()) {
				HashMap<String, ArrayList<HashMap<String, String>>> periodlist = 
						new HashMap<String, ArrayList<HashMap<String, String>>>();
				String key = String.valueOf((String) iter.next());
				try {
					// Each value must be a JSONObject; any other type causes ClassCastException,
					// which is not caught here.
					periodlist = jsonToHashMap(((JSONObject) _json.get(key)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Inner maps with no non-empty lists are omitted, following the same rule as
				// jsonToHashMap.
				if (periodlist.size() == 0) {
					continue;
				} else {
					hmap.put(key, periodlist);
				}
			}
		}
		return hmap;	
	}
	
	/**
	 * Differs from jsonToHashMapOfHashMap by using ordered maps and by keeping keys whose inner
	 * map is empty.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, 
			ArrayList<LinkedHashMap<String, String>>>> jsonToLinkedHashMapOfLinkedHashMap(
			JSONObject _json) {
		
		LinkedHashMap<String, LinkedHashMap<String, 
		ArrayList<LinkedHashMap<String, String>>>> hmap = 
				new LinkedHashMap<String, LinkedHashMap<String, 
				ArrayList<LinkedHashMap<String, String>>>>();
		
		if(_json != null && _json.length() > 0){
			Iterator iter = _json.keys();
			while (iter.hasNext()) {
				
				LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> periodlist = 
						new LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>();
				String key = String.valueOf((String) iter.next());
				try {
					// If the value is not an object, getJSONObject throws; periodlist stays empty
					// and is still stored below.
					periodlist = jsonToHashMap1( _json.getJSONObject(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				hmap.put(key, periodlist);
			}
		}
		return hmap;
	}

	/**
	 * TreeMap sorts keys as strings, so "10" comes before "2"; empty lists are kept, unlike
	 * jsonToHashMap.
	 */
	public static TreeMap<String, ArrayList<HashMap<String, String>>> jsonToTreeMap(
			JSONObject _json) {

		TreeMap<String, ArrayList<HashMap<String, String>>> hmap = 
				new TreeMap<String, ArrayList<HashMap<String, String>>>();
		Iterator iter = _json.keys();
		while (iter.hasNext()) {
			ArrayList<HashMap<String, String>> periodlist = new ArrayList<HashMap<String, String>>();
			String key = String.valueOf((String) iter.next());
			try {
				periodlist = jsonToArrayList(String.valueOf(_json.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hmap.put(key, periodlist);
		}

		return hmap;
	}

	public static HashMap<String, HashMap<String, HashMap<String, String>>> jsonToHash(JSONObject _json) {
		Iterator iter = _json.keys();
		ArrayList<HashMap<String, String>> periodlist = new ArrayList<HashMap<String, String>>();
		String key = String.valueOf((String) iter.next());
		try {
			JSONArray jsarray1  = (JSONArray) _json.get(key);
			for (int i = 0, size1 = jsarray1.length(); i < size1; i++) {
				JSONObject outObject = (JSONObject) jsarray1.get(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Maps each key to rows parsed by jsonToArrayList1, so a value may be either an array of
	 * objects or one object.
	 */
	public static LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> jsonToHashMap1(
			JSONObject _json) {
		
		LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> hmap = 
				new LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>>();
		Iterator iter = _json.keys();
		while (iter.hasNext()) {
			ArrayList<LinkedHashMap<String, String>> periodlist = new ArrayList<LinkedHashMap<String, String>>();
			String key = String.valueOf((String) iter.next());
			// The key "99" is always left out of the result.
			if(key.equals("99")){
				continue;
			}
			try {
				
				periodlist = jsonToArrayList1(String.valueOf(_json.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}				
			// Empty lists are kept, so every key except "99" appears even if its value failed to
			// parse.
			hmap.put(key, periodlist);
		}
		
		return hmap;
	}

	public static HashMap<String, ArrayList<String>> jsonToMapString(
			JSONObject _json) {
		HashMap<String, ArrayList<String>> hmap = new HashMap<String, ArrayList<String>>();

		// Each value must be JSON-array text; its elements are turned into strings in array order.
		for (Iterator iter = _json.keys(); iter.hasNext();) {
			ArrayList<String> periodlist = new ArrayList<String>();
			String key = iter.next().toString();
			try {
				JSONArray array = new JSONArray(String.valueOf(_json.get(key)));
				for (int i = 0; i < array.length(); i++) {
					periodlist.add(String.valueOf(array.get(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the map key is the third space-separated part of the JSON key
			String[] secondkey = key.split(" ");
			// A key with fewer than three space-separated parts throws
			// ArrayIndexOutOfBoundsException here, which is not caught. Worked case: "a b c d" is
			// stored under "c"; two keys sharing that part overwrite each other, and the last one
			// iterated wins.
			hmap.put(secondkey[2], periodlist);

		}

		return hmap;
	}

	/**
	 * Same as jsonToMapString, but stores each list under the full JSON key.
	 */
	public static HashMap<String, ArrayList<String>> jsonToMapStringForEvent(JSONObject _json){

		HashMap<String, ArrayList<String>> hmap = new HashMap<String, ArrayList<String>>();

		for (Iterator iter = _json.keys(); iter.hasNext();) {
			ArrayList<String> periodlist = new ArrayList<String>();
			String key = iter.next().toString();
			try {
				JSONArray array = new JSONArray(String.valueOf(_json.get(key)));
				for (int i = 0; i < array.length(); i++) {
					periodlist.add(String.valueOf(array.get(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			hmap.put(key, periodlist);

		}
		return hmap;
	}


	/**
	 * Returns new maps and leaves the input maps unchanged; HashMap.clone is shallow, so values
	 * are shared between input and output.
	 */
	public static ArrayList<HashMap<String, Object>> removeImgURL(
			ArrayList<HashMap<String, Object>> hashmapar) {
		ArrayList<HashMap<String, Object>> tempArl = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> hashmap : hashmapar) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> tempMap = (HashMap<String, Object>) hashmap
					.clone();
			tempMap.remove("imgUrl");
			tempArl.add(tempMap);
		}
		return tempArl;

	}

	public static ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> jsonCollegeTeacherTimeTable(
			JSONArray array) {
		ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> hmapar = new ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>>();
		try {
			for (int i = 0; i < array.length(); i++) {

				JSONObject jsonObject = (JSONObject) array.get(i);
				// A JSONException ends the loop, so the result holds the timetables of every
				// element before the failing one.
				hmapar.add(JSonHelper.jsonToTreeMap((JSONObject) jsonObject));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hmapar;
	}

	/**
	 * Each element must be an array whose first item is the period object; the result maps each
	 * ttDay value to its periods in input order.
	 */
	public static HashMap<String, ArrayList<HashMap<String, String>>> jsonCollegeNewTeacherTimeTable(
			JSONArray array) throws JSONException {
		int size = array.length();
		
		HashMap<String,ArrayList<HashMap<String,String>>> tchMap
				= new HashMap<String, ArrayList<HashMap<String,String>>>();
		String ttDay = "-1";
		ArrayList<HashMap<String,String>> dayPeriodsList = null;
		for(int i = 0;i < size; i++){
			 JSONObject jsonObject = (JSONObject) ((JSONArray) array.get(i)).get(0);
			 JSONObject joTtPk;

			 // The timetable key object is read from "ttObj" when present, otherwise from
			 // "tchrTTObj"; if neither exists, get throws JSONException to the caller.
			 if(jsonObject.has("ttObj")){
				 	joTtPk = (JSONObject)((JSONObject)jsonObject.get("ttObj")).get("ttTimeTableTblPK");
				}else{
					joTtPk = (JSONObject)((JSONObject)jsonObject.get("tchrTTObj")).get("ttTimeTableTblPK");
				}

			 String periodNo = joTtPk.getString("periodNo");
			 String newDay = joTtPk.getString("ttDay");

			 HashMap<String,String> periodData = new HashMap<String, String>();

			 boolean emptyPeriod = jsonObject.getBoolean("emptyPeriodFlag");
			 // Empty periods carry only isEmpty and period; subject, class and room are set only
			 // for non-empty ones.
			 if(!emptyPeriod){
				 periodData.put("SubName",jsonObject.get("subjName").toString());
				 periodData.put("ClsName",jsonObject.get("clsName").toString());
				 periodData.put("Room",jsonObject.get("room").toString());
			 }
			 periodData.put("isEmpty",String.valueOf(emptyPeriod));
			 periodData.put("period", periodNo);

			 // periods are grouped by day; a new day starts a new list
			 if(!(newDay.equalsIgnoreCase(ttDay))){
				 if(dayPeriodsList != null){
					tchMap.put(ttDay, dayPeriodsList);
				 }
				 dayPeriodsList = new ArrayList<HashMap<String, String>>();
				 ttDay = newDay;
			 }
			 dayPeriodsList.add(periodData);
		}
		// Stores the final day's list; with an empty input array this puts the key "-1" with a
		// null list.
		tchMap.put(ttDay, dayPeriodsList);

		return tchMap;
	}

	public static HashMap<String, ArrayList<HashMap<String, String>>> jsonStudentNewTimeTable(
			JSONArray array) throws JSONException{
	/*objectTimeTableStudent = [ {day1:[meth,maths,science,m,m,m]}, {day2:[...] } ...]*/
		HashMap<String, ArrayList<HashMap<String, String>>> stuMap = new HashMap<String, ArrayList<HashMap<String,String>>>();
		// The result is keyed by day; each period map carries either isEmpty=true or SubName,
		// TchName, Room and isEmpty=false, plus periodNo.
		int size = array.length();
		for(int i = 1;i < size; i++){  // entry 0 is skipped
			JSONObject jObj = (JSONObject) array.get(i);
			// Empty objects are skipped and add no day.
			if(jObj.length() != 0){
				
				
				Iterator<String> iter = jObj.keys();
	
	
				// One list is shared across all keys of this object, so if an object holds several
				// days, all their periods are stored under the last key iterated.
				ArrayList<HashMap<String, String>> periodArrl = new ArrayList<>();
				String ttDay = null;
	
				while (iter.hasNext()) {
	
					ttDay = iter.next();
	
					JSONArray periods = (JSONArray) jObj.get(ttDay);
					// Index 0 of each day's array is skipped, so periodNo starts at 1 and equals
					// the array index.
					for(int j=1;j<periods.length();j++){
	
						String period = (String) periods.get(j);
						HashMap<String, String> periodHm = new HashMap<String,String>();
	
						// The first empty string ends the day; later periods, even non-empty ones,
						// are ignored.
						if(period.equalsIgnoreCase("")){
							break;
						}
	
						if(period.equalsIgnoreCase("<br>")){
							periodHm.put("isEmpty", "true");
						}
						else{
							// Worked case: "Maths<br>T1<br>R5" splits into Maths, T1 and R5; a
							// value with fewer than three parts throws
							// ArrayIndexOutOfBoundsException, which is not caught.
							String[] periodSplit = period.split("<br>");
							periodHm.put("SubName", periodSplit[0]);
							periodHm.put("TchName",periodSplit[1] );
							periodHm.put("Room",periodSplit[2]);
							periodHm.put("isEmpty", "false");
						}
						periodHm.put("periodNo", String.valueOf(j));
						periodArrl.add(periodHm);
					}
				}
				stuMap.put(ttDay, periodArrl);
			}
		}
		return stuMap;
	}

	/**
	 * Joins elements with commas and no spaces or quotes, e.g. [3,"a",5] gives 3,a,5; an empty
	 * array gives an empty builder.
	 */
	public static StringBuilder jsonArrayToString(JSONArray jsonArray) throws JSONException {
		boolean first = true;
		StringBuilder idsStr = new StringBuilder();
		for(int i = 0; i < jsonArray.length(); i++){
			if(first){first= false;}else{idsStr.append(",");}
			idsStr.append(jsonArray.get(i));
		}
		return idsStr;
	}

	/**
	 * Builds one map per timetable entry and adds time and fromTime from the slot key; the slot
	 * named DayDataInformation is skipped.
	 */
	public static ArrayList<HashMap<String, Object>> JSONtoListofMapStaff(JSONObject jObj) 
	{
		JSONArray sjObj = null;
		JSONObject jObjTemp = null;
		ArrayList<HashMap<String, Object>> hmArr = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> ITEmp;
		Iterator<String> iter = jObj.keys();
		while (iter.hasNext()) {
			// Get each time Slot
			String time = iter.next();
			if(time.equals("DayDataInformation")){
				continue;
			}
			try {
				Object jObjT = jObj.get(time); // Get Object mapped to TimeSlot
				// An array slot keeps its key unchanged as both time and fromTime for every
				// element.
				if(jObjT instanceof JSONArray) {
					sjObj = (JSONArray) jObjT;
					for(int index = 0; index < sjObj.length(); index++) {
						jObjTemp = sjObj.getJSONObject(index); // Get One Object of array
						// convert Json Obj to Hash map
						ITEmp = jsonToHMforStaff(jObjTemp);
						// A null result means the object had too few keys; only that element is
						// skipped and the rest of the array is kept.
						if(ITEmp == null){continue;}
						ITEmp.put("time", time);
						ITEmp.put("fromTime", time);
						hmArr.add(ITEmp);
					}
				} else {
					// Values that are neither arrays nor objects cause ClassCastException, which
					// the JSONException catch does not handle.
					jObjTemp = (JSONObject) jObjT; // single object mapped to the time slot
					ITEmp = jsonToHMforStaff(jObjTemp);
					if(ITEmp == null){continue;}
					// Worked case: "09:30:00" gives "09:30"; a key with no ':' makes lastIndexOf
					// return -1 and substring throw StringIndexOutOfBoundsException.
					ITEmp.put("time", time.substring(0, time.lastIndexOf(":")));// drops the part after the last ':'
					ITEmp.put("fromTime", time);
					hmArr.add(ITEmp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return hmArr;
	}

	/**
	 * Callers must check for null; JSONtoListofMapStaff does. Values are kept raw, as returned by
	 * get.
	 */
	public static HashMap<String, Object> jsonToHMforStaff(JSONObject jsonObj) 
	{
		// objects with two or fewer keys are skipped
		if(jsonObj.length() <= 2){
			return null;
		}
		HashMap<String, Object> hM = new HashMap<String, Object>();
		Iterator<String> iter = jsonObj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				Object val = (Object) jsonObj.get(key);
				hM.put(key, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hM;
	}

	/**
	 * Same as jsonToHMforStaff but without the minimum key count, so it never returns null for a
	 * non-null object.
	 */
	public static HashMap<String, Object> jsonToHM(JSONObject jsonObj) 
	{
		HashMap<String, Object> hM = new HashMap<String, Object>();
		Iterator<String> iter = jsonObj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				Object val = (Object) jsonObj.get(key);
				hM.put(key, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hM;
	}
	
		/**
		 * Every value becomes its toString text, so JSON null becomes "null" and nested JSON
		 * becomes JSON text.
		 */
		public static HashMap<String, String> jsonToHMStr(JSONObject jsonObj) 
		{
			HashMap<String, String> hM = new HashMap<String, String>();
			Iterator<String> iter = jsonObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					hM.put(key, jsonObj.get(key).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return hM;
		}

	/**
	 * Keeps raw values and inserts keys in the order keys() yields them.
	 */
	public static LinkedHashMap<String, Object> jsonObjectToLinkedHashMapStrObj(JSONObject jsonObject) {
		LinkedHashMap<String, Object> linkedhMap = new LinkedHashMap<String, Object>();
		for (Iterator t = jsonObject.keys(); t.hasNext();) {
			String key = String.valueOf((String) t.next());
			try {  
				linkedhMap.put(key, jsonObject.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return linkedhMap;
	}
}
