package app.dravevo;

import static org.junit.Assert.assertEquals;

import app.bluetooth.BluetoothConnection;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkDeviceShadow.class)
public class ZonescanCommunicationTest {

    @Test
    public void connectReachesReady() throws Exception {
        LinkDevice link = new LinkDevice(240);
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", "LINK-1234567");
        LinkedBlockingQueue<LinkState> states = new LinkedBlockingQueue<>();
        ZonescanCommunication pe = new ZonescanCommunication(new BluetoothConnection());
        pe.sendStatusUpdate(new StatusAdapter() {
            @Override
            public void onLink(LinkEvent e) {
                states.add(e.getState());
            }
        });
        pe.connect(".*1234567.*");
        assertEquals(LinkState.CONNECTING, states.poll(5, TimeUnit.SECONDS));
        assertEquals(LinkState.CONNECTED, states.poll(5, TimeUnit.SECONDS));
        assertEquals(LinkState.READY, states.poll(10, TimeUnit.SECONDS));
    }
}
