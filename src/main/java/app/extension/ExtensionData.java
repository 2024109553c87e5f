package app.extension;

/**
 * Extension block of a CellStatusRecord. Nothing sets or writes one; the record only checks for it.
 */
public class ExtensionData {
}
