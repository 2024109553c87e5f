/*
 * Holds a map from integer keys to inner maps, which starts out empty.
 */
package app.config;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class NestedCache {

    @NonNull
    private final Map<Integer, Map<Integer,?>> cache = new HashMap<>();

}
