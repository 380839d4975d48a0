/*
 * Staff screen that shows a weekly lecture grid fetched from the server and lets the user slide in
 * a panel to post a dated event. onCreate builds a seven-column day header, starts the background
 * fetch, and wires the add, cancel, date and submit buttons. The fetch result feeds
 * TimeTableAdapter, where each list row is its own seven-column GridView whose first cell labels
 * the lecture and whose other cells each show one slot. Submitting sends the heading, detail and
 * label date through addEvent, then animateTimeTable slides the grid back and clears the form.
 * isAddEventOpen tracks which panel is in front, so the back key can close the form first.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.TimeTableBoundaryComponent;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The grid panel timeTable and the form panel event are swapped by opposite vertical translations
 * of one grid height.
 */
public class TimeTable extends LSAStaffActionBarBaseClass
{
    /**
     * Inflated separately from the content view in onCreate; the date popup changes its alpha.
     */
    LinearLayout timeTableLayout;
    /**
     * Static, so the flag is shared by every instance of this activity; it is set when the form
     * slides in, cleared by animateTimeTable and read by onBackPressed.
     */
    private static boolean isAddEventOpen=false;
    private TextView txt_date;
    private EditText txt_heading,txt_detail;
    private LinearLayout timeTable;
    private ListView listView;
    /**
     * Add-event form panel; it is also the view the date popup is centred on.
     */
    private View event;
    Context context;

    public void onCreate(Bundle savedInstanceState)
    {
        context=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_timetable);
        timeTableLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.staff_timetable, null);
        GridView weeKDaysHeader=(GridView)findViewById(R.id.gv_weekHeader);
        listView=(ListView)findViewById(R.id.lv_timeTable);
        Button add=(Button)findViewById(R.id.btn_add_event);
        Button newCancel=(Button)findViewById(R.id.select_cancel);



        LinearLayout ll = new LinearLayout(TimeTable.this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(TimeTable.this,null,android.R.attr.progressBarStyleLargeInverse);
        progressBar.setIndeterminate(true);
        ll.addView(progressBar);

      
        // Header data is seven single-entry maps, each keyed by its own index as a string, e.g.
        // index 3 maps "3" to WED; index 0 stays blank above the lecture-label column, so the
        // header holds six weekdays.
        ArrayList<Map<String,String>> headerList=new ArrayList<Map<String,String>>();
        String dayName="";
        for (int index = 0; index < 7; index++)
        {
            Map<String,String> dayMap=new HashMap<String,String>();
            switch (index)
            {
                case 0:dayName="";
                    break;
                case 1: dayName="MON";
                    break;
                case 2: dayName="TUE";
                    break;
                case 3: dayName="WED";
                    break;
                case 4: dayName="THU";
                    break;
                case 5: dayName="FRI";
                    break;
                case 6: dayName="SAT";
                    break;
                default:dayName="";
                    break;
            }
            dayMap.put(""+index,dayName);
            headerList.add(dayMap);
        }
       

        // Resource 0 and null from/to arrays are passed because getView builds each cell itself
        // instead of binding fields.
        WeekHeaderAdapter weekHeaderAdapter=new WeekHeaderAdapter(TimeTable.this, headerList, 0, null, null);
        weeKDaysHeader.setAdapter(weekHeaderAdapter);

        // The fetch runs asynchronously, so the list stays empty until onPostExecute sets its
        // adapter.
        populateTimeTable();

        txt_date=(TextView)findViewById(R.id.txt_date);
        txt_heading=(EditText)findViewById(R.id.txt_heading);
        txt_detail=(EditText)findViewById(R.id.txt_detail);
        txt_detail.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if(event.getAction()==KeyEvent.ACTION_DOWN)
                {
                    Toast.makeText(getApplicationContext(), ""+keyCode, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        txt_detail.setOnClickListener(

                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Rect r = new Rect();
                        View contentView = TimeTable.this.getWindow ().getDecorView ();

                        contentView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = r.height();

                        TimeTable.this.getCurrentFocus().getFocusedRect(r);
                        TimeTable.this.getCurrentFocus().getRootView().getWindowVisibleDisplayFrame(r);
                    }
                });

        event=(View)findViewById(R.id.st_addEvent);
        timeTable=(LinearLayout)findViewById(R.id.timeTable);

        add.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                animateEvent();
                // The flag is set right after the animation starts, so it is already true while
                // the slide is still running.
                isAddEventOpen=true;
            }
        });

        newCancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                animateTimeTable();
            }
        });



        Calendar date=Calendar.getInstance();
        // Calendar months are zero-based, hence the +1; this default label is not zero-padded,
        // while a picked date uses dd-MM-yyyy.
        txt_date.setText(""+date.get(Calendar.DAY_OF_MONTH)+"-"+(date.get(Calendar.MONTH)+1)+"-"+date.get(Calendar.YEAR));
        txt_date.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                timeTableLayout.setAlpha((float)0.6);
                txt_date.setPadding(15,0,0,0);
                LinearLayout ll=(LinearLayout)getLayoutInflater().inflate(R.layout.staff_date_picker, null);
                final DatePicker datePicker=(DatePicker)ll.findViewById(R.id.datePicker);
                Button setDate=(Button)ll.findViewById(R.id.set);
                // A new popup and picker are built on every tap of the date label and released by
                // dismiss.
                final PopupWindow popup = new PopupWindow(ll,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setFocusable(true);
                popup.showAtLocation(event,Gravity.CENTER,0,0);
                popup.showAsDropDown(v,0,0);
                final SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
                setDate.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // DatePicker months are zero-based like GregorianCalendar's, so they pass
                        // through unchanged; the picked day is taken at its midnight.
                        Calendar timeTableDate=new GregorianCalendar(
                                datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                        Date timeTableDateToDate=new Date(timeTableDate.getTimeInMillis());
                        Date currentDate=new Date();
                        // A picked moment earlier than now leaves the label as it was, so only
                        // later days replace it; the popup closes either way.
                        if(timeTableDate.getTimeInMillis()>=currentDate.getTime())
                            txt_date.setText(sdf.format(timeTableDateToDate));
                        popup.dismiss();
                        timeTableLayout.setAlpha((float)0.1);
                    }
                });
            }
        });


        Button submit=(Button)findViewById(R.id.select_submit);
        submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int subLen=txt_heading.getText().length();
                int detailLen=txt_detail.getText().length();
                // Trace: heading "Exam" with an empty detail gives lengths 4 and 0, so only the
                // Fill Detail toast appears; with both filled, the event is sent and the form
                // slides away before the server replies.
                if (subLen>0&&detailLen>0)
                {
                    // The date comes from the label text, either the d-M-yyyy default or a
                    // dd-MM-yyyy pick.
                    addEvent(txt_heading.getText().toString(), txt_detail.getText().toString(), String.valueOf(txt_date.getText()));
                    animateTimeTable();
                }
                else
                    if(subLen==0&&detailLen==0)
                        Toast.makeText(getApplicationContext(),"Fill a Subject and its Detail",Toast.LENGTH_SHORT).show();
                    else
                    {
                        if(detailLen==0)
                            Toast.makeText(getApplicationContext(),"Fill Detail",Toast.LENGTH_SHORT).show();
                        if(subLen==0)
                            Toast.makeText(getApplicationContext(),"Fill Subject",Toast.LENGTH_SHORT).show();
                    }
            }
        });

    }

    // close the add-event panel first if it is open
    public void onBackPressed()
    {
        if (isAddEventOpen)
            animateTimeTable();

        else
            super.onBackPressed();
    }

    /**
     * Fetches the weekly table on a background thread through LSAsyncTask and binds it to listView
     * on completion; only doInBackground and onPostExecute do work.
     */
    private void populateTimeTable()
    {
        LSAsyncTask<Object, Object, Object> timeTablePopulator=new LSAsyncTask<Object, Object,Object>(TimeTable.this, new DoAsASyncTask()
        {
            @Override
            public void onPreExecute()
            {
            }

            @Override
            public Object doInBackground(Object... params)
            {
                ArrayList<BasicNameValuePair> postParams=new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("moduleId", "timeTableModule"));
                postParams.add(new BasicNameValuePair("operationId","FETCH_WEEKLY_TIMETABLE"));
                return ServerMethods.fetch_weekly_time_table(postParams);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result)
            {
                // A String result means the call did not yield the table; any other result is cast
                // to a list of TreeMaps, one per lecture row, each keyed by its one-based row
                // number.
                if(!(result instanceof String))
                {
                    ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> returnObject = (ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>>) result;
                    listView.setAdapter(new TimeTableAdapter(getApplicationContext(), returnObject, 0, null, null));
                }
                else
                {
                    // Closes the form if it is open, otherwise leaves the screen, and then reports
                    // the missing licence.
                    onBackPressed();
                    Toast.makeText(getApplicationContext(),"You are not having licence for this module ",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(Object... values)
            {
            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }
        });
        timeTablePopulator.execute();
    }

    

    /**
     * Posts one event in the background; execute passes subject, details and date, which
     * doInBackground reads as params 0, 1 and 2, so the argument order must match those indexes.
     */
    private void addEvent(String subject,String details,String date)
    {
      LSAsyncTask<String, Object, Object> addEvent=new LSAsyncTask<String, Object, Object>(this,new DoAsASyncTask()
        {

            @Override
            public void onPreExecute()
            {
            }

            @Override
            public Object doInBackground(Object... params)
            {
                ArrayList<BasicNameValuePair> postParams=new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("heading", String.valueOf(params[0])));
                postParams.add(new BasicNameValuePair("details", String.valueOf(params[1])));
                postParams.add(new BasicNameValuePair("date", String.valueOf(params[2])));
                // The module and operation pair selects the server action and differs from the
                // module used by the timetable fetch.
                postParams.add(new BasicNameValuePair("moduleId", "calenderModule"));
                postParams.add(new BasicNameValuePair("operationId","ADD_EVENT"));
                return ServerMethods.saveAtAcademiaServerJSON(postParams); 
            }

            @Override
            public void onPostExecute(Object result)
            {
                try
                {
                    // A String result means the save failed; otherwise the server's JSON message
                    // is shown.
                    if (result instanceof String)
                    {
                        Toast.makeText(getApplicationContext(), "Try Again......",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        JSONObject jsonObject = (JSONObject) result;
                        // getString throws if the message key is absent, which reaches the catch
                        // below and shows the retry toast.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    
                    
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Try Again......",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(Object... values)
            {
            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }
        });
      addEvent.execute(subject,details,date);
    }

    // animate at addEvent Click
    private void animateEvent()
    {
        // Gives the form panel the grid's current size so it covers the same area once moved.
        LayoutParams parameters=new LayoutParams(timeTable.getWidth(), timeTable.getHeight());
        event.setLayoutParams(parameters);
        // The grid slides down by its own height over 300 ms while the form rises by the same
        // distance over 600 ms; e.g. a 900-pixel grid ends at +900 and the form at -900.
        ObjectAnimator anim=ObjectAnimator.ofFloat(timeTable,"translationY",0f,timeTable.getHeight());
        ObjectAnimator anim1=ObjectAnimator.ofFloat(event,"translationY",0f,-timeTable.getHeight());
        AnimatorSet aset=new AnimatorSet();
        anim.setDuration(300);
        anim1.setDuration(600);
        aset.playTogether(anim,anim1);
        aset.start();
    }

    // animate back from the add-event panel to the time table
    private void animateTimeTable()
    {
        // Clears the form first, so the next open starts empty whether the form was closed by
        // cancel, submit or back.
        txt_detail.setText("");
        txt_heading.setText("");
        LayoutParams parameters=new LayoutParams(event.getWidth(), event.getHeight());
        timeTable.setLayoutParams(parameters);
        // Reverse of animateEvent: both views return from their displaced offsets to translation
        // 0.
        ObjectAnimator anim=ObjectAnimator.ofFloat(event,"translationY",-timeTable.getHeight(),0);
        ObjectAnimator anim1=ObjectAnimator.ofFloat(timeTable,"translationY",+timeTable.getHeight(),0f);
        AnimatorSet aset=new AnimatorSet();
        anim.setDuration(300);
        anim1.setDuration(600);
        aset.playTogether(anim1,anim);
        aset.start();
        isAddEventOpen=false;
    }

    /**
     * Header cells: position 0 keeps 0 in the fourth padding entry while the others get 1, and
     * each cell's text is read from the map key equal to its position.
     */
    private class WeekHeaderAdapter  extends SimpleAdapter
    {
        Context context;
        ArrayList<HashMap<String, String>> weekDaysHeader;
        public WeekHeaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
            this.context=context;
            weekDaysHeader=(ArrayList<HashMap<String, String>>) data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Cells are built and labelled only when no recycled view is offered; a recycled view
            // is returned unchanged.
            if(convertView==null)
            {
                int[] padding={0, 0, 0, 1};
                if (position == 0)
                    padding[3] = 0;
                TimeTableBoundaryComponent component=null;
                component=new TimeTableBoundaryComponent(context, padding,null,12,LayoutParams.MATCH_PARENT);
                convertView=component;
                component.setText(weekDaysHeader.get(position).get(""+position));
                component.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
            }
            return convertView;
        }
    }

    /**
     * Outer list adapter with one row per lecture slot, each row rendered as a nested GridView.
     */
    private class TimeTableAdapter extends SimpleAdapter
    {
        ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>> weekDaysHeader;
        Context context;

        public TimeTableAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from, to);
            this.context=context;
            weekDaysHeader=(ArrayList<TreeMap<String, ArrayList<HashMap<String, String>>>>)data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
          
            // A fresh grid is built on every call and convertView is replaced; its seven columns
            // hold the label cell plus six day cells.
            GridView grid=new GridView(context);
            grid.setNumColumns(7);
            // Row i reads its slot list under key i+1, e.g. row 0 under "1"; the final row is
            // flagged so its cells get the closing border.
            WeekTimeTableData weekTimeTableData=new WeekTimeTableData(context, weekDaysHeader.get(position).get(""+(position+1)), 0, null, null,position,position==weekDaysHeader.size()-1);
            grid.setAdapter(weekTimeTableData);
            convertView=grid;
            return convertView;
        }

        /**
         * Cell adapter for one lecture row; the position field holds the row index and is shadowed
         * by the cell position inside getView.
         */
        private class WeekTimeTableData extends SimpleAdapter
        {
            boolean isLastRow=false;
            Context context;
            ArrayList<HashMap<String,String>> weekDaysHeader;
            int position;
            public WeekTimeTableData(Context context,List<? extends Map<String, ?>> data,int resource,String[] from,int[] to,int position,boolean lastRow)
            {
                super(context, data, resource, from, to);
                this.context=context;
                weekDaysHeader=(ArrayList<HashMap<String, String>>) data;
                isLastRow=lastRow;
                this.position=position;
            }
            @Override
            public int getCount()
            {
                // One extra cell for the lecture label in column 0.
                return super.getCount()+1;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if(convertView==null)
                {
                    int[] padding={0, 0, 1, 0};
                    // On the last row, every cell except the label gets 1 in the fourth padding
                    // entry.
                    if(isLastRow&&position!=0)padding[3]=1;
                    TimeTableBoundaryComponent component=new TimeTableBoundaryComponent(context, padding,null, 10, 30);
                    convertView=component;
                    if(position==0)
                    {
                        component.setTextColor(context.getResources().getColor(R.color.new_textColor));
                        // Uses the row index field, not the cell position, so row 0 shows Lec.1.
                        component.setText("Lec."+(this.position+1));
                    }
                    else
                    {
                        // Cell n shows slot n-1 because cell 0 holds the label.
                        String classSxn=weekDaysHeader.get(position-1).get("classSxn");
                        String roomNo=weekDaysHeader.get(position-1).get("roomNo");
                        String subject=weekDaysHeader.get(position-1).get("subject");
                        // A cell with any non-empty field gets the panel background and three
                        // lines of text; e.g. classSxn A, roomNo 12 and subject Maths show on
                        // separate lines. Cells with all fields empty get no text set here.
                        if((classSxn!=null&&!classSxn.isEmpty())||(roomNo!=null&&!roomNo.isEmpty())||(subject!=null&&!subject.isEmpty()))
                        {
                            component.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_calendar_panel));
                            component.setText(classSxn+"\n"+roomNo+"\n"+subject);
                        }
                    }
                    final TimeTableBoundaryComponent tableBoundary=component;
                    component.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Only cells with text, including the lecture label, show a toast of
                            // their contents when tapped.
                            if(!tableBoundary.getText().equals(""))
                            Toast.makeText(context, tableBoundary.getText(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return convertView;
            }
        }
    }

}
