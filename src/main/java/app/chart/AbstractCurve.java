package app.chart;

public abstract class AbstractCurve implements Curve {

    /**
     * Index offset; the position of an index is (offset + index) * delta
     */
    protected int offset;

    protected double delta;

    /**
     * Example: offset 2, delta 0.5 and index 3 give (2 + 3) * 0.5 = 2.5.
     */
    @Override
    public double getPosition(int index) {
        return (offset + index) * delta;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public double getDelta() {
        return delta;
    }
}
