/*
 * Builds one selectable diameter option for each PipeDiameter constant and finds the option that
 * matches a diameter value in millimetres. The constructor reads the localized custom label into a
 * static field before it creates any option, because each DiameterOption reads that field when it
 * builds its own label. Every option is an inner instance tied to this DiameterModels. The
 * DIAM_CUSTOM option is kept separately so that findModel can hand it back for any diameter
 * without an exact match. setDiameter then stores the actual value and relabels that same shared
 * object.
 */
package app.garlaza;

import android.content.Context;

import app.res.ids.StringIds;
import c.a.a.g.units.UnitFormatter;
import c.a.a.g.units.UnitSystem;

import melbetix.pipe.PipeDiameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class DiameterModels {

    private List<DiameterOption> models = new ArrayList<>();
    private Logger logger = LoggerFactory.getLogger(DiameterModels.class);
    /**
     * Static, so every DiameterOption can read it. Each new DiameterModels overwrites it, and
     * labels built after that use the latest string.
     */
    private static String customLabel;
    private DiameterOption customModel;

    public DiameterModels(Context context) {

        // Must run before the loop below, or the DIAM_CUSTOM option would take a null label.
        customLabel = context.getResources().getString(StringIds.other);

        for(PipeDiameter d : PipeDiameter.values()) {
            DiameterOption option = new DiameterOption(d);
            if (d == PipeDiameter.DIAM_CUSTOM) {
                customModel = option;
            }
            models.add(option);
        }
    }

    /**
     * Matches with exact double equality against each option's millimetre diameter, in enum order.
     * Returns the first hit, or the custom option when nothing matches (for example 101.6 when no
     * constant has exactly that value).
     */
    public DiameterOption findModel(double diameter) {

        if (models.isEmpty()) {
            logger.error("Initialize diam model first");
            return null;
        }

        for (DiameterOption m : models) {
            if (diameter == m.getDiameter()) {
                return m;
            }
        }

        return customModel;
    }

    public DiameterOption[] getModels() {
        if (models.isEmpty()) {
            logger.error("Initialize diam model first");
            return null;
        }

        // A new array on every call, but it holds the same option objects, so a later setDiameter
        // on the custom option shows up in arrays handed out earlier.
        return models.toArray(new DiameterOption[models.size()]);
    }

    public class DiameterOption {

        private PipeDiameter material;
        private double diameter = 0;
        private String label;

        public DiameterOption(PipeDiameter d) {
            this.material = d;
            this.diameter = d.getDiameterMm();
            // The label is fixed when the option is built, using the unit system active at that
            // moment. The custom constant uses the localized custom text instead of a number.
            this.label = d == PipeDiameter.DIAM_CUSTOM ? DiameterModels.customLabel : String.valueOf(valueFor(UnitFormatter.getInstance().getSystem(), d));
        }

        private double valueFor(UnitSystem system, PipeDiameter diameter) {
            return system == UnitSystem.METRIC ? diameter.getDiameterMm() : diameter.getDiameterInches();
        }

        public double getDiameter() {
            return this.diameter;
        }

        String getLabel() {
            return this.label;
        }

        public PipeDiameter getMaterial() {
            return this.material;
        }

        /**
         * Changes this option in place and returns it so calls can be chained. The label becomes
         * the custom text followed by the formatted value in brackets.
         */
        public DiameterOption setDiameter(double diameter) {
            this.diameter = diameter;
            String str = String.valueOf(UnitFormatter.getInstance().formatSmallLengthValue(diameter));
            this.label = DiameterModels.customLabel + "("+str+")";
            return this;
        }
    }
}
