/*
 * Three correlation domain choices: automatic, time or frequency.
 */
package app.filter.correlation;

public enum CorrelationDomain {

    AUTO,

    TIME,

    FREQUENCY

}
