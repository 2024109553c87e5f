/*
 * Common grid view of a sampled curve: offset, spacing, length and the position of an index.
 */
package app.chart;

public interface Curve {

    double getPosition(int index);

    int getOffset();

    double getDelta();

    int getLength();
}
