/*
 * Hosts one StudentClassFragment per entry of ServerMethods.CourseView in a ViewPager. Each
 * fragment gets its index and the classId from the intent. Fragments switch the visible page
 * through a shared StudentClassFragmentListener that calls setCurrentItem. The adapter hands that
 * listener to every fragment it instantiates, so instances created by the FragmentManager rather
 * than taken from the list still receive it.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.call_back_interfaces.StudentClassFragmentListener;
import com.torlevex.LSA_College.fragments.student.StudentClassFragment;
import com.torlevex.LSA_College.server.student.ServerMethods;

import java.util.ArrayList;

public class StudentActivity extends ActionBarBaseClass {

    /**
     * Static, so it is shared by all instances, and set back to true on every create.
     */
    public static boolean flagForFirstLoad = true;
    int classId;
    int old;
    private StudentClassFragmentListener classNameListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flagForFirstLoad = true;
        setContentView(R.layout.class_activity_student);
        // The "cls_id" extra must be present and its text must parse as an int, or creation
        // throws.
        classId = Integer.parseInt(getIntent().getExtras().get("cls_id").toString());
        setViewPager((ViewPager) findViewById(R.id.vp));
    }

    private void setViewPager(final ViewPager viewPager) {
        old = classId;
        StudentClassFragmentListener listener = new StudentClassFragmentListener() {
            @Override
            public void changeClass(int classPositon) {
                // Moves the pager to the page index the fragment passes in.
                viewPager.setCurrentItem(classPositon);
            }
        };
        // Kept in a field so instantiateItem can attach the same listener to every fragment it
        // returns.
        classNameListener = listener;
        ArrayList<Fragment> fragments = new ArrayList<>();
        // One page per CourseView entry at this moment; an empty list gives a pager with no pages.
        for (int p = 0; p < ServerMethods.CourseView.size(); p++) {
            Fragment fragment = new StudentClassFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("index", p);
            bundle.putSerializable("classId", classId);
            fragment.setArguments(bundle);
            ((StudentClassFragment) fragment).setClassNameClickListener(listener);
            fragments.add(fragment);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Every page is created at once, so the page of classId can select itself however far it is.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new ClassPagerAdapter(getSupportFragmentManager(), fragments));
    }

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

        /**
         * The base class may return a fragment the FragmentManager already holds, such as one
         * restored after recreation, instead of the list entry. Setting the listener here makes
         * every returned page able to change the class.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof StudentClassFragment) {
                ((StudentClassFragment) item).setClassNameClickListener(classNameListener);
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
