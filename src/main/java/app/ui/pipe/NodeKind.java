/*
 * Position of the node being edited: left end, right end, between neighbours, or none.
 */
package app.ui.pipe;

public enum NodeKind {
    LEFT_NODE,
    RIGHT_NODE,
    INTERMEDIATE_NODE,
    NO_NODE
}
