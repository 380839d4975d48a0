/*
 * Shows the fixed student list layout after the staff base class's creation steps have run.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;

import com.torlevex.LSA_College.R;

public class StudentList extends LSAStaffActionBarBaseClass {
     public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_student_list);
     }
}
