/*
 * Callbacks that pass the raw event and the map view for taps, double taps, long presses, scroll
 * ends and plain finger lifts.
 */
package app.map.gesture.listener;

import android.view.MotionEvent;

import org.mapsforge.map.android.view.MapView;

public interface GestureListener {
    void onSingleTap(MotionEvent event, MapView mapView);
    void onDoubleTap(MotionEvent event, MapView mapView);
    void onLongPress(MotionEvent event, MapView mapView);
    void onScrollEnd(MotionEvent event, MapView mapView);
    void onTouchUp(MotionEvent event, MapView mapView);
}
