/*
 * Declares an empty class with no fields or methods; LocalDataSource creates one instance of it.
 */
package app.data.local.repositories;

public class ScratchHolder {



}
