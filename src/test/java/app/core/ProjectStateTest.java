/*
 * Exercises the project state singleton against a fresh Robolectric database. Each test starts it
 * as the application does, with a project chosen by the default name provider and the area
 * 'Default'. It then checks selection, settings, logger storage and measurement storage. Several
 * tests call close() or AppReset.clear() partway through to show that values come back from
 * storage and not from memory. AppReset.clear() after each test drops the singleton, so the next
 * init starts again.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.axis.DateUtil;
import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.LoggerDevice;
import app.device.model.OperatingType;
import app.device.type.Color2;
import app.ui.setup.DefaultProjectNameProvider;
import eu.alvavan.common.android.model.db.Measurement;
import geo.model.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import eu.alvavan.easyscan.AppReset;

/**
 * ProjectState as the application starts it: init on a fresh database, then the default project
 * and area, as ESApplication does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectStateTest {

    private ProjectState state;

    /**
     * init must run before getInstance. ensureProject and setArea then give every test an open
     * project with a selected area.
     */
    @Before
    public void startAsTheApplicationDoes() {
        ProjectState.init(RuntimeEnvironment.getApplication());
        state = ProjectState.getInstance();
        state.ensureProject(new DefaultProjectNameProvider());
        state.setArea("Default");
    }

    @After
    public void closeAndForget() {
        AppReset.clear();
    }

    @Test
    public void initOnFreshDatabaseCreatesDefaultProjectAndArea() {
        assertEquals("Default", state.getProjectName());
        assertEquals("Default", state.getAreaName());
        // The area must exist as a row in the data store, not only as the selected name.
        assertNotNull(state.getDataStore().findAreaByProjectAndName(state.getProjectId(), "Default"));
        assertEquals(Boolean.FALSE, state.getSetting("project.hiscan"));
        // the default sync settings are written with the project
        assertEquals(Boolean.TRUE, state.getSetting("noise_measurement_enable"));
    }

    @Test
    public void selectionSavedOnStopIsRestoredOnTheNextStart() throws Exception {
        // onActivityStopped saves the selection. After the reset only ensureProject runs, with no
        // setArea, so the area name checked below can come only from that saved selection.
        state.onActivityStopped();
        AppReset.clear();
        ProjectState.init(RuntimeEnvironment.getApplication());
        state = ProjectState.getInstance();
        state.ensureProject(new DefaultProjectNameProvider());
        assertEquals("Default", state.getProjectName());
        assertEquals("Default", state.getAreaName());
        // The measurement start reads as the start of the current day.
        assertEquals(DateUtil.startOfDay(new Date()), state.getMeasStart());
    }

    @Test
    public void aProjectWhoseStoredAreaIsGoneOpensWithoutTheOldProjectsArea() {
        // Second gets its own area North, which becomes Second's stored selection before Default
        // is opened again.
        Deployment<Date> second = state.getProjectStore().createProject("Second", OperatingType.LIFT_AND_SHIFT);
        Named north = state.getDataStore().createArea(second.getId(), "North");
        state.setProject("Second");
        state.setArea("North");
        state.setProject("Default");
        // the area stored as Second's selection is renamed while Default is open
        north.setName("South");
        state.getDataStore().updateArea(north);
        state.setProject("Second");
        // Once renamed, the stored area no longer matches, so Second opens with neither an area
        // name nor an area id.
        assertNull(state.getAreaName());
        assertNull(state.getAreaId());
    }

    @Test
    public void settingsReadBackAfterCloseAndReplaceOldValues() {
        // startOfDay drops the time of day, including the 123 ms, so the Date compares equal after
        // the round trip.
        Date day = DateUtil.startOfDay(new Date(1700000000123L));
        state.storeProjectSetting("redSensor", 1234567);
        state.storeProjectSetting("redSensor", 7654321);
        state.storeProjectSetting("correlation_start", day);
        // The reads after close() show the values were persisted. The second store under redSensor
        // replaces 1234567, and a key never stored reads as null.
        state.close();
        assertEquals(Integer.valueOf(7654321), state.getSetting("redSensor"));
        assertEquals(day, state.getSetting("correlation_start"));
        assertNull(state.getSetting("blueSensor"));
    }

    @Test
    public void loggerIsCreatedOnceAndUpdatesReadBack() {
        LoggerDevice<Date, Date> logger = state.getRangeStore().getOrCreateLogger(1234567);
        // A second call with the same serial returns the existing logger, not a new one.
        assertEquals(logger.getId(), state.getRangeStore().getOrCreateLogger(1234567).getId());
        logger.setDeviceColor(Color2.RED);
        state.getRangeStore().updateLogger(logger);
        state.close();
        LoggerDevice<Date, Date> read = state.getRangeStore().findLoggerBySerialNo(1234567);
        assertEquals(Color2.RED, read.getDeviceColor());
        assertNull(state.getRangeStore().findLoggerBySerialNo(7654321));
    }

    @Test
    public void measurementOfADeployedLoggerIsFoundAtTheSelectedTime() {
        LoggerDevice<Date, Date> logger = state.getRangeStore().getOrCreateLogger(1234567);
        Date start = new Date(1700000000000L);
        LoggerDeployment2<Date, ?> deployment = state.getCorrelationStore().deployLogger(
                logger.getId(), state.getAreaId(), new GeoPoint(52.5, 13.4), new Date(start.getTime() - 60000));
        Measurement first = measurement(deployment, start);
        // replaceDuplicateMeasurements returns how many stored measurements it replaced, and none
        // exists before the first.
        assertEquals(0, state.getSoundStore().replaceDuplicateMeasurements(first));
        // a second measurement with the same start time replaces the first one
        Measurement second = measurement(deployment, start);
        assertEquals(1, state.getSoundStore().replaceDuplicateMeasurements(second));

        state.setMeasStartDate(start);
        assertEquals(second.getId(), state.findSoundSignal(deployment.getId()).getId());
        assertEquals(second.getId(), state.getSoundStore().getLatestMeasurement(deployment.getId()).getId());
        state.setMeasStartDate(new Date(start.getTime() + 1000));
        // start + 1000 lies inside the 10 s span of the measurement, yet nothing is found, so the
        // lookup does not match on the span alone.
        assertNull(state.findSoundSignal(deployment.getId()));
    }

    /**
     * Builds a 10 s measurement for the given deployment, read 20 s after its start, with a
     * sampling time of 1.
     */
    private static Measurement measurement(LoggerDeployment2<Date, ?> deployment, Date start) {
        Measurement m = new Measurement();
        m.setDeployment(deployment);
        m.setMeasStartTime(start);
        m.setMeasStopTime(new Date(start.getTime() + 10000));
        m.setReadTime(new Date(start.getTime() + 20000));
        m.setSamplingTime(1);
        return m;
    }
}
