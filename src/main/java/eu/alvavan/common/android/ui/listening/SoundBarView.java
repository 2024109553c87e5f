package eu.alvavan.common.android.ui.listening;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that draws a filled bar from a configurable gap below its top edge down to its bottom.
 */
public class SoundBarView extends AppCompatImageView {

    private Paint paint = new Paint();
    private LinearGradient gradient = null;
    private int barGapFromTop;

    public SoundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so the bar covers it. When the gap is at least the view height,
        // the rectangle is empty and no bar shows.
        canvas.drawRect(0, barGapFromTop, getWidth(), getHeight(), paint);
    }

    /**
     * The value is the distance from the top edge, not the bar's height. A larger value gives a
     * shorter bar.
     */
    public void setBarGapFromTop(int barHeight) {
        this.barGapFromTop = barHeight;
    }

    public void setColor(int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
    }
}
