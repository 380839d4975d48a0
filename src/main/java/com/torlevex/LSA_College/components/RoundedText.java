/*
 * Draws a filled rounded rectangle behind the text of an EditText and then lets the EditText draw
 * its own content on top. The fill colour is the lsa_greenishBlue resource, or black when
 * blackColor is set. Any of the four corners can be drawn square instead of rounded. All flags are
 * read on every onDraw, so setters only change the look on the next redraw.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torlevex.LSA_College.R;

public class RoundedText extends EditText {
	 public RoundedText(Context context, AttributeSet attrs, int defStyle){
	        super(context, attrs, defStyle);
	    }
	 public RoundedText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	 public RoundedText(Context context) {
	        super(context);
	    }
	 
	 /**
	  * When true, the fill uses R.color.black instead of the default colour; set through
	  * setRoundedTextPaintColor.
	  */
	 boolean blackColor;
	 /**
	  * Corner flags: a true flag paints that quarter of the view as a plain rectangle, covering
	  * the rounded arc; the four are set together by setCorner.
	  */
	 boolean  topLeft;
	 boolean topRight;
	 boolean bottomLeft;
	 boolean bottomRight;
	 boolean isUnClicked;
	 
	 @Override
	    protected void onDraw(Canvas canvas){
	        int width = this.getWidth();
	        int height = this.getHeight();

	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(getResources().getColor(R.color.lsa_greenishBlue));
	        if(blackColor){
	        	paint.setColor(getResources().getColor(R.color.black));
	        }
	        // Fill spans the whole view with a 10 px corner radius on both axes; for a 200x60 view
	        // each corner quarter is 100x30, which fully covers the 10 px arc.
	        RectF rectF = new RectF(0, 0, width, height);
	        canvas.drawRoundRect(rectF, 10, 10, paint);       
	        // Square off the selected corners
	        if(topLeft)
		    	   canvas.drawRect(0, 0, width/2, height/2, paint);
		       if(topRight)
		    	   canvas.drawRect(width/2, 0, width, height/2, paint);
		       if(bottomLeft)
		    	   canvas.drawRect(0, height/2, width/2, height, paint);
		       if(bottomRight)
		    	   canvas.drawRect(width/2,height/2, width, height, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        // Called last so the text and cursor land on top of the fill; drawing the fill after
	        // this would hide them.
	        super.onDraw(canvas);
	    
	    }
	 
	 	/**
	 	 * Only stores the flags; nothing here triggers a redraw.
	 	 */
	 	public void setCorner(boolean topLeft,boolean topRight,boolean bottomLeft,boolean bottomRight){
	    	this.topLeft = topLeft;
	    	this.topRight = topRight;
	    	this.bottomLeft = bottomLeft;
	    	this.bottomRight = bottomRight;
	    }
	 
	 public void setPaintColor(boolean isUnClicked) {
		 this.isUnClicked = isUnClicked;
	 }
	 
	 public void setRoundedTextPaintColor(boolean blackColor) {
		 this.blackColor = blackColor;
	 }
}
