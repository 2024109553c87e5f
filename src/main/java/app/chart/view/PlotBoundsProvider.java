/*
 * Lets both chart types return their bounds rectangle through one method.
 */
package app.chart.view;

import android.graphics.Rect;

public interface PlotBoundsProvider {

	Rect getBounds();
}
