/*
 * A ScrollView that can be locked and that reports scroll changes. When isScrollable is false, it
 * intercepts no touches and rejects the ACTION_DOWN that starts a gesture, so a locked view does
 * not begin to scroll. Each scroll change is passed on to an optional ScrollViewListener.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.torlevex.LSA_College.components.call_back_interfaces.ScrollViewListener;

public class CustomScrollView extends ScrollView
{
    ScrollViewListener scrollViewListener;
    boolean isScrollable = true;
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
    public boolean isScrollable() {
        return isScrollable;
    }
    public ScrollViewListener getScrollViewListener() {
        return scrollViewListener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override        public boolean onTouchEvent(MotionEvent ev)        {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is gated. A gesture that began while scrolling was allowed keeps
            // going to the ScrollView, even if the view is locked during it.
            return isScrollable && super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * While the view is locked, it never takes events away from its children.
     */
    @Override        public boolean onInterceptTouchEvent(MotionEvent ev)        { return isScrollable && super.onInterceptTouchEvent(ev); }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scroll changes are simply not reported.
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
