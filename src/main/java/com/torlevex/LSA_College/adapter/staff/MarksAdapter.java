/*
 * Binds one marks-entry row per student in a RecyclerView, showing a photo, the name, a
 * roll-number label, and either an EditText for marks or a Spinner of attendance statuses, with a
 * CheckBox switching between the two. Each row works on the JSON object of the last test in its
 * testWiseMarksDataMap. The bind reads that object to choose the mode, and the listeners write
 * edits back into the same object; itemDataChanged then rebuilds the map and posts a rebind of the
 * row. Typing goes through a KeyboardView in place of the system keyboard, and the submit button
 * is hidden while it shows. When the adapter is disabled, touching a row's input only shows a
 * toast.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarksAdapter extends RecyclerView.Adapter<MarksAdapter.ViewHolder> {

    private Context context;
    private KeyboardView keyboardView;
    private RecyclerView recyclerView;
    private List attStatusList = new ArrayList();
    private List attStatusCodes = new ArrayList();
    /**
     * Public and static, so the edited rows can be reached without the adapter instance; the
     * adapter constructed last sets it.
     */
    public static List<HashMap<String, Object>> dataList;
    private ArrayAdapter arrayAdapter;
    /**
     * Photo cache keyed by student id; a bind starts a fetch only when the id has no bitmap here.
     */
    private HashMap<String, Bitmap> stuImgMap;
    private boolean disabled;
    /**
     * Chooses the roll-number label: 2 shows the university roll number, 3 shows the student id
     * with the university roll number in brackets, and anything else shows the student id.
     */
    private short idRollFlag;
    private Button submitButton;

    /**
     * Leaves attStatusCodes empty, submitButton null, disabled false and idRollFlag 0, so the
     * keyboard helpers that touch submitButton need the longer constructor.
     */
    public MarksAdapter(List dataList,
                        List immutableAttStatusList,
                        Context context, KeyboardView keyboardView,
                        RecyclerView recyclerView) {
        MarksAdapter.dataList = dataList;
        this.context = context;
        this.keyboardView = keyboardView;
        this.recyclerView = recyclerView;
        this.arrayAdapter = new ArrayAdapter(context, R.layout.attendance_status_spinner_tile, immutableAttStatusList);
        this.stuImgMap = new HashMap<>();
    }

    public MarksAdapter(List dataList,
                        List immutableAttStatusList,
                        List attStatusCodes,
                        Context context, KeyboardView keyboardView,
                        RecyclerView recyclerView, Button submitButton, boolean disabled, short idRollFlag) {
        MarksAdapter.dataList = dataList;
        this.attStatusCodes = attStatusCodes;
        this.attStatusList = immutableAttStatusList;
        this.context = context;
        this.keyboardView = keyboardView;
        this.recyclerView = recyclerView;
        this.arrayAdapter = new ArrayAdapter(context, R.layout.attendance_status_spinner_tile, immutableAttStatusList);
        this.stuImgMap = new HashMap<>();
        this.submitButton = submitButton;
        this.disabled = disabled;
        this.idRollFlag = idRollFlag;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.staff_marks_tile, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final HashMap<String, Object> dataRow = dataList.get(i);
        // studentId is read with toString, so a row without it throws; universityRollNo goes
        // through String.valueOf, which gives "null" when it is missing.
        final String stuId = dataRow.get("studentId").toString();
        String universityRollNo = String.valueOf(dataRow.get("universityRollNo"));
        viewHolder.spinner.setAdapter(this.arrayAdapter);
        // A null input type with a raw text type, plus setShowSoftInputOnFocus on API 21 and
        // later, keeps the system keyboard from opening, so entry goes through keyboardView.
        viewHolder.marks.setInputType(InputType.TYPE_NULL);
        viewHolder.marks.setInputType(InputType.TYPE_NULL);
        viewHolder.marks.setRawInputType(InputType.TYPE_CLASS_TEXT);
        if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.marks.setShowSoftInputOnFocus(false);
        }
        viewHolder.marks.setSelection(viewHolder.marks.getText().length());
        viewHolder.marks.setCursorVisible(true);
        hideSoftInput(viewHolder.marks);
        viewHolder.stuName.setText(dataRow.get("studentName").toString());
        String rollNoString;
        // A university roll number of "0" counts as none, so both flags fall back to the student
        // id; for example, id 1023 with roll 55 under flag 3 shows "1023 (55)".
        if (idRollFlag == 2 && !universityRollNo.equalsIgnoreCase("0")) {
            rollNoString = universityRollNo;
        } else {
            if (idRollFlag == 3 && !universityRollNo.equalsIgnoreCase("0"))
                rollNoString = dataRow.get("studentId") + " (" + dataRow.get("universityRollNo") + ")";
            else
                rollNoString = String.valueOf(dataRow.get("studentId"));
        }
        viewHolder.stuRollNo.setText(rollNoString);
        final JSONObject testMarksObject = (JSONObject) dataRow.get("testWiseMarksDataMap");
        // Marks object of the last test in the map
        JSONObject markObject = new JSONObject();
        // If the map is empty, markObject stays the new empty object, which leaves the marks blank
        // and keeps the mode the recycled holder last showed.
        Iterator keyIterator = testMarksObject.keys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            if (testMarksObject != null) {
                try {
                    markObject = testMarksObject.getJSONObject(key);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Cleared first so a recycled holder never shows the previous row's marks when this row
        // has no dataVal.
        viewHolder.marks.setText("");
        if (markObject != null) {
            for (Iterator iter = markObject.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                try {
                    if (key.equals("dataVal")) {
                        viewHolder.marks.setText(String.valueOf(markObject.get(key)));
                    } else if (key.equals("attStat")) {
                        int status = Integer.parseInt(markObject.getString(key));
                        // Codes -100, -101 and -102 all mean marks mode, and the stored code is
                        // rewritten to -101 so the three read as one.
                        if (status == -102 || status == -101 || status == -100) {
                            // IDs come from the position: the visible input gets i * 100 and, in
                            // the checkbox handler, the hidden one gets i * 10000, so row 3 uses
                            // 300 and 30000.
                            viewHolder.marks.setId(i * 100);
                            viewHolder.marks.setVisibility(View.VISIBLE);
                            viewHolder.spinner.setVisibility(View.GONE);
                            markObject.put("attStat", -101);
                            viewHolder.checkBox.setChecked(false);

                        } else {
                            viewHolder.marks.setVisibility(View.GONE);
                            // indexOf compares the boxed int, so attStatusCodes must hold Integer
                            // values to match. An unknown code keeps the spinner's earlier
                            // selection and only sets the position-based id.
                            int position = attStatusCodes.indexOf(status);
                            if (position != -1) {
                                viewHolder.spinner.setSelection(position);
                            } else {
                                viewHolder.spinner.setId(i * 100);
                            }
                            viewHolder.spinner.setVisibility(View.VISIBLE);
                            viewHolder.checkBox.setChecked(true);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Disabled applies to every row: the checkbox is hidden, the input cannot take focus, and
        // the spinner's touch handler returns true so the drop-down never opens.
        if (this.disabled) {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            viewHolder.marks.setFocusable(false);
            viewHolder.marks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Marks already locked for this class-section", Toast.LENGTH_SHORT).show();
                }
            });
            viewHolder.spinner.setFocusable(false);
            viewHolder.spinner.setClickable(false);
            viewHolder.spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Toast.makeText(context, "Marks already locked for this class-section", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        } else {
            // This is the same object held in the row's map, so writes through it change dataList
            // directly.
            final JSONObject testNameMarksObject = markObject;
            viewHolder.marks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText marksEditText = (EditText) v;
                    String editTextData = marksEditText.getText().toString();
                    Iterator iter = testNameMarksObject.keys();
                    // Losing focus only stores the text. It does not call itemDataChanged, so the
                    // row is not rebound.
                    if (!hasFocus) {
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            if (key.equals("dataVal")) {
                                try {
                                    // The value is stored only when the text parses and differs
                                    // numerically, so "5" and "5.0" count as equal. Text that does
                                    // not parse, such as a lone ".", is not stored.
                                    if (!editTextData.equals("") && testNameMarksObject.getDouble(key) != Double.parseDouble(editTextData)) {
                                        testNameMarksObject.put(key, editTextData);
                                    }
                                } catch (JSONException | NumberFormatException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // When this row is the last one on screen it is scrolled to; otherwise the
                        // list scrolls one row further so the next row comes into view.
                        if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).equals(viewHolder.itemView)) {
                            recyclerView.scrollToPosition(viewHolder.getPosition());
                        } else {
                            recyclerView.scrollToPosition(viewHolder.getPosition() + 1);
                        }
                        marksEditText.setSelection(editTextData.length());
                        showCustomKeyboard(v);
                    }
                }
            });

            // Each selection report sets dataVal to "0" and writes the picked code into every
            // other key whose int value differs. Only an actual change calls itemDataChanged. A
            // key whose value is not an int ends the loop through the catch.
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        for (Iterator iter = testNameMarksObject.keys(); iter.hasNext(); ) {
                            String key = (String) iter.next();
                            if (key.equals("dataVal")) {
                                testNameMarksObject.put(key, "0");
                            } else {
                                if (testNameMarksObject.getInt(key) != (int) attStatusCodes.get(position)) {
                                    testNameMarksObject.put(key, (int) attStatusCodes.get(position));
                                    itemDataChanged(testNameMarksObject, i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking switches to marks mode; attStat becomes the string "-101", which
                    // the bind's parseInt reads back as -101.
                    if (!viewHolder.checkBox.isChecked()) {
                        viewHolder.spinner.setVisibility(View.GONE);
                        viewHolder.marks.setVisibility(View.VISIBLE);
                        viewHolder.marks.requestFocus();
                        viewHolder.spinner.setId(i * 10000);
                        viewHolder.marks.setId(i * 100);
                        try {
                            testNameMarksObject.put("attStat", "-101");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showCustomKeyboard(v);
                        itemDataChanged(testNameMarksObject, i);
                        recyclerView.scrollToPosition(viewHolder.getPosition());
                    } else {
                        viewHolder.spinner.setVisibility(View.VISIBLE);
                        viewHolder.marks.setVisibility(View.GONE);
                        viewHolder.marks.clearFocus();
                        viewHolder.marks.setId(i * 10000);
                        viewHolder.spinner.setId(i * 100);
                        try {
                            // The spinner's status is stored, so the rebind keeps status mode. Its
                            // first entry stands for entered marks, so the next one is shown and
                            // stored until a status is picked.
                            int position = Math.max(viewHolder.spinner.getSelectedItemPosition(), 1);
                            viewHolder.spinner.setSelection(position);
                            testNameMarksObject.put("attStat", (int) attStatusCodes.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Opens the spinner's drop-down at once so a status can be picked, and
                        // hides the custom keyboard left over from marks entry.
                        viewHolder.spinner.performClick();
                        if (isCustomKeyboardVisible())
                            hideCustomKeyboard();
                        itemDataChanged(testNameMarksObject, i);
                    }
                }
            });

            // setOnScrollListener replaces the previous listener, so only the row bound last
            // reacts to scrolling.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (recyclerView.getChildAt(recyclerView.getChildCount() - 1) != null) {
                        // Only when this row is the last visible child is its typed text stored,
                        // using the same numeric compare as on focus loss.
                        if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).equals(viewHolder.itemView)) {
                            Iterator iter = testNameMarksObject.keys();
                            String editTextData = viewHolder.marks.getText().toString();
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                if (key.equals("dataVal")) {
                                    try {
                                        if (!editTextData.equals("") && testNameMarksObject.getDouble(key) != Double.parseDouble(editTextData)) {
                                            testNameMarksObject.put(key, editTextData);
                                        }
                                    } catch (JSONException | NumberFormatException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Runs on every scroll event while any child is on screen, whether or not
                        // this row changed; the posted notify rebinds the row, which sets this
                        // listener again.
                        itemDataChanged(testNameMarksObject, i);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // A missing bitmap starts a fetch that is handed the cache and the id; a cached one is
        // shown at once.
        Bitmap bitmap = stuImgMap.get(stuId);
        if (bitmap == null) {
            int height = viewHolder.imageView.getMeasuredHeight();
            new ImageFetcher(context, viewHolder.imageView, height, stuImgMap, stuId)
                    .executeOnExecutor(LSAStaffActionBarBaseClass.threadPoolExecutor, LoginUtils.IMAGE_URL + stuId);
        } else {
            viewHolder.imageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Holds the row's views, found once per inflated tile, so binds skip the lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        EditText marks;
        TextView stuRollNo, stuName;
        View view;
        CheckBox checkBox;
        Spinner spinner;
        RoundedCornerImageView imageView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            stuRollNo = view.findViewById(R.id.tv_rollNo);
            stuName = view.findViewById(R.id.tv_name);
            marks = view.findViewById(R.id.et_marks);
            checkBox = view.findViewById(R.id.chkbox);
            spinner = view.findViewById(R.id.smt_spinner);
            imageView = view.findViewById(R.id.imageView);
        }

        /**
         * Hides or shows the whole row through its root view.
         */
        public void setVisibility(int visibility) {
            this.view.setVisibility(visibility);
        }

    }

    /**
     * Rebuilds the map with every test key, putting the edited marks object under the last key
     * (the test the bind shows) and keeping the other tests' objects. If the old map cannot be
     * parsed, an empty map is stored.
     */
    public void itemDataChanged(JSONObject newSubjectObject, final int position) {
        JSONObject testObject = new JSONObject();
        try {
            // The map is rebuilt from its own string form, so the earlier tests' values become
            // parsed copies inside a new JSONObject.
            JSONObject oldtestObject = new JSONObject(dataList.get(position).get("testWiseMarksDataMap").toString());
            for (Iterator keys = oldtestObject.keys(); keys.hasNext(); ) {
                String test = (String) keys.next();
                // keys.hasNext() is false only at the last key, so the last test gets the new
                // object and earlier tests keep their values; with tests T1 and T2, only T2 is
                // replaced.
                testObject.put(test, keys.hasNext() ? oldtestObject.get(test) : newSubjectObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataList.get(position).put("testWiseMarksDataMap", testObject);
        // Posted because RecyclerView rejects notify calls made while it is laying out or
        // scrolling, and this method runs from scroll and selection callbacks.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Needs the longer constructor, since it shows submitButton again.
     */
    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the system keyboard for v's window first, then shows keyboardView and hides
     * submitButton unless keyboardView already shows. v must be an EditText whenever keyboardView
     * is hidden, because the cast comes after the early return.
     */
    public void showCustomKeyboard(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (isCustomKeyboardVisible())
            return;
        ((EditText) v).setCursorVisible(true);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        submitButton.setVisibility(View.GONE);
    }

    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void hideSoftInput(View editText) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
