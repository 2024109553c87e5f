/*
 * Draws a chart through an offscreen bitmap cache, so the chart is rendered only on the first draw
 * after the cache is cleared. While the cache is empty, onDraw renders the wrapped chart into a
 * new bitmap. Later draws replay that bitmap. A FilterOverlay is drawn on top on every frame and
 * also receives every touch event. The bitmaps use the measured size of the view, and
 * Bitmap.createBitmap rejects a zero width or height, so drawing needs a view that has been laid
 * out.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.chart.render.FilterOverlay;
import d.a.e.h;

/**
 * Allows drawing a cached chart.
 */
public class CachedChartView extends d.a.a_2 {

    private Paint bitmapPaint;
    private Bitmap cacheBitmap;
    private Bitmap overlayBitmap;
    private Canvas cacheCanvas;
    /**
     * Used only for bitmap-to-bitmap copies, where filtering and dithering smooth the copied
     * pixels; on-screen draws use the plain bitmapPaint.
     */
    private Paint cachePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private FilterOverlay chartDrawable;
    private h renderer;

    public CachedChartView(Context context, h chart) {
        super(context, chart);
        renderer = chart;
        bitmapPaint = new Paint();
    }

    /**
     * Recycling frees the pixel memory right away, and nulling both fields sends the next onDraw
     * down the loadFromRenderer path, which renders the chart again.
     */
    public void clearCache() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
        }
        cacheBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
        a();
    }

    @Override
    protected void onDraw (Canvas canvas) {
        // The cache state alone chooses the path: a null cacheBitmap means nothing has been
        // rendered since construction or the last clearCache.
        if (cacheBitmap == null) {
            loadFromRenderer(canvas);
        } else {
            loadFromCache(canvas);
        }
        // The overlay is drawn after the cache and never into it, so a new overlay shows without
        // the chart being rendered again.
        if (chartDrawable != null) {
            chartDrawable.draw(canvas, renderer);
        }
    }

    private void loadFromCache(Canvas canvas) {
        // Allocated at the size measured at that moment, then reused on later draws until clearCache.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        // A fresh Canvas wraps the reused overlayBitmap on each draw; only the pixel buffers are
        // kept between frames.
        cacheCanvas = new Canvas(overlayBitmap);
        // draw the stored data using the cached image in the bitmap
        cacheCanvas.drawBitmap(cacheBitmap, 0, 0, cachePaint);
        canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
    }

    private void loadFromRenderer(Canvas canvas) {
        cacheBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // Passing the offscreen canvas to super.onDraw is the only place the chart itself is
        // rendered, so its output goes into cacheBitmap rather than onto the screen.
        super.onDraw(cacheCanvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
        // This second bitmap is local and not kept; on later frames overlayBitmap takes its role.
        Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(bitmap);
        // copy the cached image into a second bitmap
        cacheCanvas.drawBitmap(cacheBitmap, 0, 0, cachePaint);
        // display this bitmap
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without an overlay, touches are ignored, yet returning true still consumes the whole
        // gesture for this view.
        if (chartDrawable != null) {
            chartDrawable.onTouch(event, this);
        }
        return true;
    }

    /**
     * No redraw is triggered here; the callers shown follow this call with clearCache.
     */
    public void setChartDrawable(FilterOverlay chartDrawable) {
        this.chartDrawable = chartDrawable;
    }
}
