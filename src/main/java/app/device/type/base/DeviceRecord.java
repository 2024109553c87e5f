/*
 * DeviceBase subtype made comparable via the raw, untyped Comparable interface.
 */
package app.device.type.base;

public class DeviceRecord extends DeviceBase implements Comparable {
	@Override
	public int compareTo(Object obj) { throw null; }
}
