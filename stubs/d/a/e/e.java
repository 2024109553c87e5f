// Stand-in for the point styles of the charting library imported as d.a.* (not served here).
package d.a.e;

public enum e {
    POINT
}
