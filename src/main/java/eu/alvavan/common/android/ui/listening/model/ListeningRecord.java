/*
 * Holds a name together with an int start and end; all three are fixed by the constructor and
 * exposed only through getters.
 */
package eu.alvavan.common.android.ui.listening.model;

public class ListeningRecord {

    private int start;
    private String name;
    private int end;

    public ListeningRecord(String name, int start, int end) {
        this.start = start;
        this.name = name;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }
}
