/*
 * Pairs an EventStatus with an int position; both are set once in the constructor and afterwards
 * only read through getters.
 */
package eu.alvavan.common.android.ui.listening.model;

import melbetix.status.EventStatus;

public class IndexedItem {

    private int position;
    private EventStatus item;

    public IndexedItem(EventStatus item, int position) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public EventStatus getItem() {
        return item;
    }
}
