/*
 * Contract for a layer that is drawn onto a chart canvas and also takes touch events.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import d.a.e.a_2;

public interface FilterOverlay {
	void draw(Canvas drawCanvas, a_2 context);

	void onTouch(MotionEvent event, View v);
}
