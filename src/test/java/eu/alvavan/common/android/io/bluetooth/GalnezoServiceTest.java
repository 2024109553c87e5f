package eu.alvavan.common.android.io.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.dravevo.GalnezoState;
import app.dravevo.LinkEvent;
import app.dravevo.LinkState;
import app.dravevo.StateChangeEvent;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * GalnezoService and ListeningGalnezoService against the stand-in link device, reached through a
 * bonded Bluetooth device named like the link pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkDeviceShadow.class)
public class GalnezoServiceTest {

    static final String PATTERN = ".*1234567.*";

    private final List<Message> messages = new ArrayList<>();
    private final LinkDevice link = new LinkDevice(240);
    private GalnezoService service;

    private <S extends GalnezoService> S start(Class<S> type) {
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", "LINK-1234567");
        S started = Robolectric.buildService(type).create().get();
        started.registerClient(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        }));
        service = started;
        return started;
    }

    @After
    public void closeLink() {
        if (service != null && service.galnezo != null) {
            service.galnezo.getGalnezo().disconnect(true);
        }
    }

    /** Runs the main looper until a message with this code and object passes the check, or fails after 30 s. */
    private Message await(int what, java.util.function.Predicate<Message> check) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        int seen = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (; seen < messages.size(); seen++) {
                Message m = messages.get(seen);
                if (m.what == what && check.test(m)) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + " in " + messages.size() + " messages");
    }

    private static boolean linkIs(Message m, LinkState state) {
        return m.obj instanceof LinkEvent && ((LinkEvent) m.obj).getState() == state;
    }

    private static boolean syncIs(Message m, GalnezoState state) {
        return m.obj instanceof StateChangeEvent && ((StateChangeEvent) m.obj).getState() == state;
    }

    @Test
    public void connectReportsConnectedThenReady() throws Exception {
        start(GalnezoService.class).connect(PATTERN);
        await(1, m -> linkIs(m, LinkState.CONNECTED));
        await(1, m -> linkIs(m, LinkState.READY));
    }

    @Test
    public void listeningStreamArrivesAsLevels() throws Exception {
        link.addLogger(1234, 0, 2);
        ListeningGalnezoService listening = start(ListeningGalnezoService.class);
        listening.prepareListening(PATTERN, 1234);
        listening.initFilter(2, 20);
        listening.startListening(1234);
        // RMS of each 1024 decoded samples: the stand-in's noise has an RMS of about 300
        Message level = await(6, m -> true);
        assertTrue("level " + level.arg1, level.arg1 > 200 && level.arg1 < 400);
        assertTrue(listening.isListening());
    }

    @Test
    public void missingLoggerIsReportedAfterThreeAnswers() throws Exception {
        ListeningGalnezoService listening = start(ListeningGalnezoService.class);
        listening.prepareListening(PATTERN, 4321);
        listening.startListening(4321);
        await(3, m -> syncIs(m, GalnezoState.LOGGER_FINISHED)
                && ((StateChangeEvent) m.obj).getResult() == StateChangeEvent.TransferResult.NOT_FOUND);
        assertEquals(3, await(5, m -> true).obj);
    }

    @Test
    public void wrongChecksumsEndTheSession() throws Exception {
        start(GalnezoService.class).connect(PATTERN);
        await(1, m -> linkIs(m, LinkState.READY));
        link.setChecksumFault(true);
        await(1, m -> linkIs(m, LinkState.DISCONNECTED));
    }
}
