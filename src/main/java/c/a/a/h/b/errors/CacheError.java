/*
 * An Error subclass that carries only a message, with no cause.
 */
package c.a.a.h.b.errors;

public class CacheError extends Error {

    public CacheError(String message) {
        super(message);
    }

}
