/*
 * Supplies a project name; ensureProject uses it when no stored project can be loaded.
 */
package app.core;

public interface ProjectNameProvider {

    String getName();
}
