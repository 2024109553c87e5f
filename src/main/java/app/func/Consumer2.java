/*
 * Single-method callback that receives one value and returns nothing.
 */
package app.func;

public interface Consumer2<T> {

	void accept(T obj);

}
