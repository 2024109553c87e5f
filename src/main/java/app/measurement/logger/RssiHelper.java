/*
 * One static lookup takes any RssiSource and returns a nullable Integer; here it is always null.
 */
package app.measurement.logger;

import androidx.annotation.Nullable;

public final class RssiHelper {

    @Nullable
    public static Integer rssi(RssiSource<?> rssiSource) {
        return null;
    }
}
