/*
 * Lets the user pick a whole number from 0 to 120 with minus and plus image buttons on either side
 * of a central timer image, with the number shown in a text view over that image. A tap steps the
 * value by one. A long press sets a pressed flag and starts RepeatRunnable, which steps every 50
 * ms on the handler until the touch listener clears the flag on release or cancel. increment,
 * decrement and setTimerValue all keep timerValue in range and refresh valueText, so the field and
 * the displayed text stay in step.
 */
package eu.alvavan.common.android.ui.correlation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.alvavan.common.android.ui.R;

public class TimeSelectorWidget extends RelativeLayout {


    ImageView plusButton;
    ImageView minusButton;
    ImageView timerButton;
    public TextView valueText;
    /**
     * Boxed current value; it starts at 0 in setupValueText and is kept between minValue and
     * maxValue by increment, decrement and setTimerValue.
     */
    public Integer timerValue;

    /**
     * Interval between steps while a button is held, about 20 steps per second, so going from 0 to
     * 120 takes roughly 6 seconds.
     */
    private final long repeatDelayMs = 50;

    private final int maxValue = 120;
    private final int minValue = 0;

    /**
     * Set by a long press and cleared on ACTION_UP or ACTION_CANCEL; while true, RepeatRunnable keeps stepping.
     */
    private boolean plusPressed=false;
    /**
     * Same role as plusPressed, but for the minus button; RepeatRunnable checks plusPressed first.
     */
    private boolean minusPressed=false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the widget.
     */
    private Handler handler = new Handler();

    int minusSelectorId= R.drawable.timer_minus_selector;
    int plusSelectorId= R.drawable.timer_plus_selector;
    int timerId= R.drawable.timer;

    // convert from dp to pixels
    final float density = getResources().getDisplayMetrics().density;
    /**
     * These initializers run after the RelativeLayout constructor returns, so resources are
     * available. Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 100
     * dp gives 150.5, cast to 150, and 20 dp gives 30.5, cast to 30.
     */
    private int buttonWidth= (int)(100*density+0.5f);
    private int buttonHeight= (int)(100*density+0.5f);
    private int timerWidth= (int)(160*density+0.5f);
    private int timerHeight= (int)(160*density+0.5f);
    private int marginLeft=(int)(20*density+0.5f);
    private int marginRight= (int)(20*density+0.5f);
    private int valueBottomMargin= (int)(6*density+0.5f);
    private int textSize= (int)(16*density+0.5f);


    public TimeSelectorWidget(Context context, AttributeSet attr)
    {
        super(context, attr);

        RelativeLayout.LayoutParams rowRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(rowRlp);

        RelativeLayout.LayoutParams minusImgRlp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        RelativeLayout.LayoutParams plusImgRlp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        RelativeLayout.LayoutParams timerImgRlp = new RelativeLayout.LayoutParams(timerWidth, timerHeight);
        RelativeLayout.LayoutParams valueRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        // The child views must exist before the rules below refer to them, and setupTimerButton
        // must assign the timer's id before the LEFT_OF and RIGHT_OF rules read it.
        setupMinusButton(context);
        setupPlusButton(context);
        setupTimerButton(context);
        setupValueText(context);


        timerImgRlp.addRule(CENTER_VERTICAL);
        timerImgRlp.addRule(CENTER_HORIZONTAL);
        timerImgRlp.setMargins(marginLeft, 0, marginRight, 0);


        valueRlp.addRule(CENTER_VERTICAL);
        valueRlp.addRule(CENTER_HORIZONTAL);
        valueRlp.setMargins(0,0,0,valueBottomMargin);


        // Anchored to the timer's id, so minus sits directly left of the timer and plus directly
        // right, both centred vertically.
        minusImgRlp.addRule(LEFT_OF, timerButton.getId());
        minusImgRlp.addRule(CENTER_VERTICAL);
        plusImgRlp.addRule(RIGHT_OF, timerButton.getId());
        plusImgRlp.addRule(CENTER_VERTICAL);

        // Children draw in the order they are added, so valueText, added after the timer, is
        // painted on top of the timer image.
        this.addView(minusButton, minusImgRlp);
        this.addView(timerButton, timerImgRlp);
        this.addView(valueText, valueRlp);
        this.addView(plusButton, plusImgRlp);


    }


    private void setupMinusButton(Context context ) {

        this.minusButton= new ImageView(context);
        this.minusButton.setImageResource(minusSelectorId);

        this.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decrement();

            }
        });

        this.minusButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                minusPressed=true;
                // Starts the repeat loop at once; RepeatRunnable keeps rescheduling itself while
                // minusPressed stays true.
                handler.post(new RepeatRunnable());
                // Returning true consumes the long click, so onClick does not also fire when the
                // finger lifts.
                return true;
            }
        });

        this.minusButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the flag on release or cancel makes the next RepeatRunnable run post
                // nothing, which ends the loop.
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && minusPressed){
                    minusPressed = false;
                }
                // Returning false lets the ImageView keep handling the event, which it needs in
                // order to detect clicks and long clicks.
                return false;
            }
        });
    }


    private void setupPlusButton(Context context ) {
        this.plusButton = new ImageView(context);
        this.plusButton.setImageResource(plusSelectorId);


        this.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    increment();
            }
        });

        this.plusButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                plusPressed=true;
                // Same repeat start as the minus button, driven by plusPressed.
                handler.post(new RepeatRunnable());
                return true;
            }
        });

        this.plusButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && plusPressed){
                    plusPressed = false;
                }
                return false;
            }
        });

    }

    private void setupTimerButton(Context context) {

        this.timerButton = new ImageView(context);
        this.timerButton.setImageResource(timerId);
        // This id is what the minus and plus layout rules anchor to.
        this.timerButton.setId(R.id.timerSettingQuick);

    }

    private void setupValueText(Context context){

        this.timerValue = new Integer(0);
        this.valueText= new TextView(context);
        this.valueText.setTextSize(textSize);
        this.valueText.setTextAppearance(getContext(), R.style.widget_nr_text);
        this.valueText.setText(timerValue.toString());

    }


    class RepeatRunnable implements Runnable{


        /**
         * Each run performs one step and posts a fresh instance after repeatDelayMs. Once neither
         * flag is set it posts nothing, which stops the loop. If both flags were set, plus would
         * win.
         */
        public void run() {
            if(plusPressed){
                increment();
                handler.postDelayed(new RepeatRunnable(), repeatDelayMs);

            } else if (minusPressed){
                decrement();
                handler.postDelayed(new RepeatRunnable(), repeatDelayMs);
            }
        }
    }


    /**
     * At 120 the call changes nothing, so a held plus button stops moving the value at the limit
     * while the loop keeps running until release.
     */
    public void increment(){

        if (timerValue<maxValue){
            timerValue=timerValue+1;
            valueText.setText(timerValue.toString());
        }
    }

    public void decrement() {
        if (timerValue>minValue){
            timerValue=timerValue-1;
            valueText.setText(timerValue.toString());
        }
    }

    public int getTimerValue() {
        return timerValue;
    }

    /**
     * Values above 120 are clamped, so 150 becomes 120; negative values are ignored and leave both
     * the value and the text unchanged.
     */
    public void setTimerValue( int newValue) {

        if (newValue>maxValue){
            newValue=maxValue;
        }
        if (newValue>=minValue){
            timerValue=newValue;
            valueText.setText(timerValue.toString());
        }
    }



}
