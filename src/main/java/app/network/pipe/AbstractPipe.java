package app.network.pipe;

import app.device.UnitSystem;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;
import melbetix.pipe.PipeSegmentUtils;
import app.stats.PiecewiseLinearFunction;

import java.util.List;

public abstract class AbstractPipe<DT> implements PipeSegment2<DT> {

    /**
     *  Berechnet die Schallgeschwindigkeit aus Rohrmaterial und Durchmesser.
     *
     * @return Schallgeschwindigkeit im Rohr in [m/s] oder {@code Double.NaN}.
     * @see #calcSoundVelocity(Double)
     * @see #calcSoundVelocity(PipeMaterial material, PipeDiameter diameter, double diameterMm)
     */
    public double calcSoundVelocity() {
        // Passes the stored diameter constant directly; getDiameterMm() is used only when that
        // constant is DIAM_CUSTOM.
        return calcSoundVelocity(this.getMaterial(), this.getDiameter(), this.getDiameterMm());
    }

    /**
     * Vergleicht zwei {@code PipeSegment}e basierend auf deren UUID.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Any AbstractPipe subclass with the same UUID counts as equal, whatever its concrete
        // type.
        if (!(obj instanceof AbstractPipe<?>))
            return false;

        String uuid1 = this.getUuid();
        // Without a UUID this falls back to identity, matching hashCode's fallback.
        if (uuid1 == null)
            return super.equals(obj);

        String uuid2 = ((AbstractPipe<?>) obj).getUuid();
        return uuid1.equals(uuid2);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: equal UUIDs give equal hashes, and a missing UUID uses the
        // identity hash.
        String uuid = this.getUuid();
        if (uuid == null)
            return super.hashCode();
        else
            return uuid.hashCode();
    }

    /**
     * Berechnet die Schallgeschwindigkeit im Rohr.
     *
     * @param defSoundVelocity Wert in [m/s]
     * @return Schallgeschwindigkeit, falls berechenbar, sonst {@code defSoundVelocity}
     */
    public Double calcSoundVelocity(Double defSoundVelocity)
    {
        // Unlike the no-argument overload, this one derives the diameter constant from millimetres
        // and returns the default for OTHER or zero millimetres.
        return calcSoundVelocity(getMaterial(), getDiameterMm(), defSoundVelocity);
    }

    /**
     * Berechnet die Schallgeschwindigkeit (vorzugsweise aus {@code material} und {@code diameterMm}, sonst aus {@code defSoundVelocity}).
     *
     * @param defSoundVelocity Wert in [m/s], Rückgabewert, falls nicht berechenbar
     * @return Schallgeschwindigkeit in [m/s] oder {@code Double.NaN}
     */
    public static Double calcSoundVelocity(PipeMaterial material, Double diameterMm, Double defSoundVelocity)
    {
        // return the default if no material or no diam set
        if (material == PipeMaterial.OTHER || diameterMm == 0)
            return defSoundVelocity;

        // Reached only with a known material and a nonzero diameter. The diameter constant comes
        // from the millimetre value.
        return calcSoundVelocity(material, diameterMm);
    }

    /**
     * Berechnet die Schallgeschwindigkeit
     * @return Geschätzte Schallgeschwindigkeit in [m/s] oder {@code Double.NaN}
     *      (z.B. wenn {@code material == PipeMaterial.OTHER})
     * @see #calcSoundVelocity(PipeMaterial material, PipeDiameter diameter, double diameterMm)
     */
    public static Double calcSoundVelocity(PipeMaterial material, Double diameterMm)
    {
        return calcSoundVelocity(material, PipeDiameter.fromDiameterMm(diameterMm), diameterMm);
    }

    /**
     * Berechnet die Schallgeschwindigkeit
     * @return Geschätzte Schallgeschwindigkeit in [m/s] oder {@code Double.NaN}
     *      (z.B. wenn {@code material == PipeMaterial.OTHER})
     * @see PipeMaterial#getSoundVelocity(PipeDiameter)
     * @see PiecewiseLinearFunction#value(double)
     */
    public static double calcSoundVelocity(PipeMaterial material, PipeDiameter diameter, double diameterMm)
    {
        // OTHER yields NaN rather than a default. Callers that need a fallback use the
        // three-argument Double overload.
        if (material == PipeMaterial.OTHER)
            return Double.NaN;

        // Interpolate if necessary
        if (diameter == PipeDiameter.DIAM_CUSTOM)
        {
            // The last enum constant is left out. Every other diameter becomes one node of
            // (millimetres, velocity for this material).
            PipeDiameter[] diameters = PipeDiameter.values();
            double[][] nodes = new double[diameters.length-1][2];
            for (int i=0; i < nodes.length; ++i)
            {
                nodes[i][0] = diameters[i].getDiameterMm();
                nodes[i][1] = material.getSoundVelocity(diameters[i]);
            }
            // The nodes are rebuilt on every call for a custom diameter and follow the enum's
            // declaration order.
            PiecewiseLinearFunction func = new PiecewiseLinearFunction(nodes);
            return func.value(diameterMm);
        }

        // Get simple sound velocity table value
        return material.getSoundVelocity(diameter);
    }

    /**
     * Kopiert die <b>Eigenschaften</b> dieses Rohrs in das {@code pipe}.
     */
    @Override
    public void copyPropertiesTo(PipeSegment2<?> pipe) {
        // This pipe is the source and the argument is the target.
        PipeSegmentUtils.copyProperties(this, pipe);
    }

    // region delegating to PipeSegmentUtils

    /**
     * Prüft, ob diese Leitung am Knoten mit der angegebenen ID angeschlossen ist.
     *
     * @param nodeId Knoten-ID
     */
    @Override
    public PipeSegment2 getSegmentAtNodeId(Integer nodeId)
    {
        // Returns whatever checkNodeId yields for this pipe and node id.
        return PipeSegmentUtils.checkNodeId(this, nodeId);
    }


    /**
     * Liefert eine Liste der Knoten-IDs einer Leitung.
     */
    @Override
    public List getNodeIds() {
        return PipeSegmentUtils.getNodeIds(this);
    }

    /**
     * Liefert den {@link GeoPoint} des jeweils anderen Leitungsendes.
     *
     * @param pt Anschlusspunkt
     * @return Koordinate des, bezogen auf die als Eingabeparameter gelieferte Koordinate, anderen Endes
     * der Leitung.
     */
    @Override
    public GeoPoint getOtherCoord(GeoPoint pt) {
        return PipeSegmentUtils.getOtherCoord(this, pt);
    }

    /**
     * Liefert das andere (nicht <code>thisNode</code>) Leitungsende.
     *
     * @param thisNode Innerhalb des zu liefernden Leitungsendes enthaltene Knoten-Id
     * @return Das andere Leitungsende
     */
    @Override
    public PipeNode2 getOtherNode(Integer thisNode) {
        return PipeSegmentUtils.getOtherNodeFromId(this, thisNode);
    }

    @Override
    public Integer getOtherNodeId(Integer thisNode) {
        return PipeSegmentUtils.getOtherNodeIdOf(this, thisNode);
    }

    /**
     * Liefert den Durchmesser für ein spezifisches Masssystem.
     *
     * @param unitSystem Masssystem
     */
    @Override
    public double getDiameterForMeasurementSystem(UnitSystem unitSystem) {
        return PipeSegmentUtils.getDiameterForSystem(this, unitSystem);
    }

    /**
     * Berechnet die erwartete Schalldaempfung in [dB].
     *
     * @see PipeSegmentUtils#getAttenuationDb(PipeSegment2)
     */
    @Override
    public double getAttenuationDb() {
        return PipeSegmentUtils.getAttenuationDb(this);
    }

    // endregion delegating to PipeSegmentUtils

}
