package app.deployment.device.radio;

import androidx.annotation.Nullable;

import app.deployment.device.Device;
import app.device.type.AlphaModel;

/**
 * The comm type fields and resolved state are all nullable; callers must handle each being absent.
 */
public interface CommDevice<DT> extends Device<DT> {
    @Nullable
    Integer getCommTypeFixed();
    @Nullable
    Integer getCommTypeStored();

    @Nullable
    Integer getCommResolvedState();
    @Nullable
    Integer getCommType();

    Integer getVersion();
    AlphaModel getType();
}
