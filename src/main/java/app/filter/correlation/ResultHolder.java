/*
 * Empty final generic class with no fields or methods.
 */
package app.filter.correlation;

public final class ResultHolder<DT> {

}
