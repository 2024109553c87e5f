/*
 * Robolectric tests that drive GalnezoService and ListeningGalnezoService against a LinkDevice
 * installed through LinkDeviceShadow, and check the Messages the service sends to a registered
 * client. start installs the device, creates the service and registers a Messenger that copies
 * each incoming message into the shared messages list. It also keeps the service so closeLink can
 * disconnect it and reset ProjectState after each test. await idles the main looper and scans that
 * list for a message with a given what and a passing predicate, and linkIs and syncIs are those
 * predicates for LinkEvent and StateChangeEvent payloads. bound and deploy prepare the binding and
 * the database for tests that go through SyncScheduler or ListeningClient instead of calling the
 * service directly.
 */
package eu.alvavan.common.android.io.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.core.ProjectState;
import app.deployment.logger.LoggerDevice;
import app.dravevo.GalnezoState;
import app.dravevo.LinkEvent;
import app.dravevo.LinkState;
import app.dravevo.StateChangeEvent;
import app.export.MeasurementHelper;
import app.galnezo.ConnectionListener;
import app.galnezo.DataListener;
import app.galnezo.GalnezoCommand;
import app.galnezo.ListeningClient;
import app.galnezo.ResultCode;
import app.galnezo.SyncScheduler;
import app.galnezo.SyncSettings;
import app.ui.setup.DefaultProjectNameProvider;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;
import geo.model.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import eu.alvavan.easyscan.AppReset;

/**
 * GalnezoService and ListeningGalnezoService against the stand-in link device, reached through a
 * bonded Bluetooth device named like the link pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})
public class GalnezoServiceTest {

    // A regular expression passed to connect and prepareListening; it matches the device name
    // "LINK-1234567" that start installs.
    static final String PATTERN = ".*1234567.*";

    // Every message the registered client receives, in arrival order; each await call scans it
    // again from the first entry.
    private final List<Message> messages = new ArrayList<>();
    // JUnit makes a new test instance for each test, so each test gets its own device, to which it
    // adds loggers or faults.
    private final LinkDevice link = new LinkDevice(240);
    private GalnezoService service;

    private <S extends GalnezoService> S start(Class<S> type) {
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", "LINK-1234567");
        S started = Robolectric.buildService(type).create().get();
        started.registerClient(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is kept; storing
                // msg itself would let its fields be overwritten by later messages.
                messages.add(Message.obtain(msg));
            }
        }));
        // Remembered so closeLink can disconnect this service's link after the test.
        service = started;
        return started;
    }

    @After
    public void closeLink() throws Exception {
        // Skips the disconnect when no service was started or it holds no galnezo, so
        // AppReset.clear still runs.
        if (service != null && service.galnezo != null) {
            service.galnezo.getGalnezo().disconnect(true);
        }
        // Closes ProjectState and clears its singleton, so the next test starts without this
        // test's project or database.
        AppReset.clear();
    }

    /** Runs the main looper until a message with this code and object passes the check, or fails after 30 s. */
    private Message await(int what, java.util.function.Predicate<Message> check) throws InterruptedException {
        // A wall-clock deadline of 30 s; together with the 20 ms sleep below it gives work on
        // other threads time to post its messages.
        long end = System.currentTimeMillis() + 30000;
        int seen = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // seen survives across passes, so each pass only tests messages added since the
            // previous pass.
            for (; seen < messages.size(); seen++) {
                Message m = messages.get(seen);
                if (m.what == what && check.test(m)) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        // On timeout the error lists every message as what=obj, or what=arg1 when obj is null, so
        // a failing test shows what did arrive.
        StringBuilder seenText = new StringBuilder();
        for (Message m : messages) {
            seenText.append(' ').append(m.what).append('=').append(m.obj != null ? m.obj : m.arg1);
        }
        throw new AssertionError("no message " + what + " in" + seenText);
    }

    private static boolean linkIs(Message m, LinkState state) {
        return m.obj instanceof LinkEvent && ((LinkEvent) m.obj).getState() == state;
    }

    private static boolean syncIs(Message m, GalnezoState state) {
        return m.obj instanceof StateChangeEvent && ((StateChangeEvent) m.obj).getState() == state;
    }

    @Test
    public void connectReportsConnectedThenReady() throws Exception {
        // Messages with what 1 carry LinkEvents; each of the two states must show up within its
        // own 30 s wait.
        start(GalnezoService.class).connect(PATTERN);
        await(1, m -> linkIs(m, LinkState.CONNECTED));
        await(1, m -> linkIs(m, LinkState.READY));
    }

    /** The application, on which binding to the service of this type gives a started one; the link key is 1234567. */
    private Application bound(Class<? extends GalnezoService> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The saved key "1234567" is the serial in the device name installed by start.
        MeasurementHelper.saveLinkKey(app, "1234567");
        // Robolectric hands this binder to any bindService call for that component, so clients
        // bind to the instance start created and registered a message client on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), start(type).onBind(null));
        return app;
    }

    /** The application's database with the default project and area, the loggers deployed 5 days ago. */
    private ProjectState deploy(int... serials) {
        ProjectState.init(RuntimeEnvironment.getApplication());
        ProjectState state = ProjectState.getInstance();
        state.ensureProject(new DefaultProjectNameProvider());
        state.setArea("Default");
        // 5 days are 432,000,000 ms; the long literal keeps the product from overflowing int.
        Date deployed = new Date(System.currentTimeMillis() - 5 * 86400000L);
        for (int serial : serials) {
            LoggerDevice<Date, Date> logger = state.getRangeStore().getOrCreateLogger(serial);
            // Every logger is deployed in the current area at the same fixed point with the same
            // date.
            state.getCorrelationStore().deployLogger(logger.getId(), state.getAreaId(), new GeoPoint(52.5, 13.4), deployed);
        }
        return state;
    }

    @Test
    public void syncOfTwoLoggersStoresTheirSignalsAndHistograms() throws Exception {
        ProjectState state = deploy(1111, 2222);
        SyncSettings settings = new SyncSettings();
        settings.load(state.getProjectId());
        settings.setWakeupDuration(0);
        settings.save(state.getProjectId());
        // both loggers recorded for 3 days: one histogram a day and one correlation signal each;
        // the sync starts where the correlation screen starts it
        link.addLogger(1111, 0, 3);
        link.addLogger(2222, 0.0125, 3);
        // Starting with {0} means the final empty-set assertion only passes if onChannelsChanged
        // was called, and the last call gave an empty set.
        Set<Integer> notReached = new HashSet<>(List.of(0));
        Set<Integer> imported = new HashSet<>();
        new SyncScheduler(bound(GalnezoService.class), GalnezoCommand.LIST, new DataListener() {
            public void onChannelsChanged(Set<Integer> ids) { notReached.clear(); notReached.addAll(ids); }
            public void onProgressChanged(int loggerId) { imported.add(loggerId); }
            public void onDeviceFound(String address, int channel) { }
            public void onProgressResult(ResultCode code, int progress) { }
            public void onResult(ResultCode code, LinkEvent event) { }
            public void onSignalLevel(int level) { }
            public void onStatusText(String text) { }
            public void onMeasurement(int current, double score) { }
        }).startSync(false, false, new int[]{1111, 2222});
        // Messages with what 3 carry StateChangeEvents; SYNC_FINISHED marks the end of the whole
        // sync.
        await(3, m -> syncIs(m, GalnezoState.SYNC_FINISHED));
        // One more idle delivers listener callbacks posted after the finish message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(), notReached);
        assertEquals(Set.of(1111, 2222), imported);
        DatabaseHelper db = ProjectState.getDatabase().getDb();
        assertEquals(2, db.getSoundSignalDao().countOf());
        // 3 days of one histogram a day for each of 2 loggers gives 6 rows, next to 2 signals, one
        // per logger.
        assertEquals(6, db.getMeasurementHistogramDao().countOf());
    }

    @Test
    public void listeningStreamArrivesAsLevelsAndIsSaved() throws Exception {
        deploy(1234);
        link.addLogger(1234, 0, 2);
        Application app = bound(ListeningGalnezoService.class);
        List<Integer> levels = new ArrayList<>();
        List<Integer> saved = new ArrayList<>();
        ListeningClient client = new ListeningClient(app, new ConnectionListener() {
            public void onTestResult(int level) { levels.add(level); }
            public void onRepeaterSelected(int measurementId) { saved.add(measurementId); }
            public void onDataRate(int repeats) { }
            public void onStarted() { }
            public void onStopped() { }
            public void onResult(ResultCode code, LinkEvent event) { }
            public void onSignalLevel(int level) { }
            public void onStatusText(String text) { }
            public void onMeasurement(int current, double score) { }
        });
        client.startListening();
        shadowOf(Looper.getMainLooper()).idle();
        client.configure(1234, 2, 20, false);
        // the stand-in streams 4 s of noise with an RMS of about 300; each level is the RMS of
        // 1024 decoded samples, and the end of the stream saves a measurement
        await(23, m -> true);
        shadowOf(Looper.getMainLooper()).idle();
        // At least 7 levels are required; the list itself is the failure message.
        assertTrue(levels.toString(), levels.size() >= 7);
        for (int level : levels) {
            assertTrue("level " + level, level > 200 && level < 400);
        }
        assertEquals(1, saved.size());
        assertNotNull(ProjectState.getDatabase().getDb().getMeasurementDao().queryForId(saved.get(0)));
    }

    @Test
    public void missingLoggerIsReportedAfterThreeAnswers() throws Exception {
        ListeningGalnezoService listening = start(ListeningGalnezoService.class);
        listening.prepareListening(PATTERN, 4321);
        listening.startListening(4321);
        // 4321 was never added to the link, so the logger's transfer must finish with NOT_FOUND.
        await(3, m -> syncIs(m, GalnezoState.LOGGER_FINISHED)
                && ((StateChangeEvent) m.obj).getResult() == StateChangeEvent.TransferResult.NOT_FOUND);
        // assertEquals compares objects here, so obj of the first what-5 message must be the
        // Integer 3.
        assertEquals(3, await(5, m -> true).obj);
    }

    /** Sensor 0 needs no sync, so the start asked for while connecting runs once the link is ready. */
    @Test
    public void listeningWithoutSyncStartsOnceConnected() throws Exception {
        ListeningGalnezoService listening = start(ListeningGalnezoService.class);
        listening.prepareListening(PATTERN, 0);
        listening.startListening(0);
        // The same what-5 value 3 is expected once the link is ready and listening has started.
        assertEquals(3, await(5, m -> true).obj);
        assertTrue(listening.isListening());
    }

    @Test
    public void wrongChecksumsEndTheSession() throws Exception {
        start(GalnezoService.class).connect(PATTERN);
        await(1, m -> linkIs(m, LinkState.READY));
        // Checksum faults are switched on only after READY, so the session must end with a
        // DISCONNECTED link event.
        link.setChecksumFault(true);
        await(1, m -> linkIs(m, LinkState.DISCONNECTED));
    }
}
