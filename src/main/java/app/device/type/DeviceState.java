/*
 * Device lifecycle states from disabled to collected, each tied to a resource key string.
 */
package app.device.type;

public enum DeviceState {
    DISABLED("deviceStateDisabled"),
    ADDED("deviceStateAdded"),
    SYNCHRONIZED("deviceStateSynchronized"),
    DEPLOYED("deviceStateDeployed"),
    COLLECTED("deviceStateCollected");

    private String key;

    DeviceState(String resourceKey) {
        key = resourceKey;
    }
}
