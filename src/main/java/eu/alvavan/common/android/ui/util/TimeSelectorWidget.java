/*
 * A RelativeLayout that holds a whole number from 1 to 120, shown as text over a center image with
 * minus and plus image buttons on either side. A tap steps the value by one. A long press sets the
 * incrementing or decrementing flag and posts RepeatRunnable, which steps every 50 ms and posts
 * itself again until the touch listener clears the flag on release or cancel. Every change goes
 * through increment, decrement or setTimerValue, which keep the range and refresh the text. The
 * constructor builds all children in code and sizes them from dp using the display density.
 */
package eu.alvavan.common.android.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ids.DrawableIds;
import app.res.ids.StyleIds;
import app.res.ids.ViewIds;

public class TimeSelectorWidget extends RelativeLayout {
   public TextView timerText;
   ImageView minusButton, plusButton, centerView;
   /**
    * Delay in milliseconds between repeated steps, so holding a button moves about 20 values per
    * second.
    */
   private final long repeatInterval = 50L;
   /**
    * Both bounds are inclusive, and the value starts at minValue.
    */
   private final int minValue = 1;
   private final int maxValue = 120;
   /**
    * These flags are shared by the long-click listeners, the touch listeners and RepeatRunnable;
    * the no-argument Handler posts to the looper of the thread that built the widget.
    */
   private boolean incrementing = false, decrementing = false;
   private Handler handler = new Handler();
   int minusIconRes = DrawableIds.MINUS, plusIconRes = DrawableIds.PLUS, centerIconRes = DrawableIds.CENTER;
   final float density;
   private int buttonWidth, buttonHeight;
   private int centerWidth, centerHeight;
   private int marginLeft, marginRight;
   private int bottomMargin;
   private int textSize;

   public TimeSelectorWidget(Context context, AttributeSet attrs) {
      super(context, attrs);
      final Resources resources = getResources();
      density = resources.getDisplayMetrics().density;
      // Converts dp to pixels, rounding to nearest; at density 1.5, 100 dp gives 150.5, truncated
      // to 150, and 6 dp gives 9.5, truncated to 9.
      buttonWidth = (int) (100 * density + 0.5f);
      buttonHeight = (int) (100 * density + 0.5f);
      centerWidth = (int) (160 * density + 0.5f);
      centerHeight = (int) (160 * density + 0.5f);
      marginLeft = (int) (20 * density + 0.5f);
      marginRight = (int) (20 * density + 0.5f);
      bottomMargin = (int) (6 * density + 0.5f);
      textSize = (int) (16 * density + 0.5f);
      setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      LayoutParams buttonLayoutParamsMinus = new LayoutParams(buttonWidth, buttonHeight);
      LayoutParams buttonLayoutParamsPlus = new LayoutParams(buttonWidth, buttonHeight);
      LayoutParams buttonLayoutParamsCenter = new LayoutParams(centerWidth, centerHeight);
      LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // The children must exist before their layout rules are added, and centerView needs its id
      // before the LEFT_OF and RIGHT_OF rules below refer to it.
      initMinusButton(context);
      initPlusButton(context);
      initCenterView(context);
      initTextView(context);
      buttonLayoutParamsCenter.addRule(CENTER_VERTICAL);
      buttonLayoutParamsCenter.addRule(CENTER_HORIZONTAL);
      buttonLayoutParamsCenter.setMargins(marginLeft, 0, marginRight, 0);
      textLayoutParams.addRule(CENTER_VERTICAL);
      textLayoutParams.addRule(CENTER_HORIZONTAL);
      textLayoutParams.setMargins(0, 0, 0, bottomMargin);
      // Anchoring both buttons to the center view's id puts them on either side of it.
      buttonLayoutParamsMinus.addRule(LEFT_OF, centerView.getId());
      buttonLayoutParamsMinus.addRule(CENTER_VERTICAL);
      buttonLayoutParamsPlus.addRule(RIGHT_OF, centerView.getId());
      buttonLayoutParamsPlus.addRule(CENTER_VERTICAL);
      addView(minusButton, buttonLayoutParamsMinus);
      addView(centerView, buttonLayoutParamsCenter);
      // The text is added after centerView so that it is drawn on top of the center image.
      addView(timerText, textLayoutParams);
      addView(plusButton, buttonLayoutParamsPlus);
   }

   private void initMinusButton(Context context) {
      minusButton = new ImageView(context);
      minusButton.setImageResource(minusIconRes);
      minusButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            decrement();
         }
      });
      minusButton.setOnLongClickListener(new OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            // Starts the repeat loop, which runs until the touch listener below clears the flag on
            // ACTION_UP or ACTION_CANCEL.
            decrementing = true;
            handler.post(new RepeatRunnable());
            // Returning true marks the long click as handled, so the click listener does not add
            // another step when the finger is lifted.
            return true;
         }
      });
      minusButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_UP
                  || event.getAction() == MotionEvent.ACTION_CANCEL) && decrementing) {
               decrementing = false;
            }
            // Returning false lets the view keep its own click and long-click detection.
            return false;
         }
      });
   }

   private void initPlusButton(Context context) {
      plusButton = new ImageView(context);
      plusButton.setImageResource(plusIconRes);
      plusButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            increment();
         }
      });
      plusButton.setOnLongClickListener(new OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            incrementing = true;
            handler.post(new RepeatRunnable());
            return true;
         }
      });
      plusButton.setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_UP
                  || event.getAction() == MotionEvent.ACTION_CANCEL) && incrementing) {
               incrementing = false;
            }
            return false;
         }
      });
   }

   private void initCenterView(Context context) {
      centerView = new ImageView(context);
      centerView.setImageResource(centerIconRes);
      centerView.setId(ViewIds.TIMER_CENTER);
   }

   @SuppressWarnings("deprecation")
   private void initTextView(Context context) {
      // The value is set before the TextView is created, because the initial text is taken from
      // it.
      timerValue = 1;
      timerText = new TextView(context);
      timerText.setTextSize(textSize);
      // Any text size defined in this style replaces the one set on the line above.
      timerText.setTextAppearance(getContext(), StyleIds.TIMER_TEXT);
      timerText.setText(String.valueOf(timerValue));
   }

   public void decrement() {
      // At the lower bound nothing changes; a running repeat loop keeps posting until release, but
      // the value stays at 1.
      if (timerValue > minValue) {
         timerValue = timerValue - 1;
         timerText.setText(String.valueOf(timerValue));
      }
   }

   public void increment() {
      if (timerValue < maxValue) {
         timerValue = timerValue + 1;
         timerText.setText(String.valueOf(timerValue));
      }
   }

   /**
    * Boxed Integer; getTimerValue unboxes it.
    */
   public Integer timerValue;

   public int getTimerValue() {
      return timerValue;
   }

   /**
    * Values above 120 are clamped to 120, while values below 1 are ignored and leave the current
    * value; for example, 200 becomes 120 and 0 changes nothing.
    */
   public void setTimerValue(int value) {
      if(value > maxValue) {
         value = maxValue;
      }
      if (value >= minValue) {
         timerValue = value;
         timerText.setText(String.valueOf(timerValue));
      }
   }

   /**
    * Keeps stepping the value while a button is held down after a long click.
    */
   class RepeatRunnable implements Runnable {

      @Override
      public void run() {
         // Each run steps once and posts a fresh runnable 50 ms later. When both flags are false,
         // nothing is posted and the loop ends; if both are set, incrementing is checked first.
         if (incrementing) {
            increment();
            handler.postDelayed(new RepeatRunnable(), repeatInterval);
         } else if (decrementing) {
            decrement();
            handler.postDelayed(new RepeatRunnable(), repeatInterval);
         }
      }

   }

}
