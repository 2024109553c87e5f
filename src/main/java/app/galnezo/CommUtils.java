/*
 * Static helper taking a client listener and a message resource id.
 */
package app.galnezo;

public final class CommUtils {

    public static void notifyStatus(ClientListener listener, int messageResourceId) {

    }
}
