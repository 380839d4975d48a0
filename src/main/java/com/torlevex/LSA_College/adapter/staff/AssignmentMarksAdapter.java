/*
 * Binds each row map of the static dataList to a tile with a marks field, a status check box and a
 * status spinner, and writes every edit straight back into that map. Marks are typed on an
 * app-supplied KeyboardView instead of the system keyboard; the adapter shows it, hiding the
 * submit button while it is up, and hides it again. statusList and statusCodes are parallel:
 * spinner position p shows statusList[p] and stores statusCodes[p]. Student pictures are looked up
 * by student id in stuImgMap, and an ImageFetcher is started with that map when the picture is
 * absent.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.AssignmentMarksActivity;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter for entering the marks of one assignment. A row either holds marks, which
 * makes the solution ACCEPTED (status 4), or, with the check box ticked, one of the other
 * statuses picked in the spinner (marks 0). Every edit is written into the row map under
 * "marks" and "status".
 */
public class AssignmentMarksAdapter extends RecyclerView.Adapter<AssignmentMarksAdapter.ViewHolder> {

    private static final int ACCEPTED = 4;

    private Context context;
    private KeyboardView keyboardView;
    private RecyclerView recyclerView;
    private Button submitButton;
    private List<Integer> statusCodes;
    private ArrayAdapter<String> arrayAdapter;
    private HashMap<String, Bitmap> stuImgMap;
    /**
     * Static, so each new adapter replaces the list that every instance reads.
     */
    public static List<HashMap<String, Object>> dataList;

    /**
     * maxMarks is not used here: the activity checks the marks against it on submit.
     */
    public AssignmentMarksAdapter(ArrayList<HashMap<String, Object>> dataList,
                                  ArrayList<String> statusList,
                                  ArrayList<Integer> statusCodes,
                                  AssignmentMarksActivity activity, KeyboardView keyboardView,
                                  RecyclerView recyclerView, Button submitButton, double maxMarks) {
        AssignmentMarksAdapter.dataList = dataList;
        this.statusCodes = statusCodes;
        this.context = activity;
        this.keyboardView = keyboardView;
        this.recyclerView = recyclerView;
        this.submitButton = submitButton;
        // One ArrayAdapter is shared by the spinners of all rows.
        this.arrayAdapter = new ArrayAdapter<>(activity, R.layout.attendance_status_spinner_tile, statusList);
        this.stuImgMap = new HashMap<>();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.staff_marks_tile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.staff_marks_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final HashMap<String, Object> dataRow = dataList.get(i);
        final String stuId = String.valueOf(dataRow.get("studentId"));
        // Cleared first so that setText below does not make the TextWatcher write into the map
        // this recycled holder showed before. It is set to the new row only once the views reflect
        // it.
        viewHolder.row = null;
        viewHolder.stuName.setText(String.valueOf(dataRow.get("studentName")));
        viewHolder.stuRollNo.setText(stuId);
        viewHolder.spinner.setAdapter(arrayAdapter);
        // The custom KeyboardView supplies the keys, so the system keyboard stays down.
        viewHolder.marks.setInputType(InputType.TYPE_NULL);
        viewHolder.marks.setRawInputType(InputType.TYPE_CLASS_TEXT);
        if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.marks.setShowSoftInputOnFocus(false);
        }
        viewHolder.marks.setCursorVisible(true);
        Object marks = dataRow.get("marks");
        // A row without marks shows an empty field.
        viewHolder.marks.setText(marks == null ? "" : String.valueOf(marks));
        // The keypad's PREV and NEXT keys step the view id by 100 to reach the neighbouring row.
        viewHolder.marks.setId(i * 100);

        int status = MobileUtils.toInt(dataRow.get("status"));
        if (status == ACCEPTED) {
            setMarksMode(viewHolder, true);
        } else {
            setMarksMode(viewHolder, false);
            // A status missing from statusCodes gives -1 and leaves the spinner's current
            // selection, which on a recycled holder can still be the previous row's.
            int position = statusCodes.indexOf(status);
            if (position != -1)
                viewHolder.spinner.setSelection(position);
        }
        viewHolder.row = dataRow;

        viewHolder.marks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the next row laid out so that the NEXT key can find it.
                    int position = viewHolder.getAdapterPosition();
                    // The last row, or a holder no longer in the adapter (NO_POSITION), scrolls
                    // nowhere. With 10 rows, focusing row 9 skips the scroll.
                    if (position != RecyclerView.NO_POSITION && position + 1 < getItemCount())
                        recyclerView.scrollToPosition(position + 1);
                    ((EditText) v).setSelection(((EditText) v).getText().length());
                    showCustomKeyboard(v);
                }
            }
        });

        viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Writes only when a row is bound, the row is in status mode, and the chosen code
                // differs from the stored one. equals compares against an Integer, so a stored
                // status of another type, such as a String, counts as different and is replaced.
                if (viewHolder.row != null && viewHolder.checkBox.isChecked()
                        && !statusCodes.get(position).equals(viewHolder.row.get("status"))) {
                    viewHolder.row.put("status", statusCodes.get(position));
                    // Marks are stored as the string "0", the same form marksValue returns.
                    viewHolder.row.put("marks", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so unchecked means the user switched to
                // marks. The current text passes through marksValue, so an empty field stores "0".
                if (!viewHolder.checkBox.isChecked()) {
                    dataRow.put("status", ACCEPTED);
                    dataRow.put("marks", marksValue(viewHolder.marks.getText().toString()));
                    setMarksMode(viewHolder, true);
                    viewHolder.marks.requestFocus();
                    showCustomKeyboard(viewHolder.marks);
                } else {
                    // Focus is cleared before the field is hidden and made unfocusable. The
                    // spinner is then opened so a status can be picked at once.
                    viewHolder.marks.clearFocus();
                    setMarksMode(viewHolder, false);
                    // getSelectedItemPosition is -1 when statusList is empty, and get(-1) then
                    // throws.
                    dataRow.put("status", statusCodes.get(viewHolder.spinner.getSelectedItemPosition()));
                    dataRow.put("marks", "0");
                    if (isCustomKeyboardVisible())
                        hideCustomKeyboard();
                    viewHolder.spinner.performClick();
                }
            }
        });

        Bitmap bitmap = stuImgMap.get(stuId);
        if (bitmap == null) {
            // getMeasuredHeight is 0 before the view's first measure pass, so a freshly created
            // holder passes 0.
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
     * Shows the marks field (ACCEPTED) or the status spinner. The hidden field is made
     * unfocusable so that the keypad's PREV and NEXT keys skip it.
     */
    private void setMarksMode(ViewHolder viewHolder, boolean marksMode) {
        // A ticked box means status mode. setChecked does not fire the click listener, so binding
        // does not rewrite the row.
        viewHolder.checkBox.setChecked(!marksMode);
        viewHolder.marks.setVisibility(marksMode ? View.VISIBLE : View.GONE);
        viewHolder.marks.setFocusable(marksMode);
        viewHolder.marks.setFocusableInTouchMode(marksMode);
        viewHolder.spinner.setVisibility(marksMode ? View.GONE : View.VISIBLE);
    }

    /**
     * The typed text, or "0" when it is not a number (empty, or a lone dot).
     */
    private static String marksValue(String text) {
        // Any text Double.parseDouble accepts is stored unchanged; other text becomes "0".
        try {
            Double.parseDouble(text);
            return text;
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        EditText marks;
        TextView stuRollNo, stuName;
        CheckBox checkBox;
        Spinner spinner;
        RoundedCornerImageView imageView;
        /**
         * The map this holder is bound to, or null while binding; the TextWatcher writes only
         * through it.
         */
        HashMap<String, Object> row;

        public ViewHolder(View view) {
            super(view);
            stuRollNo = view.findViewById(R.id.tv_rollNo);
            stuName = view.findViewById(R.id.tv_name);
            marks = view.findViewById(R.id.et_marks);
            checkBox = view.findViewById(R.id.chkbox);
            spinner = view.findViewById(R.id.smt_spinner);
            imageView = view.findViewById(R.id.imageView);
            // Marks typed on the keypad are written into the bound row at once.
            marks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only marks mode writes here. In status mode the marks stay at "0".
                    if (row != null && !checkBox.isChecked())
                        row.put("marks", marksValue(s.toString()));
                }
            });
        }
    }

    public void hideCustomKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        submitButton.setVisibility(View.VISIBLE);
    }

    public void showCustomKeyboard(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system keyboard is dismissed on every call, even when the custom one is already up.
        // The early return keeps the visibility changes from repeating.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (isCustomKeyboardVisible())
            return;
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        submitButton.setVisibility(View.GONE);
    }

    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
