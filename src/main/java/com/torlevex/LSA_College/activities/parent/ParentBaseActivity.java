package com.torlevex.LSA_College.activities.parent;

import androidx.fragment.app.FragmentActivity;

import com.torlevex.LSA_College.components.CustomLoader;

/**
 * Base of the staff and student screens: holds the action bar's loader, which LSAsyncTask shows
 * while a task of this screen runs.
 */
public class ParentBaseActivity extends FragmentActivity {

    /**
     * Public so that LSAsyncTask can reach it from outside the screen.
     */
    public CustomLoader customLoader;

}
