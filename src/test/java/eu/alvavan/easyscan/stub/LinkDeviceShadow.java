package eu.alvavan.easyscan.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Puts the stand-in LinkDevice at the far end of a bonded Bluetooth device under Robolectric: the
 * serial socket that the app opens is served by the device through the socket's streams.
 * Use with {@code @Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})}.
 */
@Implements(BluetoothDevice.class)
public class LinkDeviceShadow extends ShadowBluetoothDevice {

    private static LinkDevice device;

    /** Bonds a device with the given address and name on the enabled adapter, served by link. */
    public static void install(LinkDevice link, String address, String name) {
        device = link;
        BluetoothDevice bonded = ShadowBluetoothDevice.newInstance(address);
        ((ShadowBluetoothDevice) Shadow.extract(bonded)).setName(name);
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setBondedDevices(Collections.singleton(bonded));
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Socket streams = Shadow.extract(socket);
        streams.connection = device.attach(streams.getOutputStreamSink(), streams.getInputStreamFeeder());
        return socket;
    }

    /**
     * Closing the socket ends the device's session, and a blocked read fails as on a device: the
     * pipe alone would wait for ever if the device has not written yet.
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        private Closeable connection;
        private volatile Thread reader;

        @Implementation
        @Override
        protected InputStream getInputStream() {
            return new FilterInputStream(super.getInputStream()) {
                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    reader = Thread.currentThread();
                    return super.read(buffer, offset, length);
                }
            };
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            if (connection != null) {
                connection.close();
            }
            if (reader != null) {
                reader.interrupt();
            }
        }
    }
}
