/*
 * Writes localized display names onto PipeMaterial enum constants by reading string resources
 * through the given Context. Because the labels are stored on the enum constants themselves, the
 * new names are visible everywhere the constants are used, and they stay until the method runs
 * again. Only the constants in the passed array are changed, so code that needs every name should
 * pass PipeMaterial.values().
 */
package app.garlaza;

import android.content.Context;
import android.content.res.Resources;

import app.res.ids.StringIds;

import melbetix.pipe.PipeMaterial;

public class PipeMaterialLabels {

    public static void applyMaterialNames(Context context, PipeMaterial[] materials) {
        Resources res = context.getResources();


        // Each case maps one constant to its own string id. A constant with no case falls through
        // the switch and keeps whatever label it already had. OTHER reuses the same "other" string
        // that DiameterModels uses for its custom diameter.
        for (PipeMaterial m : materials) {
            switch (m) {
                case CAST_IRON:
                    m.setLabel(res.getString(StringIds.cast_iron));
                    break;
                case DUCTILE_IRON:
                    m.setLabel(res.getString(StringIds.ductile_iron));
                    break;
                case DUCTILE_IRON_CL:
                    m.setLabel(res.getString(StringIds.ductile_iron_cl));
                    break;
                case STEEL:
                    m.setLabel(res.getString(StringIds.steel));
                    break;
                case STEEL_CL:
                    m.setLabel(res.getString(StringIds.steel_cl));
                    break;
                case COPPER:
                    m.setLabel(res.getString(StringIds.copper));
                    break;
                case LEAD:
                    m.setLabel(res.getString(StringIds.lead));
                    break;
                case AC:
                    m.setLabel(res.getString(StringIds.ac));
                    break;
                case PCCP:
                    m.setLabel(res.getString(StringIds.pccp));
                    break;
                case UPVC:
                    m.setLabel(res.getString(StringIds.upvc));
                    break;
                case MDPE:
                    m.setLabel(res.getString(StringIds.mdpe));
                    break;
                case HDPE:
                    m.setLabel(res.getString(StringIds.hdpe));
                    break;
                case GRP:
                    m.setLabel(res.getString(StringIds.grp));
                    break;
                case PE_AL_PE:
                    m.setLabel(res.getString(StringIds.pe_al_pe));
                    break;
                case OTHER:
                    m.setLabel(res.getString(StringIds.other));
                    break;
            }
        }
    }
}
