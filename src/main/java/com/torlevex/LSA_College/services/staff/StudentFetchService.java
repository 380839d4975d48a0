/*
 * Prefetches staff data into the local common cache for offline use, and does nothing unless the
 * enable_offline_usage resource is true. It first stores the GET_ATTENDANCE_STATUS reply, then
 * walks the schedule in ServerMethods.staffSchedule day by day and class by class. For each
 * schedule entry, fetchStudents finds the matching row in ServerMethods.sexnIds and requests that
 * class's student list for today, followed by its group, activity and type lists. staffSchedule
 * must be set before the service runs, while a null sexnIds only causes each entry to be skipped.
 */
package com.torlevex.LSA_College.services.staff;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentFetchService extends IntentService {

    public StudentFetchService() {
        super("StudentFetchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This gate is a boolean resource, not a user setting; when it is false, the intent is
        // ignored and nothing is cached.
        boolean offlineUsageEnabled = getResources().getBoolean(R.bool.enable_offline_usage);
        if (!offlineUsageEnabled)
            return;

        if (intent != null) {
            ArrayList<BasicNameValuePair> nameValuePairs;

            nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
            nameValuePairs.add(new BasicNameValuePair("operationId", "GET_ATTENDANCE_STATUS"));

            Object result = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
            if (result instanceof String) {
                // The reply is cached under the key Utility.urlBuilder makes from the request
                // pairs; a non-String result caches nothing, but the schedule walk still runs.
                Utility.insertToCommon(this, Utility.urlBuilder(nameValuePairs), (String) result);
            }
            try {
                JSONObject allData = ServerMethods.staffSchedule;
                // staffSchedule maps each day to an object keyed by class, and that object also
                // holds a DayDataInformation entry, which is not a schedule and is skipped.
                Iterator<String> dayIterator = allData.keys();
                while (dayIterator.hasNext()) {
                    String day = dayIterator.next();
                    JSONObject eachDayData = allData.getJSONObject(day);
                    Iterator<String> classIterator = eachDayData.keys();
                    while (classIterator.hasNext()) {
                        String classKey = classIterator.next();
                        if ("DayDataInformation".equals(classKey)) continue;

                        Object schedule = eachDayData.get(classKey);
                        // A class slot holds either one schedule object or an array of them; any
                        // value that is not an object is cast to JSONArray.
                        if (schedule instanceof JSONObject) {
                            try {
                                fetchStudents((JSONObject) schedule);
                            } catch (JSONException e) {
                                // Catching per entry lets one malformed schedule be skipped while
                                // the others are still fetched.
                                e.printStackTrace();
                            }
                        } else {
                            JSONArray scheduleArray = (JSONArray) schedule;
                            for (int i = 0; i < scheduleArray.length(); i++) {
                                try {
                                    fetchStudents(scheduleArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchStudents(JSONObject oneSchedule) throws JSONException {
        // The schedule stores its ids as strings, and each is parsed to int so it can be compared
        // with the integers in sexnIds.
        int subjectId = Integer.parseInt(oneSchedule.getString("subjId"));
        int activityId = Integer.parseInt(oneSchedule.getString("actvityTypeId"));
        int sxnId = Integer.parseInt(oneSchedule.getString("sxnId"));
        int programId = Integer.parseInt(oneSchedule.getString("progId"));
        int progamMode = Integer.parseInt(oneSchedule.getString("progMode"));
        int stageId = Integer.parseInt(oneSchedule.getString("stageId"));
        int grpId = Integer.parseInt(oneSchedule.getString("sxnGrpId"));
        int discipline = Integer.parseInt(oneSchedule.getString("disciplineId"));
        JSONArray sxnWithGroup = null;
        if (ServerMethods.sexnIds != null) {
            // Each sexnIds row is positional, with 0 program, 1 program mode, 2 discipline, 3
            // stage, 4 subject and 5 section; the first row that matches all six wins, and indices
            // 6 to 8 are sent below as ssnYr, ssnGrp and ssnNo.
            for (JSONArray classData : ServerMethods.sexnIds) {
                if (programId == classData.getInt(0)
                        && progamMode == classData.getInt(1)
                        && discipline == classData.getInt(2)
                        && stageId == classData.getInt(3)
                        && subjectId == classData.getInt(4)
                        && sxnId == classData.getInt(5)) {
                    sxnWithGroup = classData;
                    break;
                }
            }
        }
        // With no matching row, or a null sexnIds, nothing is requested for this schedule.
        if (sxnWithGroup == null) {
            return;
        }
        Log.d(getClass().getName(), "Reading class " + sxnWithGroup);
        ArrayList<BasicNameValuePair> nameValuePairs;

        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("sxnId", sxnWithGroup.get(5) + ""));
        nameValuePairs.add(new BasicNameValuePair("subjId", sxnWithGroup.get(4) + ""));
        nameValuePairs.add(new BasicNameValuePair("stageId", sxnWithGroup.get(3) + ""));
        nameValuePairs.add(new BasicNameValuePair("programMode", sxnWithGroup.get(1) + ""));
        nameValuePairs.add(new BasicNameValuePair("discplnId", sxnWithGroup.get(2) + ""));
        nameValuePairs.add(new BasicNameValuePair("programId", sxnWithGroup.get(0) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnYr", sxnWithGroup.get(6) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnGrp", sxnWithGroup.get(7) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnNo", sxnWithGroup.get(8) + ""));
        nameValuePairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE"));

        // studentFetchPair adds actId, grpId, prdId and date to a copy, while the cache key below
        // is built from the base pairs alone, so that key does not change with activity, group,
        // period or date.
        ArrayList<BasicNameValuePair> studentFetchPair = new ArrayList<>(nameValuePairs);
        studentFetchPair.add(new BasicNameValuePair("actId", activityId + ""));
        // Activity id 1 sends group 0, and any other activity sends the schedule's sxnGrpId; for
        // example, actvityTypeId 2 with sxnGrpId 7 sends grpId 7.
        if (activityId == 1)
            studentFetchPair.add(new BasicNameValuePair("grpId", "0"));
        else
            studentFetchPair.add(new BasicNameValuePair("grpId", "" + grpId));
        studentFetchPair.add(new BasicNameValuePair("prdId", "1"));
        // The date is always the current day, formatted by Utility.dateToString, and prdId is
        // fixed at 1.
        studentFetchPair.add(new BasicNameValuePair("date", Utility.dateToString(new Date())));
        Object result;

        result = ServerConnection.connectToUrl(studentFetchPair, LoginUtils.URL);
        if (result instanceof String) {
            Utility.insertToCommon(this, Utility.urlBuilder(nameValuePairs), (String) result);
        }
        Log.d(getClass().getName(), "Students fetched");

        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("sxnId", sxnWithGroup.get(5) + ""));
        nameValuePairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_SXN_GRP_LIST"));

        // The three follow-up requests (section groups, activity types, then types) are made in
        // this order, each with its own fresh pair list and a null last argument.
        ServerMethods.getSxnGrpList(nameValuePairs, this, null);
        Log.d(getClass().getName(), "Groups fetched");

        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("subjId", sxnWithGroup.get(4) + ""));
        nameValuePairs.add(new BasicNameValuePair("sxnId", sxnWithGroup.get(5) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnNo", sxnWithGroup.get(8) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnGrp", sxnWithGroup.get(7) + ""));
        nameValuePairs.add(new BasicNameValuePair("ssnYr", sxnWithGroup.get(6) + ""));
        nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_ACTIVITY_TYPES"));
        ServerMethods.getActivitiesList(nameValuePairs, this, null);
        Log.d(getClass().getName(), "Activities fetched");
        // getTypeList takes indices 0, 1, 2, 3 and 5 as strings, which are program, mode,
        // discipline, stage and section, leaving out the subject.
        ServerMethods.getTypeList(this, sxnWithGroup.getString(0),
                sxnWithGroup.getString(1),
                sxnWithGroup.getString(2),
                sxnWithGroup.getString(3),
                sxnWithGroup.getString(5), null);
        Log.d(getClass().getName(), "Periods fetched");
    }
}
