// Stand-in for the XY chart renderer settings of the charting library imported as d.a.* (not
// served here): the series styles, the axis ranges per scale (each bound set or left to the data),
// margins, colours, text sizes, tick labels and titles that the chart draws with.
package d.a.g;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class d_2 {

    private final List<c_2> styles = new ArrayList<>();
    private final double[] minX;
    private final double[] maxX;
    private final double[] minY;
    private final double[] maxY;
    private final SortedMap<Double, String> xTextLabels = new TreeMap<>();
    private int xLabels = 5;
    private int yLabels = 5;
    private int[] margins = {20, 30, 10, 20};
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private final int[] yLabelsColor;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private String xTitle;
    private String chartTitle;

    /** Settings for a chart of that many scales (y axes). */
    public d_2(int scales) {
        minX = unset(scales);
        maxX = unset(scales);
        minY = unset(scales);
        maxY = unset(scales);
        yLabelsColor = new int[scales];
        java.util.Arrays.fill(yLabelsColor, Color.LTGRAY);
    }

    private static double[] unset(int scales) {
        double[] bounds = new double[scales];
        java.util.Arrays.fill(bounds, Double.NaN);
        return bounds;
    }

    // ---------- series styles ----------

    /** Adds the style of the next series. */
    public void a(c_2 style) {
        styles.add(style);
    }

    /** The style of the series at an index. */
    public c_2 p(int index) {
        return styles.get(index);
    }

    /** The number of series styles. */
    public int q() {
        return styles.size();
    }

    /** Removes a series style. */
    public void Q(c_2 style) {
        styles.remove(style);
    }

    // ---------- axis ranges ----------

    /** The number of scales. */
    public int u0() {
        return minX.length;
    }

    /** The x axis maximum of scale 0. */
    public double v0() {
        return w0(0);
    }

    /** The x axis maximum of a scale. */
    public double w0(int scale) {
        return maxX[scale];
    }

    /** The x axis minimum of scale 0. */
    public double x0() {
        return y0(0);
    }

    /** The x axis minimum of a scale. */
    public double y0(int scale) {
        return minX[scale];
    }

    /** The y axis maximum of scale 0. */
    public double J0() {
        return K0(0);
    }

    /** The y axis maximum of a scale. */
    public double K0(int scale) {
        return maxY[scale];
    }

    /** The y axis minimum of a scale. */
    public double L0(int scale) {
        return minY[scale];
    }

    /** Whether the x axis maximum of a scale is set. */
    public boolean e1(int scale) {
        return !Double.isNaN(maxX[scale]);
    }

    /** Whether the y axis maximum of a scale is set. */
    public boolean f1(int scale) {
        return !Double.isNaN(maxY[scale]);
    }

    /** Whether the x axis minimum of a scale is set. */
    public boolean g1(int scale) {
        return !Double.isNaN(minX[scale]);
    }

    /** Whether the y axis minimum of a scale is set. */
    public boolean h1(int scale) {
        return !Double.isNaN(minY[scale]);
    }

    /** Sets the x axis maximum of scale 0. */
    public void q1(double value) {
        r1(value, 0);
    }

    /** Sets the x axis maximum of a scale. */
    public void r1(double value, int scale) {
        maxX[scale] = value;
    }

    /** Sets the x axis minimum of scale 0. */
    public void s1(double value) {
        t1(value, 0);
    }

    /** Sets the x axis minimum of a scale. */
    public void t1(double value, int scale) {
        minX[scale] = value;
    }

    /** Sets the y axis maximum of scale 0. */
    public void x1(double value) {
        maxY[0] = value;
    }

    /** Sets the y axis minimum of scale 0. */
    public void z1(double value) {
        minY[0] = value;
    }

    // ---------- labels and titles ----------

    /** Sets the number of automatic x labels (0: only the text labels). */
    public void u1(int count) {
        xLabels = count;
    }

    /** Removes all x text labels. */
    public void j0() {
        xTextLabels.clear();
    }

    /** Adds an x text label (a tick, labelled when the text is not empty) at a value. */
    public void i0(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** Sets the number of y labels. */
    public void B1(int count) {
        yLabels = count;
    }

    /** Sets the alignment of the y labels. */
    public void C1(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** Sets the x axis title. */
    public void w1(String title) {
        xTitle = title;
    }

    /** Sets the chart title. */
    public void x(String title) {
        chartTitle = title;
    }

    /** Sets the text size of the labels. */
    public void m1(float size) {
        labelsTextSize = size;
    }

    /** Sets the text size of the titles. */
    public void V(float size) {
        axisTitleTextSize = size;
    }

    // ---------- colours and margins ----------

    /** Sets the margins in pixels: top, left, bottom, right. */
    public void W(int[] margins) {
        this.margins = margins.clone();
    }

    /** Sets the colour of the margins around the plot. */
    public void n1(int color) {
        marginsColor = color;
    }

    /** Sets whether the background colour is painted. */
    public void R(boolean apply) {
        applyBackgroundColor = apply;
    }

    /** Sets the background colour. */
    public void T(int color) {
        backgroundColor = color;
    }

    /** Sets the colour of the axes. */
    public void S(int color) {
        axesColor = color;
    }

    /** Sets the colour of the titles. */
    public void U(int color) {
        labelsColor = color;
    }

    /** Sets the colour of the x labels. */
    public void v1(int color) {
        xLabelsColor = color;
    }

    /** Sets the colour of the y labels of a scale. */
    public void E1(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    // Called with false by the code; what they switch off could not be told from the callers,
    // and the plain drawing has none of it: they do nothing.
    public void d0(boolean enabled) {
    }

    public void g0(boolean enabled) {
    }

    public void h0(boolean enabled) {
    }

    public void o1(boolean x, boolean y) {
    }

    // ---------- read by the chart ----------

    public int[] margins() {
        return margins;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor[scale];
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public SortedMap<Double, String> xTextLabels() {
        return Collections.unmodifiableSortedMap(xTextLabels);
    }

    public int xLabels() {
        return xLabels;
    }

    public int yLabels() {
        return yLabels;
    }

    public String xTitle() {
        return xTitle;
    }

    public String chartTitle() {
        return chartTitle;
    }
}
