/*
 * Method-less marker type; EMPTY is the shared default that AxisType's marker field starts with.
 */
package app.axis;

public interface Placeholder {


    Placeholder EMPTY = new Placeholder() { };
}
