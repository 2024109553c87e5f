// Stand-in for the chart base of the charting library imported as d.a.* (not served here):
// something that draws itself into a rectangle of a Canvas.
package d.a.e;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class a_2 {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
