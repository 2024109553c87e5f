// Stand-in for the chart view of the charting library imported as d.a.* (not served here): a plain
// android.view.View that draws its chart over its whole area.
package d.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class a_2 extends View {

    private final d.a.e.a_2 chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public a_2(Context context, d.a.e.a_2 chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    /** Draws the chart again, from any thread. */
    public void a() {
        postInvalidate();
    }
}
