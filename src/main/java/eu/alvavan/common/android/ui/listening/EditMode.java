/*
 * Three editing modes; MeasurementFragment switches its mode button and status icon on them.
 */
package eu.alvavan.common.android.ui.listening;

public enum EditMode {
    CREATE, MOVE, EDIT
}
