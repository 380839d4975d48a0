/*
 * Runs a drawing loop for a horizontally scrolling scale on a SurfaceHolder: each pass of run
 * calls the current SliderMovement, which draws one full frame and may then change position or
 * replace itself with another movement. The inner movements share the thread's fields. position is
 * a pixel offset that grows more negative as the scale moves right, the shown value is from plus
 * whole unitDistance steps of position times unitRepresentation, and numberLine is a small ring of
 * labels rewritten as ticks wrap around. Right and Left step one pixel per frame, RightFreely and
 * LeftFreely step slideSpeed pixels toward a target set by setRightDistance or setLeftDistance,
 * Start redraws the initial state, and Stop does nothing.
 */
package com.torlevex.LSA_College.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

public class SliderThread implements Runnable {
    private Stop stop;
    private Start start;

    private int from;
    /**
     * Scroll limit in pixels; the constructor converts the value span To into pixels, while setTo
     * stores its argument as given.
     */
    private int to;
    private int slidingSpeed;
    /**
     * Pixels moved per frame by RightFreely and LeftFreely; Right and Left always move one pixel.
     */
    private int slideSpeed;
    private int position;
    /**
     * Target position for the free movements, set relative to the current position by
     * setLeftDistance or setRightDistance.
     */
    private int distance;
    private float unitRepresentation;
    private String text;
    private int offsetLeft;
    private int offSetTop;
    private int scalePointLeftOffSet;
    private int scalePointRightOffSet;
    private int scalePointBottomOffSet;
    private int numberLineTextPositionLeft;
    private int numberLineTextPositionTop;
    private int selectPointTextPosition;
    private int selectPointTextPositionTop;

    private int scalePointerHeight;
    private int scalePointerWidth;
    private int unitDistance;
    private int numberLineTextSize;
    private int selectPointTextSize;
    private int scalePoints;
    private int unitDivision;
    /**
     * Ring of unitDivision label values; the draw loops read it in slot order and rewrite one slot
     * per frame as the scale wraps.
     */
    private Integer[] numberLine;
    /**
     * Whole unitDistance steps in the absolute position, recomputed each frame and used to pick
     * the label slot to rewrite.
     */
    private int distanceTravelled;
   /**
    * On every division-th scale point a label is drawn instead of a tick.
    */
   private int division;
   /**
    * Volatile because callers set it from their own threads while the movements also reassign it
    * on the loop thread.
    */
   private volatile SliderMovement sliderMove;

    private int foreGroundColor;
    private int backGroundColor;
    private int scaleWidth;


   /**
    * Null until a movement other than Stop has drawn a frame.
    */
   private volatile Float selectPoint;
   private Float selectPointerPosition;
    private volatile boolean running=true;
    private SurfaceHolder sh;
    private Paint p;
    private Paint numberLinePainter;
    private Paint linePainter;

   public interface SliderMovement
    {
        public abstract void execute();
    }
    /**
     * unit divided by unitFactor gives the number of scale points; To and unitRep give the value
     * span and the value each unitFactor pixels represent.
     */
    public SliderThread(SurfaceHolder surfaceHolder,int unit ,int textSize,int From ,float To,float unitRep,String Text) {
        this.sh = surfaceHolder;

        int unitFactor=32;


        int numberLinePointer=unitFactor/16;
        // Rounds down to an even count: unit 352 gives 11, then (11/2)*2 = 10 points.
        this.scalePoints=((unit/unitFactor)/2)*2;
        this.p = new Paint(Paint.ANTI_ALIAS_FLAG);
       this.numberLinePainter=new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePainter=new Paint();
        this.foreGroundColor=0xff2ae6f3;

        // textSize 80 gives a value text size of 20 and a number line size of 20/2+2 = 12, and the
        // label paint then uses (12/3)*2 = 8.
        this.selectPointTextSize=(textSize)/4;

        this.numberLineTextSize=(selectPointTextSize/2)+2;


       this.backGroundColor=Color.WHITE;

        this.p.setColor(foreGroundColor);
        p.setTextSize(selectPointTextSize);
         this.numberLinePainter.setColor(this.foreGroundColor);
       this.numberLinePainter.setTextSize((numberLineTextSize/3)*2);
       this.linePainter.setColor(this.foreGroundColor);



        this.unitDistance=unitFactor;

         this.scaleWidth=(scalePoints*unitDistance);


        this.division=2;

        this.from=From;


        // Converts the value span to pixels: To 10 with unitRep 0.5 is 20 steps of 32, so to =
        // 640, and at an absolute position of 640 the shown value is from + 10.
        this.to=(int)((To * (float)unitFactor) / unitRep);

         this.unitRepresentation=unitRep;

        this.text = " " + Text;

         this.slideSpeed = 7;

        this.offsetLeft=0;

        this.offSetTop=selectPointTextSize+(10);

       this.position=0;//This variable will be used to translate pointers left or right

        // One label slot per two scale points.
        this.unitDivision=scalePoints/2;

        this.slidingSpeed=0;//Thread.sleep minimum parameter


       this.scalePointerHeight=numberLineTextSize;
       this.scalePointerWidth=numberLinePointer;//Left/Right Scale Pointer Width
       this.numberLine=new Integer[this.unitDivision];

        // Fills the ring counting down from From + unitDivision/2, starting at the last slot:
        // unitDivision 5 and From 0 give [1,0,-1,-2,2].
        int number=From+this.unitDivision/2;
        for(short i=0;i<this.unitDivision;i++,number--)
        {

            this.numberLine[(this.unitDivision+i-1)%this.unitDivision]=number;

        }

        // These offsets are computed once from the current offsetLeft, offSetTop and text sizes;
        // later setter calls do not move them. scalePointLeftOffSet is the right end of the scale,
        // and ticks are placed at negative remainders from it.
        this.scalePointLeftOffSet=offsetLeft+scaleWidth;
        this.scalePointRightOffSet=scalePointLeftOffSet+scalePointerWidth;
        this.scalePointBottomOffSet=offSetTop;
        this.numberLineTextPositionTop=scalePointBottomOffSet+numberLineTextSize;
        this.selectPointTextPositionTop=scalePointBottomOffSet-numberLineTextSize/2;
        // scalePoints 10 gives an odd unitDivision 5, so the pointer sits at 5*32 + 32 + 1.5 =
        // 193.5; scalePoints 8 gives 4*32 + 1.5 = 129.5.
        if(this.unitDivision%2==0)
        {
            this.selectPointerPosition=((this.scalePoints/2)*unitFactor)+1.5f;
            this.selectPointTextPosition=((this.scalePoints/2)*unitFactor)-selectPointTextSize*2;
        }
        else
        {
            this.selectPointerPosition=((this.scalePoints/2)*unitFactor)+1.5f+unitFactor;
            this.selectPointTextPosition=((this.scalePoints/2)*unitFactor)+unitFactor-selectPointTextSize*2;
        }
        this.numberLineTextPositionLeft=scalePointLeftOffSet-numberLineTextSize/8;

        this.stop=new Stop();
        this.start=new Start();

    }
    public void setRunning(boolean run) {
        running = run;
    }
    public void setSlideSpeed(int speed){
        this.slideSpeed=speed;

    }
    public Float getSelectPoint(){
        return selectPoint;
    }
    /**
     * Affects the baseline, pointer circle and tick tops, but not the text rows derived from the
     * old value.
     */
    public void setOffSetTop(int y)
    {
        this.offSetTop=y;
    }
    /**
     * Used only for the pointer circle and the start of the baseline drawn by Start.
     */
    public void setOffsetLeft(int offset){
        this.offsetLeft=offset;

    }
    public void setBackGroundColor(int color)
    {
        this.backGroundColor=color;
    }
    public void setForeGroundColor(int color)
    {
        this.foreGroundColor=color;
        this.p.setColor(color);
        this.numberLinePainter.setColor(color);
        this.linePainter.setColor(color);
    }

    /**
     * Stores the value only; the paint text size and the positions derived from it keep their
     * constructor values.
     */
    public void setSelectPointTextSize(int TextSize)
    {
        this.selectPointTextSize=TextSize;
    }
    public void setNumberLineTextSize(int TextSize)
    {
        this.numberLineTextSize=TextSize;
    }
    public void setScalePointerHeight(int height)
    {
        this.scalePointerHeight=height;
    }
    public void setScalePointerWidth(int width)
    {
        this.scalePointerWidth=width;
    }
    /**
     * Sets the target d pixels further negative: position -64 with d 100 gives distance -164.
     */
    public void setRightDistance(float d){

        this.distance=this.position-(int)d;
    }
    /**
     * Sets the target d pixels back toward zero: position -164 with d 100 gives distance -64.
     */
    public void setLeftDistance(float d){

        this.distance=this.position+(int)d;
    }
    public void setDivision(int division)
    {
        this.division=division;
    }
    /**
     * The label ring is rebuilt from the new value only when Start runs.
     */
    public void setFrom(int from)
    {
        this.from=from;
    }

    /**
     * scaleWidth, unitDivision and the offsets derived from it are not recomputed here.
     */
    public void setScalePoints(int scalePoints)
    {
        this.scalePoints=scalePoints;
    }


    /**
     * scaleWidth and the derived offsets keep their old values.
     */
    public void setUnitDistance(int unitDistance)
    {
        this.unitDistance=unitDistance;
    }
    public void setTo(int to)
    {
        this.to=to;
    }
    public void setText(String text)
    {
        this.text=" "+text;
    }
    /**
     * Replaces the constructor's text-size-based shift with a fixed 4 or 3 pixel shift left of
     * scalePointLeftOffSet.
     */
    public void setNumberLineTextPositionLeft(boolean greaterThan100)
    {
        if(greaterThan100)
        {
                this.numberLineTextPositionLeft = this.scalePointLeftOffSet - 4;
        }
        else
        {
            this.numberLineTextPositionLeft = this.scalePointLeftOffSet - 3;
        }
    }

    public void setUnitRepresentation(float setUnitRepresentation)
    {
        this.unitRepresentation=setUnitRepresentation;
    }

    /**
     * Takes effect on the next loop pass; movements call it on themselves to hand over to Stop or
     * Start.
     */
    public void setSliderMethods(SliderMovement sliderMove)
    {
        this.sliderMove=sliderMove;
    }
    /**
     * Calls execute without a null check, so a movement must be set first; with Stop set the loop
     * keeps calling an empty method until setRunning(false).
     */
    @Override
    public void run()
    {
        while (running) {


                sliderMove.execute();

        }
    }
    /**
     * Scrolls right slideSpeed pixels per frame while position is above distance and inside to,
     * then hands over to Stop.
     */
    class RightFreely implements SliderMovement{
        public void execute()
        {
            Canvas c = sh.lockCanvas();
            c.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
            c.drawLine(0, offSetTop - 1, scaleWidth +  unitDistance, offSetTop - 1, linePainter);
            c.drawCircle(selectPointerPosition + offsetLeft, offSetTop, 3, p);
            // Integer division: position -70 gives 2 steps, so the shown value is from + 2 *
            // unitRepresentation.
            distanceTravelled=Math.abs(position)/ unitDistance;
            selectPoint = from +  (distanceTravelled * unitRepresentation);
            c.drawText(selectPoint.toString() + text, selectPointTextPosition, selectPointTextPositionTop, p);

            // i walks each scale point; a counts labels drawn so far and so selects the numberLine
            // slot to print.
            for (short i = 1, a = 0; i <=scalePoints; i++) {

                if (i % division == 0) {
                    // rotate the number line labels as the scale scrolls
                    int index = ((unitDivision - ((distanceTravelled/ division) % unitDivision)) - 1) % unitDivision;

                    // index does not depend on i, so every label pass in a frame rewrites the same
                    // slot. With unitDivision 5 and division 2, distanceTravelled 0, 2, 4, 6, 8,
                    // 10 select slots 4, 3, 2, 1, 0, 4, and the chosen slot gets its right
                    // neighbour plus one.
                    numberLine[index] = numberLine[(index+ 1) %unitDivision]+1;

                    // negative labels are left blank
                    if(numberLine[a]<0)
                    {
                        c.drawText("", numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }
                    else
                    {
                        c.drawText(numberLine[a].toString(), numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }

                    a++;
                } else {

                    // Java's remainder keeps the sign of a negative dividend, so with scaleWidth
                    // 320 and position -40, tick 1 lands at 320 - 72 = 248, and a tick reaching
                    // -320 wraps back to the right end.
                    c.drawRect(scalePointLeftOffSet + ( (position - ( unitDistance* i)) % scaleWidth), offSetTop, (scalePointRightOffSet + ((position - ( unitDistance * i)) %scaleWidth)), scalePointBottomOffSet, p);
                }


            }

            // The frame is posted before position changes, so the value drawn belongs to the
            // position before this step.
            sh.unlockCanvasAndPost(c);
            if (position > distance&&Math.abs(position)<to ) {
                position -= slideSpeed;
            } else {

                setSliderMethods(stop);

            }


        }
    }
    /**
     * Scrolls back toward zero slideSpeed pixels per frame until position reaches distance.
     */
    class LeftFreely implements SliderMovement{
        public void execute() {


            Canvas c = sh.lockCanvas();
            c.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
            c.drawLine(0, offSetTop - 1, scaleWidth +  unitDistance, offSetTop - 1, linePainter);
            c.drawCircle(selectPointerPosition + offsetLeft, offSetTop, 3, p);
            // Clamps an overshoot past zero; the stop check below runs afterwards, so when 0 is
            // also at or past distance, Stop replaces Start.
            if (position >= 0) {
                selectPoint = (float) from;
                position = 0;
                setSliderMethods(start);

            }
            else
            {
                // Adds one extra unitRepresentation: position -70 shows from + 3 *
                // unitRepresentation, where RightFreely shows from + 2.
                selectPoint=from+(Math.abs(position)/ unitDistance)*unitRepresentation+unitRepresentation;
            }
            distanceTravelled=Math.abs(position)/ unitDistance;
            c.drawText(selectPoint.toString()+text, selectPointTextPosition, selectPointTextPositionTop, p);

            for (short i = 1, a = 0; i <=scalePoints; i++) {


                if (i % division == 0) {
                    // Picks the slot one place left of the rightward choice: distanceTravelled 0
                    // with unitDivision 5 selects slot 3, which gets slot 4's value minus 4; with
                    // the ring [1,0,-1,-2,2] that is -2, leaving it as built.
                    int index = ((unitDivision - ((((distanceTravelled/ division) + 1) % unitDivision))) - 1) % unitDivision;
                    numberLine[index] = numberLine[(index+ 1) % unitDivision]-unitDivision+1;
                    if(numberLine[a]<0)
                    {
                        c.drawText("", numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }
                    else
                    {
                        c.drawText(numberLine[a].toString(), numberLineTextPositionLeft+(position-( unitDistance * i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }

                    a++;
                } else {

                    c.drawRect(scalePointLeftOffSet + ( (position - ( unitDistance* i)) % scaleWidth),offSetTop, (scalePointRightOffSet + ((position - ( unitDistance * i)) % scaleWidth)), scalePointBottomOffSet, p);
                }


            }
            sh.unlockCanvasAndPost(c);

            if (position >= distance) {

                setSliderMethods(stop);
            } else {

                position += slideSpeed;

            }

        }


        }
    /**
     * Steps one pixel per frame toward zero and stops once the shown value equals from, as it does
     * at position 0.
     */
    class Left implements SliderMovement{
        public void execute() {


                Canvas c = sh.lockCanvas();
                c.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
                c.drawLine(0, offSetTop-1, scaleWidth +  unitDistance, offSetTop-1, linePainter);
                c.drawCircle(selectPointerPosition+offsetLeft,offSetTop,3,p);
                distanceTravelled=Math.abs(position)/ unitDistance;
                // Uses the same rounding as LeftFreely, with position 0 showing from exactly.
                selectPoint=position==0? ((float) from):from+(Math.abs(position)/ unitDistance)*unitRepresentation+unitRepresentation;

                c.drawText(selectPoint.toString()+text, selectPointTextPosition, selectPointTextPositionTop, p);

                for (short i = 1, a = 0; i <=scalePoints; i++) {


                    if (i % division == 0) {
                        int index = ((unitDivision - ((((distanceTravelled/ division) + 1) % unitDivision))) - 1) % unitDivision;
                        numberLine[index] = numberLine[(index + 1) % unitDivision]-unitDivision+1;
                        c.drawText(numberLine[a].toString(), numberLineTextPositionLeft + ((position- (unitDistance * i))% scaleWidth), numberLineTextPositionTop, numberLinePainter);
                        a++;
                    } else {

                        c.drawRect(scalePointLeftOffSet + ((position-(unitDistance* i))%scaleWidth), offSetTop, (scalePointRightOffSet + ((position - (unitDistance * i))%scaleWidth)), scalePointBottomOffSet, p);
                    }
                }
                sh.unlockCanvasAndPost(c);
                if (selectPoint.floatValue()==from) {

                    setSliderMethods(stop);
                } else {

                    try{
                        // slidingSpeed is 0 from the constructor, so this sleep only yields unless
                        // changed.
                        Thread.sleep(slidingSpeed);}catch(InterruptedException e){            e.printStackTrace();        }
                    position++;

                }




        }
    }
    /**
     * Steps one pixel per frame away from zero until the absolute position reaches to, then hands
     * over to Stop.
     */
    class Right implements SliderMovement{
        public void execute() {



            Canvas c = sh.lockCanvas();
            c.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
            c.drawLine(0, offSetTop - 1, scaleWidth +  unitDistance, offSetTop - 1, linePainter);
            c.drawCircle(selectPointerPosition + offsetLeft, offSetTop, 3, p);
            distanceTravelled=Math.abs(position)/ unitDistance;
            selectPoint = from +  ((Math.abs(position)/ unitDistance) * unitRepresentation);
                    c.drawText(selectPoint.toString() + text, selectPointTextPosition,selectPointTextPositionTop, p);

                    for (short i = 1, a = 0; i <=scalePoints; i++) {

                        if (i % division == 0) {
                            int index = ((unitDivision - ((distanceTravelled/ division) % unitDivision)) - 1) % unitDivision;

                            numberLine[index] = numberLine[(index+ 1) %unitDivision]+1;
                            c.drawText(numberLine[a].toString(), numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                            a++;

                        } else {

                            c.drawRect(scalePointLeftOffSet + ( (position - ( unitDistance* i)) % scaleWidth), offSetTop, (scalePointRightOffSet + ((position - ( unitDistance * i)) %scaleWidth)), scalePointBottomOffSet, p);
                        }
                    }
            sh.unlockCanvasAndPost(c);

                if (Math.abs(position) >= to) {

                    setSliderMethods(stop);
                } else {

                    try{
                        Thread.sleep(slidingSpeed);}catch(InterruptedException e){            e.printStackTrace();        }
                    position--;

                }




        }
    }
     /**
      * Resets position to 0, rebuilds the label ring from from exactly as the constructor does,
      * draws one frame and hands over to Stop.
      */
     class Start implements SliderMovement
    {

        public void execute()
        {
            position = 0;
            int n=from+unitDivision/2;
            for(short i=0;i<unitDivision;i++,n--)
            {

                numberLine[(unitDivision+i-1)%unitDivision]=n;

            }
            Canvas c = sh.lockCanvas();
            c.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
            c.drawLine(offsetLeft, offSetTop - 1, scaleWidth +  unitDistance, offSetTop - 1, linePainter);

            c.drawCircle(offsetLeft+selectPointerPosition,offSetTop,3,p);
            selectPoint=from+((Math.abs(position)/ unitDistance)*unitRepresentation);
            c.drawText(selectPoint.toString()+text, selectPointTextPosition, selectPointTextPositionTop, p);
           for (short i = 1,a=0; i <=scalePoints; i++) {
                if (i % division == 0) {
                    int index = ((unitDivision - ((distanceTravelled/ division) % unitDivision)) - 1) % unitDivision;
                    numberLine[index] = numberLine[(index+ 1) %unitDivision]+1;
                    if(numberLine[a]<0)
                    {
                        c.drawText("", numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }
                    else {
                        c.drawText(numberLine[a].toString(), numberLineTextPositionLeft+(position-( unitDistance* i))%scaleWidth, numberLineTextPositionTop, numberLinePainter);
                    }
                    a++;
                } else {

                    c.drawRect(scalePointLeftOffSet + ( (position - ( unitDistance* i)) % scaleWidth), offSetTop, (scalePointRightOffSet + ((position - ( unitDistance * i)) %scaleWidth)), scalePointBottomOffSet, p);
                }
            }
       sh.unlockCanvasAndPost(c);
            setSliderMethods(stop);



        }
    }

    /**
     * Draws nothing and changes nothing, leaving the last posted frame on screen while run keeps
     * calling it.
     */
    class Stop implements SliderMovement
    {

        public void execute(){

        }
    }

}
