/*
 * Defines the standard pipe sizes, each with a millimetre value, an inch value and a key, plus a
 * custom entry whose two values are zero. fromDiameterMm turns a stored millimetre value back into
 * a constant. DIAMETER_ORDER sorts a mix of constants and raw millimetre values together.
 * PipeMaterial's velocity tables follow the order of the standard sizes declared here.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

import java.util.Comparator;
import java.util.EnumSet;

/**
 * Pipe diameters in millimetres with their inch equivalents.
 */
public enum PipeDiameter
{
    DIAM_18(18, 0.75, "diam18"),

    DIAM_25(25, 1, "diam25"),

    DIAM_32(32, 1.25, "diam32"),

    DIAM_38(38, 1.5, "diam38"),

    DIAM_50(50, 2, "diam50"),

    DIAM_65(65, 2.5, "diam65"),

    DIAM_80(80, 3, "diam80"),

    DIAM_100(100, 4, "diam100"),

    DIAM_125(125, 5, "diam125"),

    DIAM_150(150, 6, "diam150"),

    DIAM_200(200, 8, "diam200"),

    DIAM_250(250, 10, "diam250"),

    DIAM_300(300, 12, "diam300"),

    DIAM_400(400, 16, "diam400"),

    DIAM_500(500, 20, "diam500"),

    DIAM_600(600, 24, "diam600"),

    DIAM_800(800, 32, "diam800"),

    DIAM_1000(1000, 40, "diam1000"),

    DIAM_1200(1200, 48, "diam1200"),

    DIAM_1500(1500, 60, "diam1500"),

    DIAM_1800(1800, 70, "diam1800"),

    DIAM_2000(2000, 78, "diam2000"),

	/**
	 * Zero in both units, so DIAMETER_ORDER puts it before DIAM_18, and fromDiameterMm(0) returns
	 * it.
	 */
	DIAM_CUSTOM(0, 0, "diamCustom");

    /**
     * Holds the 22 sizes DIAM_18 to DIAM_2000.
     */
    public static final EnumSet<PipeDiameter> STANDARD_SIZES = EnumSet.complementOf( EnumSet.of( DIAM_CUSTOM ));

    /**
     * Orders PipeDiameter and Double (millimetre) values by size, nulls first.
     */
    public static final Comparator<Object> DIAMETER_ORDER = new Comparator<Object>()
        {
            @Override
            public int compare(Object diam1, Object diam2)
            {
                if (diam1 == null)
                {
                    return diam2 == null ? 0 : -1;
                }
                else
                {
                    if (diam2 == null) {
                        return 1;
                    } else {
						// Anything that is neither a Double nor a PipeDiameter fails this cast
						// with ClassCastException; for example, compare(50.0, DIAM_38) compares 50
						// with 38 and is positive.
						double d1 = diam1 instanceof Double ? (Double)diam1 : ((PipeDiameter) diam1).getDiameterMm();
						double d2 = diam2 instanceof Double ? (Double)diam2 : ((PipeDiameter) diam2).getDiameterMm();
                        // Double.compareTo places NaN after every number and -0.0 before 0.0.
                        return Double.valueOf( d1 ).compareTo( d2 );
                    }
                }
            }
        };

    PipeDiameter(double diameter_mm, double diameter_inch, @NonNull String key)
    {
        this.diameterMm = diameter_mm;
        this.diameterInches = diameter_inch;
        this.key = key;
		// toString returns this value, so DIAM_50 prints as "diam50" rather than its constant
		// name.
		displayName = key;
    }

    @NonNull
	public static PipeDiameter fromDiameterMm(double diameter_mm)
	{
		PipeDiameter ret = DIAM_CUSTOM;
		for(PipeDiameter d: PipeDiameter.values()){
			// Uses exact double equality: 50.0 gives DIAM_50, while 50.5 matches nothing and
			// leaves the DIAM_CUSTOM default.
			if(diameter_mm==d.getDiameterMm()) {
				ret = d;
				break;
			}
		}
		return ret;
	}

    public double getDiameterInches()
    {
        return diameterInches;
    }

    public double getDiameterMm()
    {
        return diameterMm;
    }

    private double diameterInches;
    private double diameterMm;
    @NonNull
    private String key;

    private String displayName;

    @Override
    public String toString() {
        return displayName == null ? name() : displayName;
    }
}
