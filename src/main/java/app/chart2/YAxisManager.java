/*
 * Process-wide registry of YAxis objects by name that tells Observable listeners which name
 * changed. Both addAxis and notifyChanged do nothing while FeatureFlags reports disabled.
 */
package app.chart2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class YAxisManager extends Observable {

    private static volatile YAxisManager instance;
    protected Map<String, YAxis> yAxes;
    protected Logger log;

    private YAxisManager() {
        this.yAxes = new HashMap<>();
        this.log = LoggerFactory.getLogger(YAxisManager.class);
    }

    public static YAxisManager getInstance() {
        // Double-checked locking: volatile makes a fully built instance visible to other threads,
        // and the second null check inside the lock stops two threads from each creating one.
        if ( instance == null ) {
            synchronized (YAxisManager.class) {
                if ( instance == null ) {
                    instance = new YAxisManager();
                }
            }
        }
        return instance;
    }

    public void addAxis( String name, boolean visible, YAxis.Position position ) {
        if ( !FeatureFlags.getInstance().isEnabled() ) {
            return;
        }
        // The name doubles as the title, and an existing axis with the same name is replaced.
        YAxis yAxis = new YAxis(name, name, visible, position);
        yAxes.put( name, yAxis );
        this.notifyChanged(name);
    }

    public void notifyChanged( String name ) {
        if ( !FeatureFlags.getInstance().isEnabled() ) {
            return;
        }
        // Observable notifies observers only after setChanged, so this order is required;
        // observers receive the axis name as the argument.
        this.setChanged();
        this.notifyObservers(name);
    }

 }
