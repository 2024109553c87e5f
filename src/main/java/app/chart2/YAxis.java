/*
 * Holds an axis entry's name, title, visibility and TOP or BOTTOM position, plus a map of inner
 * Axis objects by key. The constructor seeds that map with one entry keyed DefaultYAxis, whose
 * side comes from defaultSide.
 */
package app.chart2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class YAxis {
    private String name;
    private Map<String, Axis> axes;
    private String title;
    private Map<String, ?> extras;
    private Position position;
    private boolean visible;

    protected Logger log;

    public YAxis(String name, String title, boolean visible, Position position) {
        this.name = name;
        this.extras = new HashMap<>();
        this.visible = visible;
        this.title = title;
        this.position = position;

        // defaultSide runs before axes is assigned, so it sees null and the default axis gets
        // PRIMARY.
        Axis defaultAxis = new Axis("DefaultYAxis", defaultSide());
        this.axes = new HashMap<>();
        this.axes.put(defaultAxis.key, defaultAxis);

        this.log = LoggerFactory.getLogger(YAxis.class);
    }

    private Side defaultSide() {
        if ( this.axes == null ) {
            return Side.PRIMARY;
        }
        // Once the map exists, odd sizes give PRIMARY and even sizes, zero included, give
        // SECONDARY; e.g. one entry gives PRIMARY.
        int count = this.axes.size();
        return count % 2 == 1 ? Side.PRIMARY : Side.SECONDARY;
    }

    public enum Position {
        TOP, BOTTOM
    }

    public class Axis {
        String key;
        Side side;

        public Axis( String key, Side side ) {
            this.key = key;
            this.side = side;
        }
    }

    public enum Side {
        PRIMARY, SECONDARY;
    }

}
