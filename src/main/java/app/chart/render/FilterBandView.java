/*
 * Draws one frequency band as a translucent rectangle over a chart, with a bitmap handle at each
 * edge, and lets a touch drag either the whole band or one edge. The band limits live in range,
 * seeded from the filter's Hz boundaries and kept in chart units. The mapper converts between
 * those units and pixels, both for drawing and for touches. Press, move and release are reported
 * to the controller, whose getActiveView lets the view being dragged lock out the others. Handle
 * positions are set by draw, so handle hit tests depend on draw having run for the current layout.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.measurement.filter.SpectrumFilter;
import app.res.ids.DrawableIds;
import app.filter.controller.CoordinateMapper;
import app.filter.controller.FilterController;
import app.stats.Span;

public class FilterBandView {

	private final Context context;
	/**
	 * Chart value, not pixel, of the last touch; each move shifts the band by the difference from
	 * it.
	 */
	private float lastX = 0;
	private FilterController controller;
	private boolean active = false;
	private CoordinateMapper mapper;
	private SpectrumFilter band;
	private Span range;
	private Handle leftHandle;
	private Handle rightHandle;
	private Paint bitmapPaint;
	private Paint activePaint;
	private Paint inactivePaint;

	public FilterBandView(Context context, CoordinateMapper mapper, SpectrumFilter band, FilterController controller) {
		this.context = context;
		initBitmapPaint();
		initActivePaint();
		initInactivePaint();
		this.mapper = mapper;
		this.controller = controller;
		this.band = band;
		this.range = new Span(band.getMinBoundary_Hz(), band.getMaxBoundary_Hz());
		leftHandle = new Handle(context, DrawableIds.HANDLE_LEFT);
		rightHandle = new Handle(context, DrawableIds.HANDLE_RIGHT);
	}

	private void initActivePaint() {
		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setColor(Color.rgb(77, 27, 123));
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setStrokeJoin(Paint.Join.ROUND);
		activePaint.setAlpha(90);
		activePaint.setStrokeWidth(5f);
	}

	private void initBitmapPaint() {
		bitmapPaint = new Paint();
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	}

	private void initInactivePaint() {
		inactivePaint = new Paint();
		inactivePaint.setAntiAlias(true);
		inactivePaint.setColor(Color.rgb(128, 128, 128));
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setStrokeJoin(Paint.Join.ROUND);
		inactivePaint.setAlpha(90);
		inactivePaint.setStrokeWidth(5f);
	}

	private void clampRange() {
		if (range.getFirst() <= mapper.getXMax()) {
			range.setFirst(mapper.getXMax());
		}
		if (range.getSecond() >= mapper.getXMin()) {
			range.setSecond(mapper.getXMin());
		}
	}

	/**
	 * Shifts only the chosen edge by the value moved since the last touch; for example, lastX 500
	 * and pos 520 raise that edge by 20.
	 */
	private void moveHandle(float pos, View view, boolean left) {
		float move = pos - lastX;
		if (left) {
			range.setFirst(range.getFirst() + move);
		} else {
			range.setSecond(range.getSecond() + move);
		}
		clampRange();
		lastX = pos;
		view.invalidate();
	}

	/**
	 * Shifts both edges by the same delta, so the band width stays as it is unless clampRange
	 * changes an edge.
	 */
	private void moveBand(float pos, View view) {
		float move = pos - lastX;
		range.setFirst(range.getFirst() + move);
		range.setSecond(range.getSecond() + move);
		clampRange();
		lastX = pos;
		view.invalidate();
	}

	public SpectrumFilter getBand() {
		return band;
	}

	public Span getRange() {
		return range;
	}

	public boolean isActive() {
		return active;
	}

	public boolean onTouch(MotionEvent e, View spectrumView) {
		// While the controller reports another view being dragged, this view ignores the event and
		// returns false, so a drag stays with one band.
		FilterBandView activeView = controller.getActiveView();
		if (activeView != null && activeView != this) {
			return false;
		}
		float x = e.getX();
		float y = e.getY();
		float xval = (float) mapper.pixelToValue(x, 0);
		// A touch strictly between the edges drags the whole band. The handles are tested only
		// when the touch is outside the band, so a point where a handle overlaps the band counts
		// as a band drag.
		if (xval > range.getFirst() && xval < range.getSecond()) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setActive(true);
					lastX = xval;
					spectrumView.invalidate();
					controller.onViewPressed(this);
					break;
				case MotionEvent.ACTION_MOVE:
					moveBand(xval, spectrumView);
					controller.onViewMoved(this);
					break;
				case MotionEvent.ACTION_UP:
					moveBand(xval, spectrumView);
					controller.onViewReleased(this);
					break;
				case MotionEvent.ACTION_CANCEL:
					moveBand(xval, spectrumView);
					break;
				default:
					return false;
			}
		} else if (leftHandle.hitTest(x, y) || rightHandle.hitTest(x, y)) {
			// If both handle boxes contain the point, the left handle wins.
			boolean isLeft = leftHandle.hitTest(x, y);
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setActive(true);
					lastX = xval;
					controller.onViewPressed(this);
					break;
				case MotionEvent.ACTION_MOVE:
					moveHandle(xval, spectrumView, isLeft);
					controller.onViewMoved(this);
					break;
				case MotionEvent.ACTION_UP:
					moveHandle(xval, spectrumView, isLeft);
					controller.onViewReleased(this);
					break;
				case MotionEvent.ACTION_CANCEL:
					moveHandle(xval, spectrumView, isLeft);
					break;
				default:
					return false;
			}
		}
		return true;
	}

	public void draw(Canvas drawCanvas) {
		// Keeps the first edge no greater than the second, so the drawn rectangle is not inverted.
		if (range.getFirst() > range.getSecond()) {
			range.setFirst(range.getSecond());
		}
		double[] floatIn = {range.getFirst(), mapper.getYMin(0)};
		float[] floatOut = mapper.toPixels(floatIn);
		// 20 dp converted to pixels. With density 2 and a 60 px handle, bandOffset is 40 + 30 =
		// 70, and each handle top sits at 70 - 60 / 1.5 = 30.
		float handleOffset = 20 * context.getResources().getDisplayMetrics().density;
		float bandOffset = handleOffset + leftHandle.getHeight() / 2f;
		float y2 = floatOut[1];

		// Integer math places about three quarters of the handle left of the band's left edge; for
		// example, a 50 px bitmap gives 150 / 4 = 37 px.
		leftHandle.setX(floatOut[0] - leftHandle.getWidth() * 3 / 4);
		leftHandle.setY(bandOffset - leftHandle.getHeight() / 1.5f);

		double[] floatIn2 = {range.getSecond(), mapper.getYMin(0)};
		float[] floatOut2 = mapper.toPixels(floatIn2);
		// Only a quarter of the right handle lies left of the right edge (50 / 4 = 12 px for a 50
		// px bitmap), so it mostly hangs outside the band.
		rightHandle.setX(floatOut2[0] - rightHandle.getWidth() / 4);
		rightHandle.setY(bandOffset - rightHandle.getHeight() / 1.5f);

		drawCanvas.drawBitmap(leftHandle.getBitmap(), leftHandle.getX(), leftHandle.getY(), bitmapPaint);
		drawCanvas.drawBitmap(rightHandle.getBitmap(), rightHandle.getX(), rightHandle.getY(), bitmapPaint);

		if (active) {
			// The rectangle runs from the handles' band offset down to the pixel row of the
			// chart's y minimum.
			drawCanvas.drawRect(floatOut[0], bandOffset, floatOut2[0], y2, activePaint);
		} else {
			drawCanvas.drawRect(floatOut[0], bandOffset, floatOut2[0], y2, inactivePaint);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
		this.band.setActive(active);
	}

	public void setBand(SpectrumFilter band) {
		this.band = band;
	}

	class Handle {
		private float x;
		private float y;
		private Bitmap bitmap;
		private DisplayMetrics metrics;
		private int margin;

		public Handle(Context context, int resId) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			metrics = context.getResources().getDisplayMetrics();
			// 15 dp in pixels, e.g. 30 px at density 2.
			margin = Math.round(15 * metrics.density);
		}

		private boolean hitTest(float x, float y) {
			// The hit box starts at the bitmap's top-left corner and grows by margin only to the
			// right and downward.
			RectF container = new RectF(this.x, this.y, this.x + getWidth() + margin, this.y + getHeight() + margin);
			return container.contains(x, y);
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public int getHeight() {
			return bitmap.getHeight();
		}

		public int getWidth() {
			return bitmap.getWidth();
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}
	}
}
