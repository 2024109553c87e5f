/*
 * A pipe segment between two nodes. It adds to the geometry an editable diameter, material, sound
 * velocity, length and map line style, plus modification records typed by DT. PipeSegmentUtils
 * holds static helpers that implementations can call for these operations. They copy properties,
 * find the node or coordinate opposite a given one, convert the diameter between unit systems and
 * work out attenuation from velocity and length.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

import app.device.UnitSystem;
import app.device.model.Identifiable;
import app.device.model.ModificationRecord;
import geo.model.GeoPoint;

import java.util.List;

public interface PipeSegment2<DT> extends ModificationRecord<DT>, Identifiable, PipeGeometry {
    void copyPropertiesTo(PipeSegment2<?> target);
    @Override
    double getAttenuationDb();
    PipeDiameter getDiameter();
    double getDiameterForMeasurementSystem(UnitSystem measurementSystem);
    double getDiameterMm();
    @NonNull
    String getLineColor();
    double getLineOpacity();
    double getLineWidth();
    PipeMaterial getMaterial();
    @NonNull
    List<Integer> getNodeIds();
    GeoPoint getOtherCoord(GeoPoint coord);
    PipeNode2 getOtherNode(@NonNull Integer nodeId);

    double getSoundVelocity();
    void setDiameter(PipeDiameter diameter);
    void setDiameterMm(double diameterMm);
    void setLineColor(@NonNull String lineColor);
    void setLineOpacity(double lineOpacity);
    void setLineWidth(double lineWidth);
    void setMaterial(PipeMaterial material);
    void setNode1(PipeNode2 node);
    void setNode2(PipeNode2 node);
    void setPipeLength(double pipeLength);
    void setSoundVelocity(double soundVelocity);
}
