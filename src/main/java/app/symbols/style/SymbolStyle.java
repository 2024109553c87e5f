package app.symbols.style;

/**
 * Generic Style for a map symbol.
 *
 * Defines the Stroke/Fill color, Stroke width, Opacity (for Fill) and optionally
 * the rotation as well as scaling.
 */
public class SymbolStyle {

    /**
     * Color and fillColor stay 0 until set.
     */
    private int color;

    /**
     * Defaults: scale 1.0, stroke width 1, opacity 75 and rotation 0.
     */
    private double scale = 1.0;

    private int strokeWidth = 1;

    private int opacity = 75;

    private int fillColor;

    public int getColor() {
        return color;
    }

    public int getStrokeColor() {
        return color;
    }

    public double getRotation() {
        return rotation;
    }

    public double getScale() {
        return scale;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    private double rotation = 0.0;
}
