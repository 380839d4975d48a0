/*
 * A transparent vertical container that can hold a notification text view above a date text view.
 * Each view is created only when its constructor flag asks for it, and its getter returns null
 * otherwise. With resizeToSquare, the height is measured from the width spec, so the view becomes
 * square when the parent allows it.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyLinearLayout extends LinearLayout
{
    private TextView notificationTV, dateTV;
    private TextView monthTV;
    boolean resizeToSquare = true;
    public MyLinearLayout(Context context, boolean showDate, boolean showNotification, boolean resizeToSquare)
    {
        super(context);
        this.resizeToSquare = resizeToSquare;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if(showNotification)
        {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            notificationTV = new TextView(context);
            notificationTV.setLayoutParams(lp);
            notificationTV.setPadding(2,4,4,4);
            addView(notificationTV);
        }
        if(showDate)
        {
            // The date view takes all the height left below the notification view.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dateTV = new TextView(context);
            dateTV.setLayoutParams(lp);
            dateTV.setPadding(4,2,2,4);
            addView(dateTV);
        }
    }
    public TextView getNotificationTV() {
        return notificationTV;
    }

    /**
     * Returns null when showDate was false.
     */
    public TextView getDateTV() {
        return dateTV;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(resizeToSquare)
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
