/*
 * Pages through one StaffClassFragment per entry of ServerMethods.classesLabels. Every fragment
 * shares one listener whose changeClass moves the pager. FragmentPagerAdapter can return fragments
 * the FragmentManager already holds, for example after the activity is recreated; those are not
 * the instances built in setViewPager. For that reason, the adapter sets the listener again on
 * every item it instantiates, reading it from the classNameListener field.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.call_back_interfaces.StaffClassFragmentListener;
import com.torlevex.LSA_College.fragments.staff.StaffClassFragment;
import com.torlevex.LSA_College.server.staff.ServerMethods;

import java.util.ArrayList;

/**
 * Hosts one StaffClassFragment per entry in ServerMethods.classesLabels and opens on the page
 * given by the 0-based "cls_id" extra. A fragment can switch pages through the class listener.
 */
public class ClassActivity extends LSAStaffActionBarBaseClass {

    /**
     * Defaults to 0, the first page. ViewPager.setCurrentItem clamps a position past the end to
     * the last page.
     */
    int classId;
    /**
     * Kept in a field so the adapter's instantiateItem can still reach the listener after
     * setViewPager returns.
     */
    private StaffClassFragmentListener classNameListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        classId = getIntent().getIntExtra("cls_id", 0);
        setViewPager(findViewById(R.id.classActivity_vp));
    }

    private void setViewPager(final ViewPager viewPager) {
        StaffClassFragmentListener listener = new StaffClassFragmentListener() {
            @Override
            public void changeClass(int position) {
                viewPager.setCurrentItem(position);
            }
        };
        classNameListener = listener;
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The fragment's "index" argument is 1-based.
        for (int p = 0; p < ServerMethods.classesLabels.length; p++) {
            StaffClassFragment fragment = new StaffClassFragment();
            Bundle bundle = new Bundle();
            // Pager position p gets index p + 1; for example, page 0 gets index 1.
            bundle.putInt("index", p + 1);
            fragment.setArguments(bundle);
            fragment.setClassNameClickListener(listener);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new ClassPagerAdapter(getSupportFragmentManager(), fragments));
        // Called after setAdapter, so the pager has pages to move to.
        viewPager.setCurrentItem(classId);
    }

    /**
     * This is an inner (non-static) class so that instantiateItem can read the activity's
     * classNameListener.
     */
    private class ClassPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public ClassPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored by tag rather than the one from the list, so
            // the listener is set on whatever comes back.
            Object item = super.instantiateItem(container, position);
            if (item instanceof StaffClassFragment) {
                ((StaffClassFragment) item).setClassNameClickListener(classNameListener);
            }
            return item;
        }

        @Override
        public int getCount() {
            // The page count is fixed when the labels are read in setViewPager.
            return fragments.size();
        }
    }
}
