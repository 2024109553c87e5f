/*
 * Returns the first non-null of a value and two lazily called suppliers, else null.
 */
package app.func;

public class Fallbacks {

	public static <T> T coalesce(T x, Supplier<T> f1, Supplier<T> f2) {
		if (x == null) {
			if ((x = f1.get()) == null) {
				x = f2.get();
			}
		}
		return x;
	}

}
