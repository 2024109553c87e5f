/*
 * Callback that receives a map layer reported as changed.
 */
package app.map.gesture.listener;

import org.mapsforge.map.layer.Layer;

public interface LayerListener {
    void onLayerChanged(Layer layer);
}
