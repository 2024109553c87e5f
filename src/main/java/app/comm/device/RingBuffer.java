package app.comm.device;

import java.util.Observable;

/**
 * This class implements a simple ring buffer with a fixed storage capacity of max.
 * 2147483647 integer elements.
 *
 */
public class RingBuffer extends Observable {
    private int capacity;
    private int writeIndex;
    private int readIndex;
    private int count;
    private int[] buffer;
    /**
     * A one-shot flag. It is cleared after each notification, so observers must re-enable it to
     * hear again.
     */
    private boolean notifyEnabled; 

    /**
     * Creates a RingBuffer for integer elements with a fixed storage capacity.
     * 
     * @param capacity The maximum (and fixed) number of elements to be storable.  
     */
    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new int[this.capacity];
        // Resets positions only. The new array is already zero-filled.
        this.clear();
        this.notifyEnabled = false;
    }

    
    /**
     * Triggers a "changed" notification.
     */
    private void notifyIfPending() {
        // Fires at most once per enable. setChanged is required, or Observable skips
        // notifyObservers. From add and addAll, observers run while this buffer's lock is held.
        if (this.notifyEnabled) {
            this.notifyEnabled = false;
            setChanged();
            notifyObservers();
        }
    }

    
    private void push(int element) {
        // When full, new elements are dropped and older ones are kept.
        if (this.count == this.capacity) {
            // Buffer is full
            return;
        }
        this.buffer[this.writeIndex] = element;
        this.writeIndex++;
        if (this.writeIndex == this.capacity) {
            this.writeIndex = 0;
        }
        this.count++;
    }

    
    /**
     * Clears the buffer (i.e., all read and write positions).
     */
    public synchronized void clear() {
        // Stored values are not erased. Only the indexes and count are reset.
        this.writeIndex = 0;
        this.readIndex = 0;
        this.count = 0;
    }

    
    /**
     * @return The number of elements stored in the buffer.
     */
    public int size() {
        return this.count;
    }
    
    
    /**
     * Pops a single element from the buffer.
     * 
     * @return If the buffer is empty, it returns {@link Integer#MIN_VALUE}.  
     */
    public synchronized int pop() {
        // Integer.MIN_VALUE can also be a stored element, so check size() to tell an empty buffer
        // from a stored MIN_VALUE.
        if (this.count == 0) {
            // Buffer is empty
            return Integer.MIN_VALUE;
        }
        int elem = this.buffer[this.readIndex];

        this.count--;
        this.readIndex++;
        if (this.readIndex == this.capacity) {
            this.readIndex = 0;
        }
        
        return elem;
    }


    /**
     * Drains the buffer into a new integer array.
     * 
     * @return If the buffer is empty, it returns {@code null}.  
     */
    public synchronized int[] drain() {
        if (this.count == 0) {
            // Buffer is empty
            return null;
        }
        // Elements come out oldest first and the buffer ends empty. The lock is reentrant, so pop
        // can be called here.
        int[] elems = new int[this.count];
        for (int i = 0; i < elems.length; i++) {
            elems[i] = this.pop();
        }
        return elems;
    }

    
    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled =  enabled;
        // Notify now if elements are already buffered.
        if (enabled && this.count > 0) {
            this.notifyIfPending();
        }
    }
    
    
    public synchronized void add(int element) {
        this.push(element);
        this.notifyIfPending();
    }
    
    
    /**
     * Sends one notification per batch, after all elements are pushed. Elements beyond capacity
     * are dropped.
     */
    public synchronized void addAll(int[] elements) {
        if (elements == null) {
            return; // Silently ignore
        }
        if (elements.length == 0) {
            return; // Silently ignore
        }
        for (int i = 0; i < elements.length; i++) {
            this.push(elements[i]);
        }
        this.notifyIfPending();
    }
    
}
