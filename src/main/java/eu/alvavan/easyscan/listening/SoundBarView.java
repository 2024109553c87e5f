/*
 * An image view that paints a solid bar over its image, filling the full width from barGapFromTop
 * down to the bottom edge, so a larger gap gives a shorter bar. The bar's colour comes from
 * setColor and its top from setBarGapFromTop; onDraw reads both each time it draws.
 */
package eu.alvavan.easyscan.listening;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SoundBarView extends ImageView {

    private Paint paint;
    private LinearGradient gradient;
    private int barGapFromTop;

    public SoundBarView(Context context) {
        super(context);

        paint = new Paint();
        gradient = null;
    }

    public SoundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        gradient = null;
    }

    public SoundBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        gradient = null;
    }

    public void setColor(int color) {
        // Also turns on anti-aliasing for the bar paint.
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public void setBarGapFromTop(int barGapFromTop) {
        this.barGapFromTop = barGapFromTop;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after the image so the bar covers it; for example, a height of 200 and a gap of
        // 150 give a 50 px bar from y 150 to 200.
        canvas.drawRect(0, this.barGapFromTop, getWidth(), getHeight(), paint);
    }

}
