package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoActivity extends LSAStaffActionBarBaseClass {

    /**
     * Container for the date headings and note tiles; showFilteredList empties and refills it on
     * every rebuild.
     */
    LinearLayout todoLL;
    /**
     * Request code for launches from the edit button, so onActivityResult only reloads when
     * AddTodoActivity returns from an edit.
     */
    private final int editReqCode = 1234;

    /**
     * Maps each date string to its notes, each a map with the keys noteDesc, notePrty, crtdDate,
     * expryDt and noteId; every successful fetch replaces the whole map.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> todoLists = new HashMap<>();
    /**
     * Starts as "All", and a fresh fetch renders with whatever filter was last chosen.
     */
    private String currentFilter = "All";
    /**
     * Once true, showFilteredList can no longer skip a rebuild when the filter is unchanged; edit
     * and delete set it before refetching.
     */
    private boolean layUpdateReq;
    TextView headingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
        todoLL = (LinearLayout) findViewById(R.id.dataLL);
        headingView = (TextView) findViewById(R.id.heading);
        // The empty-state view stays visible until a fetch returns a map and onPostExecute hides
        // it.
        findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        final View toImage = findViewById(R.id.more);
        toImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterOptions(toImage);
            }
        });
        // Assume this happens in the background(lengthy/Server).
        fetchAllTodos();
    }

    /**
     * Opens a modal list anchored to the filter icon and renders the chosen priority.
     */
    private void showFilterOptions(final View toImage) {
        final ListPopupWindow filterList = new ListPopupWindow(this);
        String[] filterOptions = {"All", "High", "Medium", "Low"};
        // Positions 0 to 3 of this array match the cases in the switch below.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.popup_list_menu, filterOptions);
        filterList.setAdapter(adapter);
        filterList.setAnchorView(toImage);
        // Measures the adapter's rows so the popup is as wide as its longest label.
        filterList.setContentWidth(Utility.measureWidth(adapter, this));
        filterList.setModal(true);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each label passed on must match a priorityLabel string exactly, or every note
                // would be filtered out.
                switch (position) {
                    case 0:
                        showFilteredList("All");
                        break;
                    case 1:
                        showFilteredList("High");
                        break;
                    case 2:
                        showFilteredList("Medium");
                        break;
                    case 3:
                        showFilteredList("Low");
                        break;
                }
                // Dismissing here also fires the dismiss listener, which clears the icon's
                // selected state.
                filterList.dismiss();
            }
        });
        filterList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toImage.setSelected(false);
            }
        });
        filterList.show();
        // Marks the icon selected while the popup is open, and the dismiss listener clears it
        // again.
        toImage.setSelected(true);
    }

    private void showFilteredList(String priority) {
        // Checks if some data already exists, if so checks if the current filter's tab is selected, if so no need to refresh the UI.
        if (!layUpdateReq && todoLL.getChildCount() > 0 && currentFilter.equals(priority)) {
            return;
        }
        currentFilter = priority;
        headingView.setText("Todo List ( " + priority + " )");
        View lastAddedDate = null;
        // Old tiles are cleared first, so the list never shows notes from the previous filter.
        todoLL.removeAllViews();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        int noteCount = 0;
        // HashMap gives no iteration order, so the date headings may appear in any order.
        for (final String date : todoLists.keySet()) {
            // If the previous date added no tiles, its heading is removed; otherwise the count is
            // reset for this date.
            if (lastAddedDate != null && noteCount == 0) {
                todoLL.removeView(lastAddedDate);
            } else {
                noteCount = 0;
            }
            final ArrayList<HashMap<String, String>> todoData = todoLists.get(date);
            lastAddedDate = getLayoutInflater().inflate(R.layout.date_heading_todo, todoLL, false);
            ((TextView) lastAddedDate.findViewById(R.id.date)).setText(date);
            todoLL.addView(lastAddedDate);
            for (final HashMap<String, String> todo : todoData) {
                // Maps notePrty as follows: "2" is Low, "3" is Medium, and "1" or any other number
                // is High. A value that is not numeric makes parseInt throw NumberFormatException.
                int spriority = Integer.parseInt(todo.get("notePrty"));
                String priorityLabel;
                switch (spriority) {
                    case 2:
                        priorityLabel = "Low";
                        break;
                    case 3:
                        priorityLabel = "Medium";
                        break;
                    default:
                        priorityLabel = "High";
                }
                // With filter "Medium", a note with notePrty "2" is labelled Low and skipped, so
                // it gets no tile.
                if (!priority.equals("All") && !priority.equals(priorityLabel)) {
                    continue;
                }
                // lastAddedDate is reused for the tile, so the heading reference is kept here and
                // restored after the tile is added.
                View lastLLAddedDate = lastAddedDate;
                lastAddedDate = getLayoutInflater().inflate(R.layout.todo_tile, todoLL, false);
                ((TextView) lastAddedDate.findViewById(R.id.title)).setText(todo.get("noteDesc"));
                // Both dates are formatted as dd-MM-yyyy; these strings are shown on the tile and
                // passed to the edit screen.
                final String createdDate = sdf.format(new Date(todo.get("crtdDate")));
                final String expiryDate = sdf.format(new Date(todo.get("expryDt")));
                ((TextView) lastAddedDate.findViewById(R.id.priority)).setText("Priority: " + priorityLabel);
                ((TextView) lastAddedDate.findViewById(R.id.title)).setText(todo.get("noteDesc"));
                ((TextView) lastAddedDate.findViewById(R.id.created_on)).setText("Created on: " + createdDate);
                ((TextView) lastAddedDate.findViewById(R.id.expiry_date)).setText("Expires On: " + expiryDate);
                lastAddedDate.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends notePrty as an int, the dates in their formatted form, and
                        // update=true with noteId.
                        Intent addTodoIntent = new Intent(TodoActivity.this, AddTodoActivity.class);
                        addTodoIntent.putExtra("noteDesc", todo.get("noteDesc"));
                        addTodoIntent.putExtra("notePrty", Integer.parseInt(todo.get("notePrty")));
                        addTodoIntent.putExtra("expryDt", expiryDate);
                        addTodoIntent.putExtra("update", true);
                        addTodoIntent.putExtra("noteId", todo.get("noteId"));
                        addTodoIntent.putExtra("crtdDate", createdDate);
                        // The reply comes back through onActivityResult with editReqCode.
                        startActivityForResult(addTodoIntent, editReqCode);
                    }
                });
                lastAddedDate.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is deleted until the user confirms in the dialog.
                        deleteTodo(todo.get("noteId"));
                    }
                });
                todoLL.addView(lastAddedDate);
                noteCount++;
                // Restores the heading so the next date's check tests this heading against
                // noteCount.
                lastAddedDate = lastLLAddedDate;
            }
        }
        // The last date is checked after the loop, because the in-loop check only runs when the
        // next date starts.
        if(lastAddedDate != null && noteCount == 0){
            todoLL.removeView(lastAddedDate);
        }
    }

    /**
     * Requests every note in the background and renders the result on the UI thread.
     */
    private void fetchAllTodos() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... arg0) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffToDoModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_TODOLIST"));
                nameValuePairs.add(new BasicNameValuePair("all", "true"));
                // onPostExecute reads a String result as failure and anything else as the
                // date-to-notes map.
                return ServerMethods.connectToServerJSONtoHashMap(nameValuePairs);
            }

            @Override
            public void onProgressUpdate(Object... arg0) {

            }

            @Override
            public void onPostExecute(Object resultObj) {
                // A String result hides the list and shows the "No data found" message.
                if (resultObj instanceof String) {
                    ((TextView) findViewById(R.id.no_Data_Found)).setText("No data found");
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                    todoLL.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
                    todoLL.setVisibility(View.VISIBLE);
                    todoLists = (HashMap<String, ArrayList<HashMap<String, String>>>) resultObj;
                    showFilteredList(currentFilter);
                }
            }

            @Override
            public void onCancelled(Object resultObj) {

            }

            @Override
            public void onCancelled() {

            }
        }).execute();
    }

    /**
     * Asks for confirmation, then sends DELETE_TODO for noteId and refreshes the list on success.
     */
    private void deleteTodo(final String noteId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage("Click Ok to delete this todo");
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        new LSAsyncTask(TodoActivity.this, new DoAsASyncTask() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public Object doInBackground(Object... arg0) {
                                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffToDoModule"));
                                nameValuePairs.add(new BasicNameValuePair("operationId", "DELETE_TODO"));
                                nameValuePairs.add(new BasicNameValuePair("noteId", noteId));
                                // onPostExecute reads the reply as a JSONObject unless it is a
                                // String.
                                return ServerMethods.saveAtAcademiaServerJSON(nameValuePairs);
                            }

                            @Override
                            public void onProgressUpdate(Object... arg0) {

                            }

                            @Override
                            public void onPostExecute(Object resultObj) {
                                // A String result leaves the screen as it was and shows no
                                // message.
                                if (!(resultObj instanceof String)) {
                                    JSONObject result = (JSONObject) resultObj;
                                    try {
                                        // When errorFlag is true, the server's message is shown
                                        // and the list is kept as it is.
                                        if (result.getBoolean("errorFlag")) {
                                            Toast.makeText(TodoActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(TodoActivity.this,
                                                    result.getString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                            // Set before refetching so that showFilteredList
                                            // rebuilds even with the same filter.
                                            layUpdateReq = true;
                                            fetchAllTodos();
                                            StaffHomePageNew.todoChanged = true;
                                        }
                                    } catch (JSONException e) {
                                        // Reached when errorFlag or message is missing from the
                                        // reply.
                                        Toast.makeText(TodoActivity.this, "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(Object resultObj) {

                            }

                            @Override
                            public void onCancelled() {

                            }
                        }).execute();

                    }
                });
        // Cancel has an empty handler, so the dialog just closes.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        alertDialog.show();
    }

    private Object getTodoList() {
        HashMap<String, Object> resultMap = new HashMap<>();
        HashMap<String, String> data;
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 10; i++) {
            data = new HashMap<>();
            data.put("noteDesc", "Description " + (i + 1));
            data.put("crtdDate", "10-2-2015");
            // For i from 0 to 9, i % 3 + 1 gives 1, 2, 3, 1 and so on, which showFilteredList
            // labels High, Low, Medium.
            data.put("notePrty", "" + (i % 3 + 1));
            data.put("expryDt", "10-2-2015");
            arrayList.add(data);
        }
        resultMap.put("10-2-2015", arrayList);

        arrayList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            data = new HashMap<>();
            data.put("noteDesc", "Description " + (i + 1));
            data.put("crtdDate", "10-2-2015");
            data.put("notePrty", "" + (i% 3 + 1));
            data.put("expryDt", "10-2-2015");
            arrayList.add(data);
        }
        resultMap.put("13-7-2015", arrayList);
        return resultMap;
    }

    /**
     * Receiving result from AddTodoActivity.
     * */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check for result code
        if (requestCode == editReqCode) {
            // Any other result code, such as a cancelled edit, leaves the current list untouched.
            if (resultCode == RESULT_OK) {
                // means user edited/updated the todo
                // reload this screen again
                layUpdateReq = true;
                fetchAllTodos();
                StaffHomePageNew.todoChanged = true;
            }
        }
    }
}
