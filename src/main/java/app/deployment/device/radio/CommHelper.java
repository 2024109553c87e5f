/*
 * Static accessors taking a raw CommDevice. They do not call the device's own methods: each getter
 * shown returns null whatever device is passed, and each setter leaves the device untouched. As a
 * result, CommHelper.getCommType(d) and d.getCommType() can disagree.
 */
package app.deployment.device.radio;

import androidx.annotation.Nullable;

public final class CommHelper {
    public static void setCommTypeName(CommDevice device, String name) {
    }

    public static void setTypeName(CommDevice device, String name) {
    }

    public static void setCommResolvedState(CommDevice device,
                                            Integer commResolvedState) {
    }

    public static void setCommType(CommDevice device, Integer commType) {
    }

    /**
     * Type name, operating mode and radio state have no counterpart on CommDevice. These helpers
     * are the only route to them here, and all of them return null.
     */
    @Nullable
    public static String getTypeName(CommDevice device) {
        return null;
    }

    @Nullable
    public static Integer getCommResolvedState(CommDevice device) {
        return null;
    }

    public static void setCommTypeFixed(CommDevice device, Integer commTypeFixed) {
    }

    public static void setCommTypeStored(CommDevice device, Integer commTypeStored) {
    }

    @Nullable
    public static String getCommTypeName(CommDevice device) {
        return null;
    }

    @Nullable
    public static Integer getCommType(CommDevice device) {
        return null;
    }

    public static void setVersion(CommDevice device, Integer version) {
    }

    /**
     * The result is nullable, so callers must handle null before unboxing to int.
     */
    @Nullable
    public static Integer getOperatingMode(CommDevice device) {
        return null;
    }

    public static void setOperatingMode(CommDevice device, Integer operatingMode) {
    }

    public static void setRadioState(CommDevice device, Integer radioState) {
    }

    @Nullable
    public static Integer getRadioState(CommDevice device) {
        return null;
    }

    @Nullable
    public static Integer getVersion(CommDevice device) {
        return null;
    }

    @Nullable
    public static Integer getCommTypeFixed(CommDevice device) {
        return null;
    }

    @Nullable
    public static Integer getCommTypeStored(CommDevice device) {
        return null;
    }
}
