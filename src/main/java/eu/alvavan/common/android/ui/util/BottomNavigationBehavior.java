/*
 * A CoordinatorLayout behavior that slides the attached view down out of sight while nested
 * content scrolls down, and back up when it scrolls up. onStartNestedScroll accepts only vertical
 * scrolls and records the child's height for the animations. onNestedPreScroll adds up scroll
 * distance in one direction and starts a 300 ms translation once that distance passes the child's
 * height. The hidden flag keeps each direction from restarting its animation.
 */
package eu.alvavan.common.android.ui.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

   private int scrollOffset;
   private int childHeight;
   private static final Interpolator interpolator = new FastOutSlowInInterpolator();
   private boolean hidden = false;

   public BottomNavigationBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private void hide(View view) {
      // The animation always starts from 0 rather than the current translation, so its end point
      // depends on childHeight having been stored in onStartNestedScroll first.
      ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, childHeight);
      animator.setDuration(300);
      animator.setInterpolator(interpolator);
      animator.start();
   }

   private void show(View view) {
      ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", childHeight, 0);
      animator.setDuration(300);
      animator.setInterpolator(interpolator);
      animator.start();
   }

   @Override
   public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
      // Reversing direction discards the distance built up so far, so a hide or show needs more
      // than a full child height of travel in one direction; for example, an offset of 60 followed
      // by dy -10 resets to 0 and then becomes -10.
      if (dy > 0 && scrollOffset < 0 || dy < 0 && scrollOffset > 0)
         scrollOffset = 0;

      scrollOffset += dy;

      // With a 56 px child, three downward moves of 20 reach 60 > 56 and hide it; hidden then
      // blocks further hides until an upward run exceeds 56.
      if (!hidden && scrollOffset > child.getHeight()) {
         hide(child);
         hidden = true;
      } else if (hidden && scrollOffset < -child.getHeight()) {
         show(child);
         hidden = false;
      }
   }


   @Override
   public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
      // The stored height is reused by hide and show during this scroll; returning false for
      // horizontal-only scrolls keeps onNestedPreScroll from being called for them.
      childHeight = child.getHeight();
      return ((axes & View.SCROLL_AXIS_VERTICAL) != 0);
   }

}
