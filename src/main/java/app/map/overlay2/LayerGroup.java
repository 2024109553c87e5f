/*
 * Bundles several layers into one map layer that shares one OverlayType. Each child is drawn in
 * list order, so later children paint over earlier ones.
 */
package app.map.overlay2;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;

import app.mapsupport.OverlayType;

public class LayerGroup extends Layer implements TypedOverlay {
    /**
     * Copy-on-write lets draw iterate a snapshot while addLayers runs on another thread, without
     * ConcurrentModificationException.
     */
    private List<Layer> layers = new CopyOnWriteArrayList<>();
    private OverlayType type;

    public LayerGroup(OverlayType type) {
        this.type = type;
    }

    @Override
    public OverlayType getType() {
        return this.type;
    }

    public synchronized void addLayers(Collection<? extends Layer> layers) {
        for (Layer layer : layers) {
            // Children get the group's display model before they are added. It may still be null
            // if the group is not on a map yet, and onAdd covers that case.
            layer.setDisplayModel(this.displayModel);
        }
        this.layers.addAll(layers);
        this.requestRedraw();
    }

    /**
     * Returns the live list; layers added through it skip the display-model step that addLayers
     * performs.
     */
    public List<Layer> getLayers() {
        return this.layers;
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        for (Layer layer : this.layers) {
            layer.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
        }
    }

    @Override
    protected void onAdd() {
        for (Layer layer : this.layers) {
            layer.setDisplayModel(this.displayModel);
        }
    }
}
