/*
 * Hosts a SliderThread that renders on a transparent surface, and turns touch gestures into
 * movement commands for it. The thread and its command objects (Start, Stop, Left, Right and the
 * two Freely variants) are built in surfaceCreated, so every forwarding setter and movement method
 * needs the surface to exist first. Gestures reach GestureDetector through the touch listener. The
 * gesture callbacks pick a command, set distance and speed on the thread, then hand the command
 * over through setSliderMethods.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class Slider extends SurfaceView implements SurfaceHolder.Callback,
													GestureDetector.OnGestureListener {
	
	private int width,height;
	private SliderThread sliderThread;
	private SliderThread.Left left;
	private SliderThread.LeftFreely leftFreely;
	private SliderThread.Right right;
	private SliderThread.RightFreely rightFreely;
	private SliderThread.Start start;
	private SliderThread.Stop stop;
	/**
	 * Multiplies the horizontal gesture span into a slide distance; with the default 0.05 a 200 px
	 * drag gives 10.
	 */
	private Float sensitivity = 0.05f; 
	private SurfaceHolder sh; 
	private GestureDetector gestureDetector;
	private float to;
	
	public Slider(Context context, float to) {
		super(context);
		sh = getHolder();
		// A transparent pixel format plus z-order on top lets the slider draw over the window
		// while the background shows through.
		sh.setFormat(PixelFormat.TRANSPARENT);
		this.setZOrderOnTop(true);
		
		sh.addCallback(this);
		gestureDetector = new GestureDetector(context, this);
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				 
				// Every touch goes to the detector; onDown returning true keeps the detector
				// receiving the rest of the gesture.
				return gestureDetector.onTouchEvent(event);
			}
		});
		this.to = to;
	}
	
	public void setSensitivity(Float sensitivity){
		this.sensitivity = sensitivity;
	}
	
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);      
	}
	
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
		// The canvas is locked once only to read the surface size that the thread needs.
		Canvas canvas = holder.lockCanvas();
		width = canvas.getWidth() ;
		height = canvas.getHeight();
		sh.unlockCanvasAndPost(canvas);		
		sliderThread = new SliderThread(sh,width,height,0,to,0.5f,"Days");
		// Each command is an inner instance bound to this sliderThread, so a recreated surface
		// gets fresh commands for its new thread.
		left = sliderThread.new Left();
		right = sliderThread.new Right();
		rightFreely = sliderThread.new RightFreely();
		leftFreely = sliderThread.new LeftFreely();
		stop = sliderThread.new Stop();
		start = sliderThread.new Start();
		sliderThread.setSliderMethods( start);
		
		// The thread begins with the Start command set just above.
		new Thread(sliderThread).start();
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		sliderThread.setRunning(false);
	}
	
	public void moveRight(float to){
		 sliderThread.setSliderMethods( right);
	}
	public void moveLeft(float from){
		 sliderThread.setSliderMethods(left);
	}
	public void moveFreely(MotionEvent e1, MotionEvent e2,float distanceX){
		 // The span is measured from the gesture's first event e1 to the current e2, not per
		 // scroll step. A negative distanceX means the finger moved right, which selects
		 // leftFreely.
		 Float distance = Math.abs(e2.getX()-e1.getX());

		 if(distanceX<0){
			 sliderThread.setLeftDistance(distance*sensitivity);
			 sliderThread.setSlideSpeed(1);
			 sliderThread.setSliderMethods(leftFreely);
		 }else{
			 sliderThread.setRightDistance(distance*sensitivity);
			 sliderThread.setSlideSpeed(1);
			 sliderThread.setSliderMethods(rightFreely);
		 }

	}
	
	public void stop(){
		sliderThread.setSliderMethods(stop);
	}
	
	public void destroy(){
		sliderThread.setRunning(false);
	}
	
	public void reset(){
		
		sliderThread.setSliderMethods(start);
	}
	
	public void setDivision(int division){
		sliderThread.setDivision(division);
	}
	
	public void setFrom(int from){
		sliderThread.setFrom(from);
	}
	public void setScalePoints(int points){
		sliderThread.setScalePoints(points);
	}
	public void setUnitDistance(int unitdistance){
		sliderThread.setUnitDistance(unitdistance);
	}
	
	public void setTo(int from){
		sliderThread.setTo(from);
	}
	public void setText(String text){
		sliderThread.setText(text);
	}
	public void setUnitRepresentation(float unitRepresentation){
		sliderThread.setUnitRepresentation(unitRepresentation);
	}
	public void setOffSetTop(int offSetTop){
		sliderThread.setOffSetTop(offSetTop);
	}
	public void setOffsetLeft(int offsetLeft){
		sliderThread.setOffsetLeft(offsetLeft);
	}
	public void setBackGroundColor(int bgColor){
		sliderThread.setBackGroundColor(bgColor);

	}
	public void setForeGroundColor(int fgColor){
		sliderThread.setForeGroundColor(fgColor);

	}
	public void setSelectPointTextSize(int selectPointTextSize){
		sliderThread.setSelectPointTextSize(selectPointTextSize);
	}
	public void setNumberLineTextSize(int numberlinetextsize) {
		sliderThread.setNumberLineTextSize(numberlinetextsize);
	}
	

	
	public void setScalePointerHeight(int scalePointerheight){
		sliderThread.setScalePointerHeight(scalePointerheight);
	}
	public void setScalePointerWidth(int scalePointerWidth){
		sliderThread.setScalePointerWidth(scalePointerWidth);
	}

	public void setNumberLineTextPositionLeft(boolean numberLineTextPositionLeft){
		sliderThread.setNumberLineTextPositionLeft(numberLineTextPositionLeft);
	}
	
	public Float getSelectPoint(){
		return sliderThread.getSelectPoint();
	}


	@Override
	public boolean onDown(MotionEvent e) {
		// Any new touch halts the running slide.
		stop();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		
		// Sensitivity is raised to 5 only while this fling's distance is computed (200 px becomes
		// 1000), then restored to 0.05. A rightward fling (positive velocity) selects leftFreely.
		Float distance = Math.abs(e2.getX()-e1.getX());

		
		// Temporarily boost sensitivity for the fling, then restore the default
		if(velocityX>0){
			sensitivity = 5f;
			sliderThread.setLeftDistance(distance*sensitivity);

			// The cast applies before division, so this is integer division. For example, 3000
			// px/s gives 3000/1000+2 = 5.
			sliderThread.setSlideSpeed((int)velocityX/1000+2);
			sliderThread.setSliderMethods(leftFreely);
			sensitivity = 0.05f;
			
		}else{
			sensitivity = 5f;
			sliderThread.setRightDistance(distance*sensitivity);

			// A leftward fling uses a divisor of 500 and abs. For example, -3000 px/s gives -6+2 =
			// -4, so the speed is 4.
			sliderThread.setSlideSpeed(Math.abs((int)velocityX/500+2));
			sliderThread.setSliderMethods(rightFreely);
			sensitivity = 0.05f;
		
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		moveFreely(e1,e2,distanceX);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false leaves a single tap unconsumed.
		return false;
	}
	
}
