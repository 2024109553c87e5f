/*
 * Two colors, RED and BLUE, plus UNDEFINED for no color.
 */
package app.device.type;

public enum Color2 {
    RED, BLUE, UNDEFINED
}
