/*
 * Each pipe material has a property key, a display label and a table of 22 sound velocities, one
 * for each standard PipeDiameter in declared order. getSoundVelocity maps a diameter to its slot
 * in the table. A material with no table, and the custom diameter, both give NaN. fromKey finds a
 * material by its current label, which setLabel can change for the whole process. isLowVelocity
 * splits velocities at a fixed 650 threshold.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Speed of sound in common pipe materials, one value per standard {@link PipeDiameter}.
 */
public enum PipeMaterial
{
    /** Cast Iron, Grey Iron */

    CAST_IRON( "castIronMaterial", "Cast Iron, Grey Iron", new double[] { 1400, 1378, 1362, 1354, 1339, 1320, 1310, 1292, 1255, 1255, 1226, 1204, 1186, 1145, 1126, 1100, 1083, 1062, 1050, 1040, 1033, 1030 } ),

    /** Ductile Iron */
    DUCTILE_IRON( "ductileIronMaterial", "Ductile Iron", new double[] { 1440, 1431, 1418, 1402, 1386, 1360, 1340, 1320, 1296, 1279, 1228, 1194, 1172, 1130, 1105, 1082, 1057, 1028, 1010, 985, 965, 955 } ),

    /** Ductile Iron Cement Lined */
    DUCTILE_IRON_CL( "ductileIronCLMaterial", "Ductile Iron Cement Lined", new double[] { 1440, 1431, 1418, 1402, 1386, 1360, 1340, 1320, 1296, 1279, 1228, 1194, 1172, 1130, 1105, 1082, 1057, 1028, 1010, 985, 965, 955 } ),

	/**
	 * Same table values as DUCTILE_IRON and DUCTILE_IRON_CL.
	 */
	STEEL( "steelMaterial", "Steel", new double[] { 1440, 1431, 1418, 1402, 1386, 1360, 1340, 1320, 1296, 1279, 1228, 1194, 1172, 1130, 1105, 1082, 1057, 1028, 1010, 985, 965, 955 }),

	/**
	 * Cement-lined steel has its own lower table.
	 */
	STEEL_CL( "steelCLMaterial", "Steel Cement Lined", new double[] { 1390, 1371, 1359, 1350, 1332, 1303, 1277, 1252, 1228, 1205, 1179, 1145, 1116, 1058, 1040, 1034, 993, 940, 939, 935, 931, 935} ),

    /** Copper */
    COPPER( "copperMaterial", "Copper", new double[] { 1327, 1289, 1253, 1240, 1215, 1196, 1184, 1175, 1100, 1085, 1105, 1107, 1065, 1058, 1048, 1040, 1025, 1015, 1005, 995, 986, 981 } ),

    /** Lead */
    LEAD( "leadMaterial", "Lead", new double[] { 1073, 1050, 1038, 1031, 1016, 1000, 990, 978, 960, 950, 936, 922, 916, 900, 886, 877, 862, 852, 840, 829, 820, 815 } ),

	/** Asbestos Cement */
	AC("acMaterial", "Asbestos Cement", new double[]{1310, 1303, 1295, 1290, 1265, 1230, 1193, 1129, 1085, 1060, 1029, 1010, 985, 970, 960, 935, 930, 925, 920, 915, 910, 905}),

    /** Prestressed Concrete Cylinder Pipe */
    PCCP( "pccpMaterial", "Prestressed Concrete Cylinder Pipe", new double[] { 1430, 1408, 1392, 1384, 1369, 1350, 1340, 1322, 1285, 1285, 1256, 1234, 1216, 1175, 1160, 1110, 1077, 1051, 1034, 1000, 964, 940} ),

    /** PVC, UPVC */
    UPVC("upvcMaterial", "PVC, UPVC", new double[] { 559, 503, 497, 494, 487, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483, 483 } ),

    /** MDPE, PE80 */
    MDPE( "mdpeMaterial", "MDPE, PE80", new double[] { 425, 379, 376, 375, 375, 372, 373, 372, 372, 377, 376, 376, 376, 376, 375, 374, 335, 335, 335, 335, 335, 335 } ),

	/**
	 * Together with UPVC and MDPE, one of the tables whose values all lie below the isLowVelocity
	 * threshold.
	 */
	HDPE("hdpeMaterial", "HDPE, PE100", new double[] {466, 462, 458, 454, 452, 408, 408, 406, 405, 405, 409, 409, 409, 409, 409, 408, 366, 364, 364, 364, 364, 364}),

    /** GRP: Glass Reinforced Plastic */
    GRP( "grpMaterial", "Glass Reinforced Plastic", new double[] {960, 940, 925, 916, 900, 883, 871, 858, 840, 830, 819, 783, 783, 767, 761, 763, 755, 758, 751, 748, 745, 742 } ),

	/** PE/AL/PE Composite */
	PE_AL_PE( "PE_AL_PEMaterial", "PE/AL/PE Composite", new double[] {981, 971, 968, 962, 954, 947, 941, 936, 928, 922, 917, 910, 906, 898, 892, 887, 880, 873, 869, 863, 858, 855} ),

    /** Other */
    OTHER( "otherMaterial", "Other", null );

    /** EnumSet of all known materials, i.e. all except {@link #OTHER} */
    public static final EnumSet<PipeMaterial> KNOWN_MATERIALS = EnumSet.complementOf( EnumSet.of( OTHER ) );

    /**
     * Keeps the passed array itself. It must hold 22 entries, or the larger diameters index past
     * its end.
     */
    PipeMaterial( @NonNull String propertyKey, @NonNull String label, double[] soundVelocity )
    {
        this.propertyKey = propertyKey;
        this.soundVelocities = soundVelocity;
        this.label = label;
    }

    /**
     * Compares the argument with the label, not with propertyKey, so fromKey("Steel") gives STEEL
     * but fromKey("steelMaterial") gives null. A null key throws NullPointerException.
     */
    public static PipeMaterial fromKey(String key) {
        for(PipeMaterial m: PipeMaterial.values()){
            if(key.equals(m.getLabel())){
                return m;
            }
        }
        return null;
    }

    @NonNull
    private String propertyKey;

	@NonNull
	private String label;

	public String getLabel() {
		return label;
	}

	/**
	 * Index i holds the velocity for the i-th standard diameter, from DIAM_18 at 0 to DIAM_2000 at
	 * 21; it is null for OTHER.
	 */
	private final double[] soundVelocities;

    /**
     * For example, STEEL with DIAM_100 reads index 7 and returns 1320. When a table exists, a null
     * diameter throws NullPointerException in the switch.
     */
    public double getSoundVelocity( PipeDiameter diameter )
    {
        if(this.soundVelocities != null)
        {
            switch(diameter)
            {
                case DIAM_18:
                    return this.soundVelocities[ 0 ];
                case DIAM_25:
                    return this.soundVelocities[ 1 ];
                case DIAM_32:
                    return this.soundVelocities[ 2 ];
                case DIAM_38:
                    return this.soundVelocities[ 3 ];
                case DIAM_50:
                    return this.soundVelocities[ 4 ];
                case DIAM_65:
                    return this.soundVelocities[ 5 ];
                case DIAM_80:
                    return this.soundVelocities[ 6 ];
                case DIAM_100:
                    return this.soundVelocities[ 7 ];
                case DIAM_125:
                    return this.soundVelocities[ 8 ];
                case DIAM_150:
                    return this.soundVelocities[ 9 ];
                case DIAM_200:
                    return this.soundVelocities[ 10 ];
                case DIAM_250:
                    return this.soundVelocities[ 11 ];
                case DIAM_300:
                    return this.soundVelocities[ 12 ];
                case DIAM_400:
                    return this.soundVelocities[ 13 ];
                case DIAM_500:
                    return this.soundVelocities[ 14 ];
                case DIAM_600:
                    return this.soundVelocities[ 15 ];
                case DIAM_800:
                    return this.soundVelocities[ 16 ];
                case DIAM_1000:
                    return this.soundVelocities[ 17 ];
                case DIAM_1200:
                    return this.soundVelocities[ 18 ];
                case DIAM_1500:
                    return this.soundVelocities[ 19 ];
                case DIAM_1800:
                    return this.soundVelocities[ 20 ];
                case DIAM_2000:
                    return this.soundVelocities[ 21 ];
                default:
                    // Reached for DIAM_CUSTOM, which has no table slot.
                    return Double.NaN;
            }
        }

        // Reached for OTHER, whose table is null.
        return Double.NaN;
    }

    /**
     * Changes the shared enum constant, so toString and fromKey change everywhere in the process.
     */
    public void setLabel(String newLabel)
    {
		label = newLabel;
    }

    @NonNull
    @Override
    public String toString()
    {
		return label;
    }

    public static boolean isLowVelocity(double velocity)
    {
		// Against the tables above, UPVC at DIAM_18 (559) is low, while GRP's smallest value (742)
		// is not; NaN compares false.
		return velocity < 650.0;
    }
}
