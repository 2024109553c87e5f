/*
 * Adds channel set, found device, progress and progress-result callbacks to the client callbacks.
 */
package app.galnezo;

import java.util.Set;

public interface DataListener extends ClientListener {
    void onChannelsChanged(Set<Integer> channels);

    void onDeviceFound(String address, int repeaterChannel);

    void onProgressResult(ResultCode resultCode, int progress);

    void onProgressChanged(int i);

}
