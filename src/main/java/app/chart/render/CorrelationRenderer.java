/*
 * Draws logger positions and dimension lines from them to the peak of a correlation curve on top
 * of a plot. The constructor refreshes the correlation from the database and reads whether a pipe
 * is provided, which picks one of two layouts in draw. With a pipe, two loggers sit at both ends
 * of the summed distances, each with its own label and distance. Without one, a single anchor at x
 * 0 shows both logger names and a distance derived from sound velocity and peak time. All helpers
 * draw on the canvas field and share one mutable textPaint, so draw sets canvas first and resets
 * colors between labels.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.core.ProjectState;
import app.leak.calc.PipeSettings;
import app.res.ids.ColorIds;
import app.res.ids.StringIds;
import app.dialogs.LabelPainter;
import app.dialogs.LabelPainter.HorizontalAlign;
import app.dialogs.LabelPainter.VerticalAlign;
import melbetix.pipe.PipeSegment2;
import app.device.type.Color2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.schedule.source.BaseSource;
import app.chart.DataCurve;
import c.a.a.g.units.UnitFormatter;
import d.a.e.a_2;
import d.a.f.d_2;

import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * A filter overlay which draws logger positions and the distances to the correlation peak.
 *
 */
public class CorrelationRenderer extends AbstractPlotRenderer {

  private final Paint linePaint = new Paint();
  private final Paint textPaint = new Paint();
  private final float density;
  private final LabelPainter textRenderer;
  private final SignalPairCorrelation correlation;
  private final boolean pipeProvided;
  private final PipeSegment2 velocityProvider;
  private final Context context;
  /**
   * Assigned at the start of each draw call; every drawing helper uses it, so they only work
   * during draw.
   */
  private Canvas canvas;

  public CorrelationRenderer(Context context, SignalPairCorrelation correlation) {
    this.context = context;
    this.correlation = correlation;
    this.density = context.getResources().getDisplayMetrics().density;
    textPaint.setStrokeWidth(0);
    textPaint.setColor(Color.BLACK);
    textPaint.setAntiAlias(true);
    linePaint.setStrokeWidth(2);
    linePaint.setColor(Color.GRAY);

    // Create label painter and refresh correlation from database
    textRenderer = new LabelPainter(context);
    // Runs before isPipeProvided is read below, so the layout choice follows the refreshed record.
    ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) correlation);

    pipeProvided = correlation.isPipeProvided();
    velocityProvider = PipeSettings.buildPipeProfile(context);
  }

  @Override
  public void onTouch(MotionEvent event, View origin) {

  }

  /**
   * Draws an arrow at a given point
   */

  private void drawArrow(float x, float y, float dy, float dir) {
    Path line = new Path();
    line.moveTo(x, y);
    // Traces a triangle whose tip lies dy pixels to the side given by dir (-1 left, +1 right) and
    // whose base spans y - dy to y + dy at x.
    line.rLineTo(0, - dy);
    line.rLineTo(dy * dir, dy);
    line.rLineTo(- dir * dy, dy);
    line.rLineTo(0, dy);
    line.close();
    canvas.drawPath(line, linePaint);
  }

  /**
   * draws a dimension line at pixel positions
   */

  private void drawDimensionLine(float xa, float xb, float y) {
    float da = 4 * density;
    float db = 4 * density;
    // Both ends move inward by 4 * density so the arrow tips, which reach 4 * density outward,
    // land exactly on the given xa and xb.
    xa += da;
    xb -= db;

    drawArrow(xa, y, 4 * density, - 1.f);
    canvas.drawLine(xa, y, xb, y, linePaint);
    drawArrow(xb, y, 4 * density, +1.f);

  }

  /**
   * Draws a dimension line between two x positions if they are far enough apart
   */

  private void drawRange(float x1, float x2, float y) {
    // Orders the ends so x1 is the larger; equal values also swap, which changes nothing.
    if (! (x1 > x2)) {
      float swap = x1;
      x1 = x2;
      x2 = swap;
    }
    float da = 3 * density;
    float db = 3 * density;
    // Skips gaps of 12 * density or less; at density 2 anything up to 24 pixels gets no line.
    if (x1 - x2 <= 4 * density * 3) {
      return;
    }

    // With density 1, x1 = 100 and x2 = 10 this passes 13 and 97; drawDimensionLine moves the line
    // ends to 17 and 93, and the arrow tips sit at 13 and 97, three pixels inside each end.
    drawDimensionLine(x2 + da, x1 - db, y + 3 * density);
  }

  /**
   * Draw a label below sd1 and sd to indicate sensor position
   */

  private void drawDistanceLabels(float[] cursorPosPixeled, String nameSD1, String nameSD2, float intersectionX) {
    float[] left = toPixelPoint(new double[] {0, 0});
    // Vertical stick from the pixel y of data point (0, 0) down to the label position, at the
    // label's x.
    canvas.drawLine(cursorPosPixeled[0], left[1], cursorPosPixeled[0], cursorPosPixeled[1], linePaint);

    textPaint.setColor(Color.GRAY);
    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    String labelBetwen =
        nameSD1 + "  ←  " + context.getResources().getString(StringIds.betweenLoggers) + "  →  " + nameSD2;
    textRenderer.drawText(labelBetwen, cursorPosPixeled[0], cursorPosPixeled[1] - 3 * density,
        VerticalAlign.BOTTOM, HorizontalAlign.CENTER, 13, textPaint);

    // A non-negative peak time puts the distance text to the right of the stick, a negative one to
    // its left.
    HorizontalAlign align =
        correlation.getMaxTime() >= 0 ? HorizontalAlign.LEFT : HorizontalAlign.RIGHT;


    // Half the sound velocity times the peak time, made positive: velocity 1200 and time -0.01
    // give 6.
    final double softValue =
        Math.abs(velocityProvider.getSoundVelocity() * .5 * correlation.getMaxTime());
    double d = softValue;
    drawDistanceValue(d, cursorPosPixeled, align, intersectionX);
  }

  /**
   * Draws the value of the distance between soundmic and position marked below the sensorLabel.
   */

  private void drawDistanceValue(final double d, float[] cursorPosPixeled,
      HorizontalAlign alignment, float intersectionX) {
    // Only LEFT and RIGHT are handled below; CENTER is rejected.
    if (alignment == HorizontalAlign.CENTER) {
      throw new IllegalArgumentException();
    }

    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    // Leaves bold, this color and 16 * density size on the shared textPaint, so callers set the
    // color again before the next label.
    textPaint.setColor(context.getResources().getColor(ColorIds.distanceValue));
    textPaint.setTextSize(16 * density);
    Rect textBounds = new Rect();
    String distString = UnitFormatter.getInstance().formatLength(d);
    textPaint.getTextBounds(distString, 0, distString.length(), textBounds);

    float textX;
    if (alignment == HorizontalAlign.LEFT) {
      textX = cursorPosPixeled[0] + 4 * density; // Apply padding to left side
      // If the peak x falls between the stick and the far end of the text plus padding, the text
      // moves past the peak. With density 1, stick at 100 and text width 50, textX is 104; a peak
      // at 130 lies inside 100 to 158, so textX becomes 142.
      if (intersectionX > cursorPosPixeled[0] &&
          intersectionX < textX + textBounds.width() + 4 * density) {

        textX = intersectionX + 3 * 4 * density; // padding to curve
      }
    }
    else {
      textX = cursorPosPixeled[0] - 4 * density; // Apply padding to right side
      // Mirror of the LEFT case: the text ends 4 * density left of the stick and jumps to 12 *
      // density left of the peak when the peak falls inside its span.
      if (intersectionX > textX - textBounds.width() - 4 * density &&
          intersectionX < cursorPosPixeled[0]) {

        textX = intersectionX - 3 * 4 * density; // padding to curve
      }
    }

    // Position label and draw it on canvas
    textRenderer.drawText(distString, textX, cursorPosPixeled[1] + 4 * density, VerticalAlign.TOP,
        alignment, 16,
        textPaint);
  }

  /**
   * draws sensor name and distance value below sensor position
   *
   * @param height x position of the correlation peak in pixels
   */

  private void drawEndLabel(float[] cursorPosPixeled, String endLabel, double distValue,
      HorizontalAlign align, float height) {

    // The height parameter carries the peak's pixel x, which is passed on only to place the
    // distance text clear of it.
    float[] left = toPixelPoint(new double[] {0, 0});
    canvas.drawLine(cursorPosPixeled[0], left[1], cursorPosPixeled[0], cursorPosPixeled[1], linePaint);

    // Set text settings
    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    // Draw label
    textRenderer
        .drawText(endLabel, cursorPosPixeled[0], cursorPosPixeled[1] - 3 * density, VerticalAlign.BOTTOM,
            HorizontalAlign.CENTER, 13, textPaint);
    drawDistanceValue(distValue, cursorPosPixeled, align, height);
  }

  /**
   * Retrieves the names of loggers a correlation was performed with
   */

  private String[] getLoggerNames() {
    BaseSource mapping = ProjectState.getInstance().getCorrelationStore();
    Integer labelA = mapping.getLoggerSerialNoForDeployment(correlation.getLoggerDeploymentId1());
    Integer labelB = mapping.getLoggerSerialNoForDeployment(correlation.getLoggerDeploymentId2());
    // If either serial number is missing, both names come back empty so the labels stay paired.
    if (labelA == null || labelB == null) {
      return new String[] {"", ""};
    }
    return new String[] {Integer.toString(labelA), Integer.toString(labelB)};
  }

  /**
   * Retrieves the device color of a given sound microphone
   */

  private Color2 getLoggerColor(int logIndex) {
    BaseSource mapping = ProjectState.getInstance().getCorrelationStore();
    Integer index = mapping.getLoggerSerialNoForDeployment(logIndex);
    // Returns null when the deployment has no serial number or no logger matches it.
    if (index != null) {
      Logger logger = (Logger) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(index);
      if (logger != null) {
        return logger.getDeviceColor();
      }
    }
    return null;
  }

  /**
   * Retrieve labels for a correlation depending on the logger's color.
   */

  private String[] getLoggerLabels() {
    return new String[] {
        getLoggerLabel(correlation.getLoggerDeploymentId1()),
        getLoggerLabel(correlation.getLoggerDeploymentId2())
    };
  }

  private String getLoggerLabel(int deploymentId) {
    Color2 color2 = getLoggerColor(deploymentId);
    // A null color, from getLoggerColor, falls through to the other label.
    if (color2 == Color2.BLUE) {
      return context.getString(StringIds.blueLoggerLabel);
    }
    else {
      return context.getString(StringIds.otherLoggerLabel);
    }
  }

  @Override
  public void draw(Canvas canvas, a_2 plotContext) {
    // Must run first so plot is set before any toPixel conversion below.
    super.draw(canvas, plotContext);

    this.canvas = canvas;
    textRenderer.setCanvas(canvas);

    DataCurve correlationCurve = this.correlation.getCorrelationCurve();

    // No curve means nothing is drawn, not even logger positions.
    if (correlationCurve == null) {
      return;
    }

    // Locate correlation peak
    int maxPeakIndex = correlationCurve.argMax();
    d_2 seriesIndex0 = plot.C().e(0);
    // Indices outside 0 to seriesIndex0.l() are skipped, so the call to u below only sees indices
    // inside that range.
    if (maxPeakIndex < 0 ||
        maxPeakIndex > seriesIndex0.l()) {
      // Out of range
      return;
    }

    // Pixel x of the peak, from the value seriesIndex0.u returns for its index, converted with
    // trace 0's x bounds; every range and text offset below is measured against it.
    float maxPeakAbsX = (float) toPixelX(seriesIndex0.u(maxPeakIndex), 0);

    if (pipeProvided) { //				DISPLAY OF LOGGER POSITIONS
      // Draw label below with cursor stick
      float[] sd1Coords = toPixelPoint(new double[] {0, plot.F().J0()});
      // The second logger sits at the summed distances scaled by the unit formatter's length
      // factor, so it lines up with the plot's x units; both loggers use the y of plot.F().J0().
      float[] sd2Coords = toPixelPoint(new double[] {
          ((correlation.getDistA() + correlation.getDistB()) * UnitFormatter.getInstance()
              .getLengthFactor()),
          plot.F().J0()});

      Rect textBounds = new Rect();
      textPaint.setTextSize(13 * density);
      textPaint.getTextBounds("M", 0, 1, textBounds);

      // Pushes both label anchors down one text line, measured on "M" at 13 * density, plus 3 *
      // density: a 20 pixel line at density 2 moves them 26 pixels lower.
      sd1Coords[1] += textBounds.height() + 3 * density;
      sd2Coords[1] += textBounds.height() + 3 * density;

      if (CommonAndroidUtil.isApp(context, CommonAndroidUtil.App.EASYSCAN)) {
        // Draw Sensor labels with distance to correlation peak and between
        // sensors.
        String[] labels = getLoggerLabels();

        // Draw label and position
        textPaint.setColor(
            labels[0].equalsIgnoreCase(context.getString(StringIds.blueLoggerLabel))
                ? Color.BLUE : Color.RED);
        // The first logger's distance sits to the right of its stick and the second one's to the
        // left, so both face the peak between them.
        drawEndLabel(sd1Coords, labels[0], correlation.getDistA(),
            HorizontalAlign.LEFT,
            maxPeakAbsX);

        // Draw label and position
        textPaint.setColor(
            labels[1].equalsIgnoreCase(context.getString(StringIds.blueLoggerLabel))
                ? Color.BLUE : Color.RED);
        drawEndLabel(sd2Coords, labels[1], correlation.getDistB(),
            HorizontalAlign.RIGHT,
            maxPeakAbsX);
      }
      else { //				LOGGER NUMBER LABELS
        // Draw Sensor labels with distance to correlation peak and between
        // sensors.
        String[] labels = getLoggerNames();

        // Draw label and position
        textPaint.setColor(Color.GRAY);
        // A first distance above 50 puts its text right of the stick, otherwise left; distance 30
        // gives RIGHT, placing the text on the stick's left.
        drawEndLabel(sd1Coords, labels[0],
            correlation.getDistA(),
            correlation.getDistA() > 50 ? HorizontalAlign.LEFT : HorizontalAlign.RIGHT,
            maxPeakAbsX);

        HorizontalAlign alignHorizontal =
            correlation.getDistB() > 50 ? HorizontalAlign.RIGHT : HorizontalAlign.LEFT;
        drawEndLabel(sd2Coords, labels[1],
            correlation.getDistB(),
            alignHorizontal, maxPeakAbsX);
      }

      // One dimension line from each logger to the peak, each hidden when the gap is too small.
      drawRange(sd1Coords[0], maxPeakAbsX, sd1Coords[1]);
      drawRange(sd2Coords[0], maxPeakAbsX, sd2Coords[1]);
    }
    else {
      // Single anchor at data x 0, placed one text line plus 3 * density below the y of
      // plot.F().J0(), like the two-logger case.
      float[] sim2Coords = toPixelPoint(new double[] {0, plot.F().J0()});
      Rect textBounds = new Rect();
      textPaint.setTextSize(13 * density);
      textPaint.getTextBounds("M", 0, 1, textBounds);

      sim2Coords[1] += textBounds.height() + 3 * density;

      //draw logger labels and distance to the correlation peak
      if (CommonAndroidUtil.isApp(this.context, CommonAndroidUtil.App.EASYSCAN)) {
        String[] labels = getLoggerLabels();
        drawDistanceLabels(sim2Coords, labels[0], labels[1], maxPeakAbsX);
      }
      else {
        String[] labels = getLoggerNames();
        drawDistanceLabels(sim2Coords, labels[0], labels[1], maxPeakAbsX);
      }

      // Only one range is drawn here, from the anchor to the peak.
      drawRange(sim2Coords[0], maxPeakAbsX, sim2Coords[1]);
    }
  }
}
