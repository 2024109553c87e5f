/*
 * Extends mapsforge's map touch handler. Each gesture override calls the superclass handler first
 * and keeps its result, then forwards the gesture with the map view to an optional
 * GestureListener. onScroll sets a flag that handleTouchEnd reads and clears; the owning view
 * calls handleTouchEnd on each finger lift, and the flag tells a scroll end from a plain touch-up.
 * destroy drops the listener, which turns later forwarding into no-ops.
 */
package app.map.gesture.listener;

import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.mapsforge.map.android.input.TouchGestureHandler;
import org.mapsforge.map.android.view.MapView;

public class TouchGestureDispatcher extends TouchGestureHandler {

    private GestureListener listener;
    private MapView mapView;
    /**
     * Set by any scroll callback and kept true until the next handleTouchEnd, so one lift reports
     * at most one scroll end.
     */
    private boolean scrolling = false;
    private Logger logger = LoggerFactory.getLogger(TouchGestureDispatcher.class);

    public TouchGestureDispatcher(MapView mapView) {
        super(mapView);
        this.mapView = mapView;
    }

    // Called when the finger lifts; reports the end of a scroll or a plain touch.
    public void handleTouchEnd(MotionEvent event) {
        if (scrolling) {
            scrolling = false;
            if (this.listener != null) {
                this.listener.onScrollEnd(event, mapView);
            }
        } else {
            if (this.listener != null) {
                this.listener.onTouchUp(event, mapView);
            }
        }
    }

    public TouchGestureDispatcher setListener(GestureListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Every forwarding path checks for a null listener, so once it is cleared no callback
        // reaches the old listener.
        listener = null;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        boolean value = super.onDoubleTapEvent(event);
        // Double-tap events arrive for down, move and up, and only the up reports onDoubleTap.
        if (this.listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.listener.onDoubleTap(event, mapView);
        }
        return value;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        if (this.listener != null) {
            this.listener.onLongPress(event, mapView);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only records the scroll; the listener hears about it later, through onScrollEnd, when
        // the finger lifts.
        scrolling = true;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean value = super.onSingleTapConfirmed(event);
        if (this.listener != null) {
            this.listener.onSingleTap(event, mapView);
        }
        return value;
    }

}
