/*
 * A mapsforge MapView that sends each touch event to a scale detector and a gesture detector. Both
 * detectors use one TouchGestureDispatcher built around the given GestureListener. The view also
 * tells the dispatcher when a finger lifts, and destroy tears the dispatcher down after the map.
 */
package app.map.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.map.gesture.listener.GestureListener;
import app.map.gesture.listener.TouchGestureDispatcher;

import org.mapsforge.map.android.view.MapView;

public class GestureMapView extends MapView {

    private final TouchGestureDispatcher gestureDispatcher;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureMapView(Context context, GestureListener gestureListener) {
        super(context);
        gestureDispatcher = new TouchGestureDispatcher(this)
                .setListener(gestureListener);
        gestureDetector = new GestureDetector(context, gestureDispatcher);
        scaleDetector = new ScaleGestureDetector(context, gestureDispatcher);
    }

    @Override
    public void destroy() {
        super.destroy();
        gestureDispatcher.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable view consumes nothing, so no detector or listener sees the event.
        if (!this.isClickable()) {
            return false;
        }
        boolean result = scaleDetector.onTouchEvent(event);
        // The gesture detector is skipped while a pinch is in progress, so a pinch is not also
        // reported as a scroll or tap; otherwise its result replaces the scale result.
        if (!scaleDetector.isInProgress()) {
            result = gestureDetector.onTouchEvent(event);
        }

        // Checked whatever the pinch state, so the dispatcher hears every last-finger lift on a
        // clickable view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            gestureDispatcher.handleTouchEnd(event);
        }

        return result;
    }

}
