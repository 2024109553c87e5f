package app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.res.ids.DrawableIds;

/**
 * Helper object to draw a single line of text on a canvas.
 */
public class LabelPainter {

    public LabelPainter(Context context) {
        image = BitmapFactory.decodeResource(context.getResources(), DrawableIds.labelImage);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws text with its anchor at (x, y): BOTTOM keeps y as the baseline, and LEFT keeps x as
     * the left edge. textSize is scaled by density, so 14 on a 2.0 screen gives 28 px. The
     * caller's paint keeps that text size afterwards. setCanvas must have been called first.
     */
    public void drawText(String text, float x, float y, VerticalAlign vAlign, HorizontalAlign hAlign, int textSize, Paint paint) {

        paint.setTextSize(textSize * density);

        // Overwrites the shared textBounds, which getTextBounds() hands out.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // The shifts use whole-pixel bounds with integer division. A height of 15 moves CENTER
        // down by 7 and TOP down by 15.
        switch (vAlign) {
            case TOP:
                y += textBounds.height();
                break;
            case CENTER:
                y += textBounds.height() / 2;
                break;
        }

        switch (hAlign) {
            case CENTER:
                x -= textBounds.width() / 2;
                break;
            case RIGHT:
                x -= textBounds.width();
                break;
        }

        // The default of -1 turns the background off. Only a non-negative color draws it.
        if (backgroundColor >= 0) {
            // The rect and paint are created once, so the color is read only on the first
            // background draw.
            if (background == null) {
                background = new RectF();
                this.paint = new Paint();
                this.paint.setColor(backgroundColor);
            }
            float pad = padding * density;
            background.left = x - pad;
            background.right = x + textBounds.width() + pad;
            // The box sits above the baseline. With y=100, height 20 and pad 4, top is 76 and
            // bottom is 104.
            background.top = y - pad - textBounds.height();
            background.bottom = y + pad;

            float radius = cornerRadius * density;
            canvas.drawRoundRect(background, radius, radius, this.paint);
        }

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Gets the density of the display, used to scale drawn objects depending on the physical screen size.
     * A value of 1.0 denotes a mdpi (medium density) screen. A value of 2.0 denotes xhdpi (extra high density) screen.
     * @return The scaling factor of the screen
     */
    public float getDensity() {
        return density;
    }

    /**
     * The same Rect is refilled by each drawText call.
     */
    public Rect getTextBounds() {
        return textBounds;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public enum VerticalAlign {
        TOP, CENTER,
        BOTTOM
    }

    public enum HorizontalAlign {
        LEFT, CENTER,
        RIGHT
    }

    private Bitmap image;

    private Canvas canvas;

    private float density;

    private int backgroundColor = -1;
    private float padding = 0;
    private float cornerRadius = 0;
    private RectF background;
    private Paint paint;

    private Rect textBounds = new Rect();
}
