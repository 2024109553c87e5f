/*
 * Symbol style that also drives an Android Paint, keeping stroke width in step and adding
 * anti-aliasing and paint colour.
 */
package app.symbols.style;

import android.graphics.Paint;

public class TextStyle extends SymbolStyle {

    private final Paint paint = new Paint();

    @Override
    public void setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    /**
     * Changes only the Paint colour; the inherited colour is left as it was.
     */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }
}
