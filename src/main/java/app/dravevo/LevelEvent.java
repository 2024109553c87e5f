/*
 * Carries a level and the block number it belongs to from fireLevel to onSchedule; toString
 * reports both, for example "level= 7 blockNo=2".
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class LevelEvent extends EventObject {

    private int level;
    private int blockNo;

    public LevelEvent(Object source, int level, int blockNo) {
        super(source);
        this.level = level;
        this.blockNo = blockNo;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "level= " + level + " blockNo=" + blockNo;
    }

}
