/*
 * Single-method source that produces a value with no input.
 */
package app.func;

public interface Supplier<T> {

	public T get();
}
