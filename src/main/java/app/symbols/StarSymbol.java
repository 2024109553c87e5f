/*
 * Styled symbol whose shape is a fixed list of points, each multiplied by the screen density.
 */
package app.symbols;

import java.util.Arrays;
import java.util.List;

import app.stats.Point2;

public class StarSymbol extends StyledSymbol {
    /**
     * A new list is built on every call; at 160 dpi, (-12,-12) becomes (-1920,-1920), and the
     * order of the twelve points is kept.
     */
    public List<Point2> getShape() {
        return Arrays.asList(
                scale(new Point2(5, 0)),
                scale(new Point2(0, -9)),
                scale(new Point2(8, 0)),
                scale(new Point2(-12, -12)),
                scale(new Point2(-14, 12)),
                scale(new Point2(9,0)),
                scale(new Point2(0, 15)),
                scale(new Point2(-5,0)),
                scale(new Point2(10, 10)),
                scale(new Point2(9, -10)),
                scale(new Point2(-5, 0)),
                scale(new Point2(0, -7)));
    }
}
