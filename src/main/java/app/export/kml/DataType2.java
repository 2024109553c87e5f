/*
 * Value types a KML schema field may declare, written lowercased by SimpleField.
 */
package app.export.kml;

public enum DataType2 {

	STRING,
	INT,
	UINT,
	SHORT,
	USHORT,
	FLOAT,
	DOUBLE,
	BOOL,

}
