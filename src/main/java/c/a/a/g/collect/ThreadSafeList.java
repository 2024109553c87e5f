package c.a.a.g.collect;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThreadSafeList<T> {

    private final List<T> items = Collections.synchronizedList(new ArrayList<>());

    /**
     * Method to add item.
     *
     * @param item item
     */
    public void add(T item) {
        items.add(item);
    }

    /**
     * Method to generate T[] array.
     *
     * @param templateClass class of objects
     * @return array
     */
    @SuppressWarnings("unchecked")
    public T[] toArray(Class<T> templateClass) {
        // Holds the list's own lock so no add can change the size between sizing the array and
        // filling it.
        synchronized (items) {
            // Array.newInstance creates an array of the runtime class, which makes the unchecked
            // cast hold.
            T[] array = (T[]) (Array.newInstance(templateClass, items.size()));
            for (int i = 0; i < items.size(); i++) {
                array[i] = items.get(i);
            }
            return array;
        }
    }
}
