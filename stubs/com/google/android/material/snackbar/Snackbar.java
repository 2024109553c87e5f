// Stand-in for com.google.android.material.snackbar.Snackbar (Material Components, not served
// here): a plain bar of a text and an optional action button, added at the bottom of the
// FrameLayout that holds the given view (the content frame); without one it shows a Toast.
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final FrameLayout parent;
    private final Context context;
    private final CharSequence text;
    private final int duration;
    private final LinearLayout bar;

    private Snackbar(View view, CharSequence text, int duration) {
        this.context = view.getContext();
        this.text = text;
        this.duration = duration;
        this.parent = findFrame(view);
        bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The view itself or its nearest FrameLayout ancestor is used; Material throws
     * IllegalArgumentException when it finds no CoordinatorLayout or content frame, where this
     * stub shows a Toast.
     */
    private static FrameLayout findFrame(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                return (FrameLayout) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        Button action = new Button(context);
        action.setText(resId);
        // Unlike Material, clicking the action leaves the bar shown.
        action.setOnClickListener(listener);
        bar.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        if (parent == null) {
            Toast.makeText(context, text, duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            // Material treats a positive duration as milliseconds; here it gives 2750.
            bar.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        if (parent != null) {
            parent.removeView(bar);
        }
    }
}
