/*
 * Sends staff-side requests to the college server and unpacks the JSON reply. Most methods pass
 * name/value pairs to ServerConnection.connectToUrl and read the JSON envelope, where a boolean
 * errorFlag picks either the message text or the screenObj payload. Results come back as plain
 * Objects, so callers tell success from failure by type, and most parse failures become the text
 * "Some error occurred!!". Many parsers also fill public static arrays whose index i matches entry
 * i of the label array they return, and screens read those arrays afterwards. The callback methods
 * run the request on an AsyncTask when online, cache the raw reply under a Utility.urlBuilder key,
 * replay that cache when offline, and hand the parsed result to DoAsASyncTask.onPostExecute.
 */
package com.torlevex.LSA_College.server.staff;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMethods {

    /**
     * Filled by getCollegeName only when the institute info holds a non-empty school name;
     * otherwise they keep their earlier values.
     */
    public static String instituteName, instEmail, instPhone;
    public static ArrayList<JSONObject> classDetails;
    public static ArrayList<Boolean> classDtlChngd;
    public static String[] parentSubIds;
    public static String[] shorterClassesLabels;

    /*   Server connection methods   */
    public static Object connectToServer(List<? extends NameValuePair> data) {
        // On success returns the screenObj value, whatever JSON type it has, and the server
        // message when errorFlag is true. errorFlag is cast straight to Boolean, so a flag sent as
        // text makes the cast throw, and the broad catch turns that into the generic error string.
        // Any non-String result from connectToUrl is returned unchanged, so callers must check the
        // type themselves.
        Object res = ServerConnection.connectToUrl(data, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObj = new JSONObject((String) res);
                Boolean errorFlag = (Boolean) jsonObj.get("errorFlag");
                if (errorFlag)
                    res = jsonObj.getString("message");
                else
                    res = jsonObj.get("screenObj");
            } catch (Exception e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;
    }


    /**
     * On success returns the whole envelope object, not just screenObj, so the caller can read any
     * top-level field. JSONObject.getBoolean accepts a real boolean or the strings "true"/"false",
     * so both forms of the flag work here.
     */
    public static Object authenticateUser(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = jObj.getBoolean("errorFlag");
                if (flag)
                    res = jObj.getString("message");
                else
                    res = jObj;
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * Posts to the payment URL and returns the parsed reply as a JSONObject without looking at
     * errorFlag. Deciding success from its fields is left to the caller. A body that is not a JSON
     * object becomes the generic error string.
     */
    public static Object connectToPaymentUrl(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.PAYMENT_URL);
        if (res instanceof String) {
            try {
                return (new JSONObject((String) res));
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * Unlike the sibling methods, a non-String result from connectToUrl is not passed through:
     * every outcome except a parsed JSONObject becomes the generic error string. The caller gets
     * the full envelope and checks errorFlag itself.
     */
    public static Object connectToServerJSONResponse(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                return (new JSONObject((String) res));
            } catch (Exception e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        } else {
            String result = "Some error occurred!!";
            return result;
        }


    }

    /**
     * The flag is read with get().toString() and Boolean.parseBoolean, so true and "true" both
     * count as an error and anything else counts as success. On success screenObj must be a JSON
     * object; an array or string there makes getJSONObject throw, and the caller gets the generic
     * error string.
     */
    public static Object connectToServerJSON(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    res = jObj.getString("message");
                else
                    res = jObj.getJSONObject("screenObj");
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * Same contract as connectToServer, except that the flag must parse through getBoolean and
     * only JSONException is caught.
     */
    public static Object connectToServerScreen(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = jObj.getBoolean("errorFlag");
                if (flag)
                    res = jObj.getString("message");
                else
                    res = jObj.get("screenObj");
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;
    }

    /**
     * Use this when screenObj is a JSON array. A missing flag or a non-array payload throws
     * JSONException, which becomes the generic error string.
     */
    public static Object connectToServerJSONArray(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    res = jObj.getString("message");
                else
                    res = jObj.getJSONArray("screenObj");
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * On success the screenObj object is turned into a map of lists of string maps by
     * JSonHelper.jsonToHashMap. On error the message is read with get(), so the returned value is
     * whatever JSON type the server sent.
     */
    public static Object connectToServerJSONtoHashMap(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            HashMap<String, ArrayList<HashMap<String, String>>> data = null;
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    res = jObj.get("message");
                else {
                    jObj = (JSONObject) jObj.get("screenObj");
                    data = JSonHelper.jsonToHashMap(jObj);
                    res = data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }


        }
        return res;
    }

    /**
     * screenObj is turned back into text and handed to JSonHelper.jsonToArrayList. That way both
     * an array and a string holding an array reach the helper in the same form.
     */
    public static Object connectToServerJSONtoArrayList(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            String jsonStr;
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    res = jObj.get("message");
                else {
                    jsonStr = jObj.get("screenObj").toString();
                    res = JSonHelper.jsonToArrayList(jsonStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * Returns the screenObj object or the server message, the same contract as
     * connectToServerJSON.
     */
    public static Object fetchFinalResult(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    res = jsonObject.getString("message");
                else
                    res = jsonObject.getJSONObject("screenObj");
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }


        }
        return res;
    }

    /**
     * Returns null when errorFlag is set, when the reply is not a String and when parsing fails,
     * so null is the only failure signal here and the server message is dropped. On success
     * screenObj must be a JSON array; each element becomes one map.
     */
    public static ArrayList<HashMap<String, Object>> fetchStudentSemesterWisePerformanceData(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    return null;
                else
                    return JSonHelper.jsonArrayToArrayList((JSONArray) jsonObject.get("screenObj"));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }
        return null;
    }

    /**
     * Assessment Module
     **/

    public static JSONArray sxnGrpIds = new JSONArray();
    /**
     * Plan id taken from screenObj by the most recent successful getTestsListNew call.
     */
    public static int assessmentPlanId;
    /**
     * Subject ids parallel to the label array returned by fetch_subject_list_for_attendance:
     * subjectsIds[k] is the id of label k.
     */
    public static String[] subjectsIds;
    /**
     * Flattens a screenObj array of label/value objects into a label array and sets subjectsIds in
     * the same pass. For example [{"label":"Maths","value":"7"},{"label":"Physics","value":"9"}]
     * returns {"Maths","Physics"} and leaves subjectsIds as {"7","9"}. A parse failure gives the
     * generic error string without a stack trace.
     */
    public static Object fetch_subject_list_for_attendance(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    res = jsonObject.getString("message");
                else {
                    JSONArray arrayObj = new JSONArray(jsonObject.get("screenObj").toString());
                    res = JSonHelper.jsonToArrayList(arrayObj.toString());
                    HashMap<String, String> hashMap;
                    String[] subjectsList;
                    subjectsList = new String[((ArrayList<HashMap<String, String>>) res).size()];
                    subjectsIds = new String[((ArrayList<HashMap<String, String>>) res).size()];
                    for (int k = 0; k < ((ArrayList<HashMap<String, String>>) res).size(); k++) {
                        hashMap = ((ArrayList<HashMap<String, String>>) res).get(k);
                        subjectsList[k] = hashMap.get("label");
                        subjectsIds[k] = hashMap.get("value");

                    }
                    res = subjectsList;
                }
            } catch (JSONException e) {
                res = "Some error occurred!!";
            }

        }
        return res;
    }

    /**
     * Sends no request and returns null for any input.
     */
    public static Object fetchData(ArrayList<BasicNameValuePair> pairs) {
        return null;
    }

    public static String[] testsIds;
    /**
     * Test ids in the iteration order of testsMap, filled by getTestsListNew; testIds[i] belongs
     * to entry i of the array it returns.
     */
    public static String[] testIds;
    /**
     * Max marks per test, written by both getTestsList and getTestsListNew, so it reflects
     * whichever of the two ran last.
     */
    public static String[] maxMarks;
    /**
     * Test JSON objects stored at position i by getTestsListNew. The array is static and is not
     * cleared between calls; each call only overwrites the indexes it writes.
     */
    public static JSONArray tests = new JSONArray();
    /**
     * Reset to an empty array each time typeListOnPostExecute parses a period list.
     */
    public static String[] typeIds;
    public static String[] termsIds;

    /**
     * Turns a screenObj array of test rows into an array of test names and reallocates the shared
     * arrays inventoryRowID, inventoryType, lockStatus, isDisabled and maxMarks to the same
     * length, so index k means the same test in each. The lock state comes from the row's "text"
     * field. isDisabled goes through Boolean.parseBoolean, so a missing or non-"true" value counts
     * as false.
     */
    public static Object getTestsList(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection
                .connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    res = jsonObject.getString("message");
                else {
                    JSONArray arrayObj = new JSONArray(jsonObject.get("screenObj").toString());
                    ArrayList<HashMap<String, String>> arrayLbl = JSonHelper.jsonToArrayList(arrayObj.toString());
                    HashMap<String, String> hashMap;
                    String[] subjectsList;
                    subjectsList = new String[arrayLbl.size()];
                    // New arrays are created on each call instead of reused, so arrays a screen
                    // read earlier keep the old values.
                    inventoryRowID = new String[arrayLbl.size()];
                    inventoryType = new String[arrayLbl.size()];
                    lockStatus = new String[arrayLbl.size()];
                    isDisabled = new Boolean[arrayLbl.size()];
                    maxMarks = new String[arrayLbl.size()];
                    for (int k = 0; k < arrayLbl.size(); k++) {
                        hashMap = arrayLbl.get(k);
                        subjectsList[k] = hashMap.get("testName");
                        inventoryRowID[k] = hashMap.get("inventoryRowId");
                        inventoryType[k] = hashMap.get("inventoryType");
                        lockStatus[k] = hashMap.get("text");
                        maxMarks[k] = hashMap.get("maxMarks");
                        isDisabled[k] = Boolean.parseBoolean(hashMap.get("isDisabled"));
                    }
                    res = subjectsList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                res = "Some error occurred!!";
            }
        }

        return res;
    }

    /**
     * Reads the screenObj object rather than an array: the section group ids and assessment plan
     * id go into static fields, and each entry of testsMap fills one slot of the shared per-test
     * arrays. Here every value is turned to text with String.valueOf, and isDisabled must already
     * be a JSON boolean. On success it returns the test names in map order; on errorFlag it
     * returns the server message.
     */
    public static Object getTestsListNew(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            String test, testsList[];
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag) {
                    res = jsonObject.getString("message");
                } else {
                    sxnGrpIds = jsonObject.getJSONObject("screenObj").getJSONArray("courseSectionGroupIds");
                    assessmentPlanId = jsonObject.getJSONObject("screenObj").getInt("assessmentPlanId");
                    JSONObject testsMap = jsonObject.getJSONObject("screenObj").getJSONObject("testsMap");

                    LinkedHashMap<String, Object> lhm;
                    // The map is converted first so its size can set every array length before the
                    // loop fills them by one running index i.
                    lhm = JSonHelper.jsonObjectToLinkedHashMapStrObj(testsMap);
                    testsList = new String[lhm.size()];

                    inventoryRowID = new String[lhm.size()];
                    inventoryType = new String[lhm.size()];
                    lockStatus = new String[lhm.size()];
                    isDisabled = new Boolean[lhm.size()];
                    maxMarks = new String[lhm.size()];
                    testIds = new String[lhm.size()];
                    JSONObject arrayObj;
                    int i = 0;
                    // testsMap is keyed by test id

                    for (String id : lhm.keySet()) {
                        arrayObj = (JSONObject) lhm.get(id);
                        testIds[i] = id;
                        // A JSONException on one test is logged and the loop moves to the next key
                        // without advancing i, so later tests take the freed slot.
                        try {
                            inventoryRowID[i] = String.valueOf(arrayObj.get("inventoryRowId"));
                            inventoryType[i] = String.valueOf(arrayObj.get("inventoryType"));
                            lockStatus[i] = String.valueOf(arrayObj.get("lockStatus"));
                            maxMarks[i] = String.valueOf(arrayObj.get("maxMarks"));
                            isDisabled[i] = (Boolean) arrayObj.get("isDisabled");
                            test = arrayObj.getString("testName");
                            tests.put(i, arrayObj);
                            testsList[i] = test;
                            i++;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    res = testsList;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                res = "Some error occurred!!";
            }
        }

        return res;
    }

    /**
     * Returns the raw reply from connectToUrl with no parsing, so the caller must unwrap the
     * envelope itself.
     */
    public static Object fetchStudentForAttendance(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);

        return res;
    }

    /**
     * Per-test arrays shared by getTestsList and getTestsListNew; element i always refers to test
     * i of whichever call filled them last.
     */
    public static String[] inventoryRowID;
    public static String[] inventoryType;
    public static String[] lockStatus;
    public static Boolean[] isDisabled;


    /**
     * Returns the message field whatever errorFlag says, so a save that succeeds and one that
     * fails both reach the caller as server text. A reply that cannot be parsed, or has no
     * message, gives "No students".
     */
    public static Object saveStudentMarks(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) res);
                res = obj.get("message").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                res = "No students";
            }

        }
        return res;
    }


    /**
     * Builds one map per class from the screenObj array. It holds an index into sexnIds, the
     * resource counts as strings, and prevLecture/nextLecture dates taken from lecturePlanDTOMap.
     * The index comes from getClassSectionId, so getClassesList must have filled sexnIds first.
     */
    public static Object fetchStaffClassesWithDetails(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.get("message");
                else {
                    JSONArray jsonArr = obj.getJSONArray("screenObj");
                    ArrayList<HashMap<String, Object>> classesWithDetails = new ArrayList<>(jsonArr.length());
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject classObj = jsonArr.getJSONObject(i);
                        HashMap<String, Object> hm = new HashMap<String, Object>();

                        // The value is the text position of the matching sexnIds entry, for
                        // example "2", so a screen can reach the same class in classesLabels.
                        hm.put("index", getClassSectionId(classObj));

                        JSONObject resDto = classObj.getJSONObject("resourceCountDTO");
                        hm.putAll(JSonHelper.jsonToHMStr(resDto));
                        // A single space marks "no lecture" and keeps both keys present even when
                        // the plan map is absent or its dates fail to parse.
                        hm.put("prevLecture", " ");
                        hm.put("nextLecture", " ");

                        JSONObject lpDto = classObj.optJSONObject("lecturePlanDTOMap");
                        if (lpDto != null) {
                            Iterator<String> keys = lpDto.keys();
                            String key1, key2;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date date1, date2;
                            // Only the first two keys are read. JSONObject key order is not fixed,
                            // so the two dates are compared to decide which is previous and which
                            // is next.
                            if (keys.hasNext()) {
                                try {
                                    key1 = keys.next().toString();
                                    date1 = sdf.parse(key1);
                                    if (keys.hasNext()) {
                                        key2 = keys.next().toString();
                                        date2 = sdf.parse(key2);
                                    } else {
                                        // With one key the other date is the 1970 epoch. Any later
                                        // date1 is then not before it, so for one key "05/03/2024"
                                        // prevLecture becomes "" and nextLecture becomes
                                        // "05/03/2024".
                                        key2 = "";
                                        date2 = new Date(0);
                                    }
                                    if (date1.before(date2)) {
                                        hm.put("prevLecture", key1);
                                        hm.put("nextLecture", key2);
                                    } else {
                                        hm.put("prevLecture", key2);
                                        hm.put("nextLecture", key1);
                                    }
                                } catch (ParseException pe) {
                                    pe.printStackTrace();
                                }

                            }
                            classesWithDetails.add(hm);
                        }

                    }
                    res = classesWithDetails;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                res = "Some error occurred!!";
            }

        }
        return res;
    }

    /**
     * One JSON array of id parts per class, built from each class's valueStr by
     * classesListOnPostExecute, at the same index as classesLabels.
     */
    public static ArrayList<JSONArray> sexnIds;

    /**
     * Builds a key from program, mode, discipline, stage, subject and section ids joined by
     * commas, and returns, as text, the index of the first sexnIds entry whose text form starts
     * with it. A missing field or no match gives "0". sexnIds must be non-null, so getClassesList
     * has to finish first.
     */
    private static String getClassSectionId(JSONObject classObj) {
        try {
            JSONObject obj = classObj.getJSONObject("prgmStageDtlsDTO");
            String key = obj.getString("prgmId") + "," + obj.getString("prgmMode") + "," +
                    obj.getString("dscplnId") + "," + obj.getString("stageId") + "," +
                    classObj.getJSONObject("subjectBasicInfoDTO").get("subjectID") + "," + obj.getString("sxnId");

            for (int i = 0; i < sexnIds.size(); i++) {
                // A comma is added to both sides so a match ends on a field boundary. Key
                // "5,R,2,3,10,1" becomes "5,R,2,3,10,1,", which is a prefix of "5,R,2,3,10,1,4,"
                // but not of "5,R,2,3,10,12,".
                if ((JSonHelper.jsonArrayToString(sexnIds.get(i)) + ",").startsWith(key + ","))
                    return i + "";
            }
            return "0";
        } catch (JSONException e) {
            e.printStackTrace();
            return "0";
        }

    }


    /**
     * The student rows sit at screenObj.recordMarksRDTOs. They are turned into text and parsed by
     * JSonHelper.jsonToList, so the array is read whether it was sent as JSON or as a string.
     */
    public static Object getStudentListForMarksEntry(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            String textStr;
            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.getString("message");
                else {
                    textStr = ((JSONObject) obj.get("screenObj")).get("recordMarksRDTOs").toString();
                    res = JSonHelper.jsonToList(textStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * In-memory copy of the teacher timetable map, keyed by date strings. While it is non-null,
     * fetchStaffSchedule answers every date from it and sends no request.
     */
    public static JSONObject staffSchedule;
    /**
     * Set from ttNtGenerated by staffScheduleOnPostExecute; it stays false until a schedule reply
     * has been parsed.
     */
    public static boolean isTTGenerated = false;
    public static boolean scheduleFetched = false;

    /**
     * Hands doTask the day's timetable as a list sorted by time, or false, a server message or the
     * error string. The first call fetches the whole week that holds dt and caches it in memory
     * and in the common store, and later calls read the memory copy. The result arrives through
     * doTask.onPostExecute, on the UI thread after the background request when online, and right
     * away otherwise.
     */
    public static void fetchStaffSchedule(final ArrayList<BasicNameValuePair> pairs, final Date dt, final Context context,
                                          final DoAsASyncTask doTask) {
        if (staffSchedule != null) {
            doTask.onPostExecute(getScheduleForDate(staffSchedule, dt));
        } else {
            Calendar calfrom = Calendar.getInstance();
            calfrom.setTime(dt) ;

            // get date corresponding to start of week
            int currWeekDay = calfrom.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers days from Sunday as 1, so adding 1 - day moves to that week's
            // Sunday. For a Wednesday (4) it adds -3.
            calfrom.add(Calendar.DATE, 1 - currWeekDay);
            // The holiday list is checked as text against the day number of dt. On a holiday no
            // request is sent; while staffSchedule is still null, getScheduleForDate gets null and
            // returns an empty list.
            if (LoginUtils.STAFF_WEEKLY_HOLIDAY.contains(currWeekDay + "")) {
                doTask.onPostExecute(getScheduleForDate(staffSchedule, dt));
                return;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // This adds fromDate to the caller's own list, so that list grows by one pair on each
            // call that reaches the network branch.
            pairs.add(new BasicNameValuePair("fromDate", formatter.format(calfrom.getTime())));

            // The cache key is built from the module and operation ids only, without fromDate. One
            // stored reply therefore serves every week when offline.
            final ArrayList<BasicNameValuePair> datapairs = new ArrayList<>();
            datapairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
            datapairs.add(new BasicNameValuePair("operationId", "FETCH_SCHEDULE"));

            if (Utility.isConnectedToNetwork(context)) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                    }

                    @Override
                    protected void onPostExecute(Object res) {
                        // Only a String reply is stored, so the offline branch always replays raw
                        // JSON text that staffScheduleOnPostExecute can parse.
                        if (res instanceof String)
                            Utility.insertToCommon(context, Utility.urlBuilder(datapairs),
                                    res.toString());
                        doTask.onPostExecute(staffScheduleOnPostExecute(context, res, dt));
                    }
                }.execute();
            } else {
                Object res = Utility.jsonFromCommon(context, Utility.urlBuilder(datapairs));
                // A missing cache entry becomes false. staffScheduleOnPostExecute passes that
                // through, and the caller reads it as "no timetable".
                if (res == null)
                    res = false;
                doTask.onPostExecute(staffScheduleOnPostExecute(context, res, dt));
            }
        }
    }

    /**
     * Unwraps the schedule envelope. It returns the server message on errorFlag, false when no
     * timetable has been generated, and otherwise the sorted list for dt. Along the way it sets
     * isTTGenerated and stores tchrTTMap in staffSchedule. A non-String input is returned
     * unchanged.
     */
    private static Object staffScheduleOnPostExecute(Context context, Object obj, Date dt) {
        Object res = "Some error occurred!!";
        if (obj instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) obj);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    res = jObj.get("message");
                else {
                    jObj = (JSONObject) jObj.get("screenObj");
                    boolean ttNotGenerated = jObj.getBoolean("ttNtGenerated");
                    isTTGenerated = !ttNotGenerated;
                    // Returning false here skips caching, so staffSchedule stays null and the next
                    // call asks the server again.
                    if (ttNotGenerated)
                        return false;
                    else {
                        jObj = (JSONObject) jObj.get("tchrTTMap");
                        staffSchedule = jObj;
                        res = jObj != null ? getScheduleForDate(jObj, dt) : res;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        } else {
            res = obj;
        }

        return res;
    }

    private static Object getScheduleForDate(JSONObject jObj, Date dt) {
        // get schedule for a particular dt
        try {
            // A null map is replaced with an empty one, so the loop finds no key and the method
            // returns an empty list.
            if (jObj == null)
                jObj = new JSONObject();
            Iterator<String> sets = jObj.keys();
            while (sets.hasNext()) {
                String key = sets.next();
                Date scheduleDate = new SimpleDateFormat("dd/MM/yyy").parse(key);
                // Year, month and day are compared field by field, so the time of day in dt has no
                // effect on the match.
                if (dt.getYear() == scheduleDate.getYear() &&
                        dt.getMonth() == scheduleDate.getMonth() &&
                        dt.getDate() == scheduleDate.getDate()) {
                    // tt for the particular day
                    return sortTimeTable(JSonHelper.JSONtoListofMapStaff(jObj.getJSONObject(key)));
                }

            }
            return new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();
            return "Some error occurred!!";
        } catch (ParseException pe) {
            pe.printStackTrace();
            return "Some error occurred!!";
        }
    }

    /**
     * Sorts the list in place by the text of each entry's "time" value and returns that same list.
     * Text order matches clock order only when all times have the same width, for example "0900"
     * before "1000".
     */
    private static Object sortTimeTable(ArrayList<HashMap<String, Object>> al) {
        Collections.sort(al, new Comparator<HashMap<String, Object>>() {
            //override the compare() method
            public int compare(HashMap<String, Object> s1, HashMap<String, Object> s2) {
                return s1.get("time").toString().compareTo(s2.get("time").toString());

            }
        });

        return al;
    }

    /**
     * Returns the screenObj array as is, or the server message when errorFlag is set.
     */
    public static Object getClassDetails(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.getString("message");
                else {
                    res = obj.getJSONArray("screenObj");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * Turns each assignment in the screenObj array into one map: maxMarks and the last submit date
     * as strings, then the fields of the inner resourceDTO and of submissionDTO.
     */
    public static Object fetchAssignmentList(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            JSONObject resObj, rObj;
            JSONObject sDto;
            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.getString("message");
                else {
                    res = obj.getJSONArray("screenObj");
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();

                    JSONArray resourceArray = (JSONArray) res;
                    for (int i = 0; i < resourceArray.length(); i++) {
                        resObj = resourceArray.getJSONObject(i);
                        HashMap<String, Object> hMap = new HashMap<>();
                        hMap.put("maxMarks", resObj.getString("maxMarks"));
                        hMap.put("lastDaySubmitDate", resObj.getString("lastDaySubmitDate"));
                        rObj = resObj.getJSONObject("resourceDTO");
                        // The resource fields are nested twice, first resourceDTO and then
                        // resourceDTO again inside it.
                        rObj = rObj.getJSONObject("resourceDTO");
                        sDto = resObj.getJSONObject("submissionDTO");
                        // putAll runs in order, so a key present in both objects keeps the
                        // submissionDTO value, and either object overrides the maxMarks or
                        // lastDaySubmitDate copied above.
                        hMap.putAll(JSonHelper.jsonToHM(rObj));
                        hMap.putAll(JSonHelper.jsonToHMStr(sDto));
                        arrayList.add(hMap);
                    }
                    res = arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }



    /**
     * Builds one map per study material with its id, upload date and title from resourceDTO.
     */
    public static Object fetchStudyMList(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            JSONObject rObj, resObj;
            JSONArray resourceFileDTOs;
            try {
                JSONObject obj = new JSONObject((String) res);

                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.getString("message");
                else {
                    res = obj.getJSONArray("screenObj");
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray resourceArray = (JSONArray) res;

                    for (int i = 0; i < resourceArray.length(); i++) {
                        resObj = resourceArray.getJSONObject(i);
                        rObj = resObj.getJSONObject("resourceDTO");

                        HashMap<String, Object> hMap = new HashMap<>();
                        resourceFileDTOs = MobileUtils.getJSONArray(resObj, "resourceFileDTOs");
                        ArrayList<HashMap<String, Object>> bseResult = JSonHelper.jsonArrayToArrayList(resourceFileDTOs);
                        // The file list is added only when it has entries, so a screen can tell
                        // "no files" by the key being absent.
                        if (bseResult != null && bseResult.size() > 0)
                            hMap.put("resourceFileDTOs", bseResult);

                        hMap.put("resourceId", rObj.getString("resourceId"));
                        hMap.put("resourceUpldDate", rObj.getString("resourceUpldDate"));
                        hMap.put("resourceTitle", rObj.getString("resourceTitle"));
                        arrayList.add(hMap);
                    }

                    res = arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }


    /**
     * Lists the students for an assignment. alertStatus picks the row shape. With 1, every row has
     * submissionDate and the student fields come from the nested studentBasicInfoDTO. With 3,
     * submissionDate is added only when the row's own alertStatus is non-zero. With any other
     * value, studentName and studentID are read from the row itself.
     */
    public static Object fetchAsgnmntSoluList(ArrayList<BasicNameValuePair> pairs, int alertStatus) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);

        if (res instanceof String) {

            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                if (errorFlag)
                    res = obj.get("message");
                else {
                    res = obj.getJSONArray("screenObj");

                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray resourceArray = (JSONArray) res;

                    for (int i = 0; i < resourceArray.length(); i++) {
                        JSONObject resObj = resourceArray.getJSONObject(i);
                        HashMap<String, Object> hMap = new HashMap<>();

                        if (alertStatus == 1) {
                            hMap.put("submissionDate", resObj.getString("submissionDate"));
                            resObj = resObj.getJSONObject("studentBasicInfoDTO");

                        } else if (alertStatus == 3) {
                            if (resObj.getInt("alertStatus") != 0)
                                hMap.put("submissionDate", resObj.getString("submissionDate"));
                            resObj = resObj.getJSONObject("studentBasicInfoDTO");
                        }
                        hMap.put("studentName", resObj.getString("studentName"));
                        hMap.put("studentID", resObj.getString("studentID"));

                        arrayList.add(hMap);
                    }
                    res = arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }


    /**
     * Each map starts with the row's own fields and then takes the nested student fields, so a key
     * in both keeps the student value.
     */
    public static Object fetchforAsgnmntMarks(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);

        if (res instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) res);
                Boolean errorFlag = Boolean.parseBoolean(obj.get("errorFlag").toString());
                JSONObject studentObj;
                if (errorFlag)
                    res = obj.getString("message");
                else {
                    res = obj.getJSONArray("screenObj");

                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray resourceArray = (JSONArray) res;

                    for (int i = 0; i < resourceArray.length(); i++) {
                        JSONObject resObj = resourceArray.getJSONObject(i);
                        HashMap<String, Object> hMap = new HashMap<>();

                        hMap.putAll(JSonHelper.jsonToHM(resObj));
                        studentObj = resObj.getJSONObject("studentBasicInfoDTO");
                        hMap.putAll(JSonHelper.jsonToHM(studentObj));
                        arrayList.add(hMap);
                    }
                    res = arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }

    /**
     * The screenObj array is turned into a list of sorted maps by
     * JSonHelper.jsonCollegeTeacherTimeTable. The broad catch also covers a non-array payload.
     */
    public static Object fetch_weekly_time_table(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jObj.get("errorFlag").toString());
                if (flag)
                    return jObj.getString("message");
                else {
                    ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> tt;
                    tt = JSonHelper.jsonCollegeTeacherTimeTable((JSONArray) jObj.get("screenObj"));
                    res = tt;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;
    }

    /**
     * Converts the screenObj object with JSonHelper.jsonToHashMapOfHashMap, or returns the server
     * message.
     */
    public static Object fetch_notification(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    res = jsonObject.getString("message");
                else {
                    jsonObject = (JSONObject) jsonObject.get("screenObj");

                    res = JSonHelper.jsonToHashMapOfHashMap(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }


    /**
     * Same parsing as fetch_notification, kept as a separate entry point.
     */
    public static Object fetch_notificationForProfileEvents(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) res);
                Boolean flag = Boolean.parseBoolean(jsonObject.get("errorFlag").toString());
                if (flag)
                    res = jsonObject.getString("message");
                else {
                    jsonObject = (JSONObject) jsonObject.get("screenObj");

                    res = JSonHelper.jsonToHashMapOfHashMap(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }
        }
        return res;
    }


    /**
     * Fetches the staff class list and hands the label array to doWork. Along the way
     * classesListOnPostExecute fills classesLabels and sexnIds, which getClassSectionId needs.
     * Online, doWork.onPreExecute runs first and the raw reply is cached under the key built from
     * pairs; offline, the cached text is parsed instead.
     */
    public static void getClassesList(final List<? extends NameValuePair> pairs, final Activity activity,
                                      final DoAsASyncTask doWork) {
        if (Utility.isConnectedToNetwork(activity)) {
            new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (doWork != null)
                        doWork.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                }

                @Override
                protected void onPostExecute(Object resObj) {
                    super.onPostExecute(resObj);
                    if (resObj instanceof String)
                        Utility.insertToCommon(activity, Utility.urlBuilder(pairs), resObj.toString());
                    // A non-String reply is replaced by the error string, which fails JSON parsing
                    // in classesListOnPostExecute and so reaches doWork as the error string.
                    classesListOnPostExecute(resObj instanceof String ? resObj : "Some error occurred!!", doWork);
                }
            }.execute();
        } else {

            String jsonStr = Utility.jsonFromCommon(activity, Utility.urlBuilder(pairs));
            // With nothing cached, an empty string is passed on. It fails to parse, so doWork
            // still gets a callback, carrying the error string.
            if (jsonStr == null)
                jsonStr = "";
            classesListOnPostExecute(jsonStr, doWork);
        }
    }

    public static String[] classesLabels;

    /**
     * Does nothing when doWork is null, though the online branch has already cached the reply.
     * Otherwise it gives doWork the class labels, the server message or the error string. The
     * broad catch also covers a valueStr that is not a JSON array.
     */
    private static void classesListOnPostExecute(Object obj, DoAsASyncTask doWork) {
        if (doWork != null && obj instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) obj);
                Boolean flag = Boolean.valueOf(jObj.getBoolean("errorFlag"));
                if (flag) {
                    obj = jObj.getString("message");
                } else {
                    JSONArray arrayObj = new JSONArray(jObj.get("screenObj").toString());
                    String[] classesList = new String[arrayObj.length()];
                    classesLabels = new String[arrayObj.length()];
                    sexnIds = new ArrayList<>(arrayObj.length());
                    for (int j = 0; j < arrayObj.length(); j++) {
                        classesList[j] = (((JSONObject) arrayObj.get(j)).get("label").toString());
                        classesLabels[j] = (((JSONObject) arrayObj.get(j)).get("label").toString());
                        // valueStr holds a JSON array as text. It is parsed here so
                        // getClassSectionId can match its parts.
                        sexnIds.add(j, new JSONArray(((JSONObject) arrayObj.get(j)).get("valueStr").toString()));

                    }

                    obj = classesList;
                }
            } catch (Exception e) {
                obj = "Some error occurred!!";
            }
            doWork.onPostExecute(obj);
        }
    }

    /**
     * Period numbers and display labels for the same index, filled by typeListOnPostExecute.
     */
    public static String[] periodNoIds, periodLabels;

    /**
     * Requests the periods for one class section, showing a blocking progress dialog while online,
     * and gives doWork the parsed period array. Unlike the sibling loaders, only the screenObj
     * array is cached, not the whole envelope, so online and offline results go through the same
     * array parser.
     */
    public static void getTypeList(final Context context, String prgmId, String prgmMod, String dscplnId, String stageId, String sxnId,
                                   final DoAsASyncTask doWork) {
        final ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
        pairs.add(new BasicNameValuePair("operationId", "FETCH_PERIODS"));
        pairs.add(new BasicNameValuePair("dscplnId", dscplnId));
        pairs.add(new BasicNameValuePair("prgrmId", prgmId));
        pairs.add(new BasicNameValuePair("prgmMod", prgmMod));
        pairs.add(new BasicNameValuePair("stageId", stageId));
        pairs.add(new BasicNameValuePair("sxnId", sxnId));

        if (Utility.isConnectedToNetwork(context)) {
            new AsyncTask() {
                ProgressDialog progressDialog;

                @Override
                protected Object doInBackground(Object[] params) {
                    Object resObj = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                    if (resObj instanceof String) {
                        try {
                            JSONObject jObj = new JSONObject((String) resObj);
                            // On success the background step returns the screenObj array. If
                            // parsing fails, the raw text is returned, and the array parser later
                            // rejects it.
                            resObj = jObj.getJSONArray("screenObj");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return resObj;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Fetching details...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // show() can throw when the context can no longer host a window. The dialog is
                    // then dismissed, and the request still runs.
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }

                @Override
                protected void onPostExecute(Object resObj) {
                    super.onPostExecute(resObj);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The array is turned back into text before caching and parsing, so this path
                    // and the offline path give typeListOnPostExecute the same input.
                    if (resObj instanceof JSONArray) {
                        resObj = resObj.toString();
                        Utility.insertToCommon(context, Utility.urlBuilder(pairs),
                                resObj.toString());
                    }
                    typeListOnPostExecute(resObj instanceof String ? resObj : "Some error occurred!!", doWork);
                }
            }.execute();
        } else {
            String jsonStr = Utility.jsonFromCommon(context, Utility.urlBuilder(pairs));
            if (jsonStr == null)
                jsonStr = "";
            typeListOnPostExecute(jsonStr, doWork);
        }
    }

    /**
     * Parses a JSON array of periods, fills periodNoIds and periodLabels, and hands doWork the
     * array itself, not the labels. A period with fromHH gets a clock-range label; otherwise its
     * periodLabel text is used.
     */
    private static void typeListOnPostExecute(Object obj, DoAsASyncTask doWork) {
        if (doWork != null && obj instanceof String) {
            try {
                JSONArray jObj = new JSONArray((String) obj);
                obj = jObj;
                String[] example = new String[0];
                typeIds = example;

                periodNoIds = new String[jObj.length()];
                periodLabels = new String[jObj.length()];
                for (int i = 0; i < jObj.length(); i++) {
                    JSONObject periodObj = jObj.getJSONObject(i);
                    periodNoIds[i] = periodObj.getString("periodNo");
                    String label;
                    if (periodObj.has("fromHH") && !TextUtils.isEmpty(periodObj.getString("fromHH"))) {
                        // times are encoded as HHMMSS
                        int dt, hr, tm, t;
                        // For fromHH 93000, 93000/10000 is 9 and (93000%10000)/100 is 30, giving
                        // "09:30". With toHH 104500 the label becomes "09:30 - 10:45"; seconds are
                        // dropped.
                        dt = periodObj.getInt("fromHH");
                        hr = dt / 10000;
                        tm = (dt % 10000) / 100;
                        String fromHF = String.format(Locale.US, "%02d", hr), fromH = String.format(Locale.US, "%02d", tm);
                        t = periodObj.getInt("toHH");
                        hr = t / 10000;
                        tm = (t % 10000) / 100;
                        String toHF = String.format(Locale.US, "%02d", hr), toH = String.format(Locale.US, "%02d", tm);
                        label = fromHF + ":" + fromH + " - " + toHF + ":" + toH;
                    } else
                        label = periodObj.getString("periodLabel");
                    periodLabels[i] = label;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                obj = "Some error occurred!!";
            }

            doWork.onPostExecute(obj);
        }
    }

    public static String[] groupIds, groupIdLabels;

    /**
     * Fetches section groups with a blocking progress dialog while online, caches the raw reply,
     * and gives doWork the group labels. Offline, it replays the cached text.
     */
    public static void getSxnGrpList(final ArrayList<BasicNameValuePair> pairs, final Context context, final DoAsASyncTask doWork) {
        if (Utility.isConnectedToNetwork(context)) {
            new AsyncTask() {
                ProgressDialog progressDialog;

                @Override
                protected Object doInBackground(Object[] params) {
                    return ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Fetching details...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }

                @Override
                protected void onPostExecute(Object resObj) {
                    super.onPostExecute(resObj);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resObj instanceof String) {
                        Utility.insertToCommon(context, Utility.urlBuilder(pairs), (String) resObj);
                    }
                    sxnGrpListOnPostExecute(resObj instanceof String ? resObj : "Some error occurred!!", doWork);
                }
            }.execute();
        } else {
            String jsonStr = Utility.jsonFromCommon(context, Utility.urlBuilder(pairs));
            if (jsonStr == null)
                jsonStr = "";
            sxnGrpListOnPostExecute(jsonStr, doWork);
        }
    }

    /**
     * Fills groupIdLabels and groupIds at the same indexes from the label/value rows and returns
     * the labels. An empty or corrupt cache entry ends as the error string.
     */
    private static void sxnGrpListOnPostExecute(Object obj, DoAsASyncTask doWork) {
        if (doWork != null && obj instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) obj);
                Boolean flag = Boolean.valueOf(jObj.getBoolean("errorFlag"));
                if (flag)
                    obj = jObj.getString("message");
                else {
                    JSONArray arrayObj = new JSONArray(jObj.get("screenObj").toString());
                    String jsonStr = arrayObj.toString();
                    ArrayList<HashMap<String, String>> arrayList = JSonHelper.jsonToArrayList(jsonStr);
                    groupIdLabels = new String[arrayList.size()];
                    groupIds = new String[arrayList.size()];
                    for (int i = 0; i < arrayList.size(); i++) {
                        groupIdLabels[i] = arrayList.get(i).get("label");
                        groupIds[i] = arrayList.get(i).get("value");
                    }
                    obj = groupIdLabels;
                }
            } catch (Exception e) {
                e.printStackTrace();
                obj = "Some error occurred!!";
            }
            doWork.onPostExecute(obj);
        }
    }

    /**
     * Shared by getGroupActivityList and getActivitiesList; whichever parser finished last decides
     * their contents.
     */
    public static String[] activityIds, activityIdLabels;

    /**
     * Fetches group activities and gives doWork the activity labels, caching the raw reply when it
     * is a String. Here a non-String reply goes through unchanged, so the parser skips it and
     * doWork gets no callback.
     */
    public static void getGroupActivityList(final ArrayList<BasicNameValuePair> pairs, final Activity activity, final DoAsASyncTask doWork) {
        if (Utility.isConnectedToNetwork(activity)) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                }

                @Override
                protected void onPostExecute(Object resObj) {
                    super.onPostExecute(resObj);
                    if (resObj instanceof String) {
                        Utility.insertToCommon(activity, Utility.urlBuilder(pairs), (String) resObj);
                    }
                    groupActivityListOnPostExecute(resObj, doWork);
                }
            }.execute();
        } else {
            String jsonStr = Utility.jsonFromCommon(activity, Utility.urlBuilder(pairs));
            // A missing cache entry becomes "{}". That parses, but has no errorFlag, so getBoolean
            // throws and doWork gets the error string.
            if (jsonStr == null)
                jsonStr = "{}";
            groupActivityListOnPostExecute(jsonStr, doWork);
        }
    }



    private static void groupActivityListOnPostExecute(Object obj, DoAsASyncTask doWork) {
        if (doWork != null && obj instanceof String) {
            JSONArray arrayObj = null;
            try {
                JSONObject jObj = new JSONObject((String) obj);
                Boolean flag = Boolean.valueOf(jObj.getBoolean("errorFlag"));
                if (flag)
                    obj = jObj.getString("message");
                else {
                    arrayObj = new JSONArray(jObj.get("screenObj").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                obj = "Some error occurred!!";
            }
            // The array is turned into id and label arrays only after a successful parse. On the
            // error paths obj already holds the message or the error string.
            if (arrayObj != null) {
                String jsonStr = arrayObj.toString();
                ArrayList<HashMap<String, String>> arrayList = JSonHelper.jsonToArrayList(jsonStr);
                activityIdLabels = new String[arrayList.size()];
                activityIds = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    activityIdLabels[i] = arrayList.get(i).get("label");
                    activityIds[i] = arrayList.get(i).get("value");
                }
                obj = activityIdLabels;
            }
            doWork.onPostExecute(obj);
        }
    }

    /**
     * Loads the institute name, phone and email and shows them in optionsLayout, and also stores
     * them in the static fields and through LoginUtils.saveInstName. Online, it requests via
     * connectToServerJSON inside an LSAsyncTask; offline, it reads the cached copy. Nothing is
     * shown when the name is empty or the data cannot be read.
     */
    public static void getCollegeName(final Activity activity,final View optionsLayout ){
        final ArrayList<BasicNameValuePair> pair = new ArrayList<>();
        pair.add(new BasicNameValuePair("moduleId", "loginModule"));
        pair.add(new BasicNameValuePair("operationId", "GET_INSTITUTE_INFO"));
        if(Utility.isConnectedToNetwork(activity)){
            LSAsyncTask<Void, Integer, Object> mLSAsyncTask = new LSAsyncTask<>(activity, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object... params) {
                    // connectToServerJSON already removes the envelope, so a successful result is
                    // the screenObj object itself.
                    Object obj = ServerMethods.connectToServerJSON(pair);
                    return obj;
                }

                @Override
                public void onProgressUpdate(Object... progress) {

                }

                @Override
                public void onPostExecute(Object result) {
                    JSONObject jObj;
                    if (result instanceof JSONObject){
                        jObj = (JSONObject)result;
                        try{
                            // Only screenObj is cached, not the full reply, so the offline branch
                            // below reads schoolName straight from the cached object with no
                            // errorFlag check.
                            Utility.insertToCommon(activity, Utility.urlBuilder(pair), jObj.toString());
                            String schoolName = String.valueOf(jObj.get("schoolName"));
                            // The layout block is made visible only for a non-empty name; the
                            // phone and email rows are then set through Utility.setTextView with
                            // their headings.
                            if(!TextUtils.isEmpty(schoolName)) {
                                optionsLayout.findViewById(R.id.clg_info_ll).setVisibility(View.VISIBLE);
                                ((TextView) optionsLayout.findViewById(R.id.college_name)).setText(schoolName);

                                String phoneTxt = String.valueOf(jObj.get("phoneNoTxt"));
                                TextView view = (TextView) optionsLayout.findViewById(R.id.phone_val);
                                TextView headlineTxt = (TextView) optionsLayout.findViewById(R.id.phone_tv);
                                Utility.setTextView(view, headlineTxt, phoneTxt);

                                String emailTxt = String.valueOf(jObj.get("emailIdTxt"));
                                TextView viewEmail = (TextView) optionsLayout.findViewById(R.id.email_val);
                                TextView headlineEmailTxt = (TextView) optionsLayout.findViewById(R.id.email_tv);
                                Utility.setTextView(viewEmail,headlineEmailTxt,emailTxt);


                                ServerMethods.instituteName=schoolName;
                                ServerMethods.instPhone=phoneTxt;
                                ServerMethods.instEmail=emailTxt;
                                LoginUtils.saveInstName(activity, instituteName);



                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object result) {

                }
            });
            mLSAsyncTask.execute();
        }else {
            // With no cached entry the offline branch does nothing, so the institute block stays
            // in its layout default state.
            String jsonStr = Utility.jsonFromCommon(activity, Utility.urlBuilder(pair));
            if(jsonStr!=null){
                JSONObject jObj;
                try {
                    jObj = new JSONObject(jsonStr);
                    String schoolName = String.valueOf(jObj.get("schoolName"));
                    if (!TextUtils.isEmpty(schoolName)) {
                        optionsLayout.findViewById(R.id.clg_info_ll).setVisibility(View.VISIBLE);
                        ((TextView) optionsLayout.findViewById(R.id.college_name)).setText(schoolName);

                        String phoneTxt = String.valueOf(jObj.get("phoneNoTxt"));
                        TextView view = (TextView) optionsLayout.findViewById(R.id.phone_val);
                        TextView headlineTxt = (TextView) optionsLayout.findViewById(R.id.phone_tv);
                        Utility.setTextView(view, headlineTxt, phoneTxt);

                        String emailTxt = String.valueOf(jObj.get("emailIdTxt"));
                        TextView viewEmail = (TextView) optionsLayout.findViewById(R.id.email_val);
                        TextView headlineEmailTxt = (TextView) optionsLayout.findViewById(R.id.email_tv);
                        Utility.setTextView(viewEmail, headlineEmailTxt, emailTxt);

                        ServerMethods.instituteName=schoolName;
                        ServerMethods.instPhone=phoneTxt;
                        ServerMethods.instEmail=emailTxt;
                        LoginUtils.saveInstName(activity, instituteName);

                    }
                }catch (JSONException e){
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Returns the message field whatever errorFlag says, so the caller sees success and failure
     * only as server text.
     */
    public static Object saveAtAcademiaServer(ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject((String) res);
                return jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;
    }

    /**
     * Splits a query-style string into pairs and posts them through the list overload. Each part
     * is split at its first "=", so "a=1&b=x=y" gives (a,1) and (b,x=y). No URL decoding is done,
     * and every part must contain "=", or reading keyval[1] throws.
     */
    public static Object saveAtAcademiaServerJSON(String data) {
        ArrayList<BasicNameValuePair> obj = new ArrayList<>();
        String[] dataArray = data.split("[&]");
        for (String aDataArray : dataArray) {
            String[] keyval = aDataArray.split("[=]", 2);
            obj.add(new BasicNameValuePair(keyval[0], keyval[1]));
        }
        return saveAtAcademiaServerJSON(obj);

    }

    /**
     * Returns the full parsed reply without checking errorFlag. A non-JSON body becomes the
     * generic error string.
     */
    public static Object saveAtAcademiaServerJSON(List<? extends NameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
        if (res instanceof String) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject((String) res);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;
    }



    /**
     * Posts to the URL from the lsa.mobileConnectUrl system property, or to its built-in default,
     * and returns the reply's msgSting field as text.
     */
    public static Object saveAtMobileConnect (ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, System.getProperty("lsa.mobileConnectUrl", "http://203.0.113.10:8086/mobile_connect/LicensingServlet?"));
        if (res instanceof String) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject((String) res);
               return jsonObject.get("msgSting").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

  }
        return res;
    }

    /**
     * Same endpoint as saveAtMobileConnect, but returns the whole parsed reply so the caller can
     * read more than the message.
     */
    public static Object saveAtMobileConnectJSON (ArrayList<BasicNameValuePair> pairs) {
        Object res = ServerConnection.connectToUrl(pairs, System.getProperty("lsa.mobileConnectUrl", "http://203.0.113.10:8086/mobile_connect/LicensingServlet?"));
        if (res instanceof String) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject((String) res);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
                return "Some error occurred!!";
            }

        }
        return res;

    }

    /**
     * Fetches an activity list into the shared activityIds and activityIdLabels arrays and gives
     * doWork the labels. A non-String reply is turned into the error string, so unlike
     * getGroupActivityList doWork always gets a callback.
     */
    public static void getActivitiesList(final ArrayList<BasicNameValuePair> pairs, final Context activity,
                                         final DoAsASyncTask doWork) {
        if (Utility.isConnectedToNetwork(activity)) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                }

                @Override
                protected void onPostExecute(Object resObj) {
                    super.onPostExecute(resObj);
                    if (resObj instanceof String) {
                        Utility.insertToCommon(activity, Utility.urlBuilder(pairs), (String) resObj);
                    }
                    activitiesListOnPostExecute(resObj instanceof String ? resObj : "Some error occurred!!", doWork);
                }
            }.execute();
        } else {
            String jsonStr = Utility.jsonFromCommon(activity, Utility.urlBuilder(pairs));
            if (jsonStr == null)
                jsonStr = "";
            activitiesListOnPostExecute(jsonStr, doWork);
        }
    }

    /**
     * Same label/value parsing as groupActivityListOnPostExecute. Its broad catch also covers
     * failures inside JSonHelper.jsonToArrayList, which always end as the error string.
     */
    private static void activitiesListOnPostExecute(Object obj, DoAsASyncTask doWork) {
        if (doWork != null && obj instanceof String) {
            try {
                JSONObject jObj = new JSONObject((String) obj);
                Boolean flag = Boolean.valueOf(jObj.getBoolean("errorFlag"));
                if (flag)
                    obj = jObj.getString("message");
                else {
                    JSONArray arrayObj = new JSONArray(jObj.get("screenObj").toString());
                    String jsonStr = arrayObj.toString();
                    ArrayList<HashMap<String, String>> activitiesList = JSonHelper.jsonToArrayList(jsonStr);
                    activityIdLabels = new String[activitiesList.size()];
                    activityIds = new String[activitiesList.size()];
                    for (int i = 0; i < activitiesList.size(); i++) {
                        activityIdLabels[i] = activitiesList.get(i).get("label");
                        activityIds[i] = activitiesList.get(i).get("value");
                    }
                    obj = activityIdLabels;
                }
            } catch (Exception e) {
                e.printStackTrace();
                obj = "Some error occurred!!";
            }
            doWork.onPostExecute(obj);
        }
    }

}
