/*
 * Writes a project, found by ID, to an output stream as a sequence of chunk records, one area at a
 * time. exportTo stores the stream, finds the project and writes its laptop and operating records.
 * Then either the single area picked by the filter ID, or every area of the project in sorted
 * order, goes to a fresh ExportWriter. The writer gathers the area's logger, repeater and alpha
 * deployments for the set date into maps keyed by ID. It then writes loose loggers, then repeaters
 * under no alpha, and finally each alpha with its repeaters and loggers.
 */
package c.a.a.h.b.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import app.func.Function;
import app.chunk.Chunk;
import app.chunk.ChunkRegistry;
import app.device.result.mapping.MeasurementMapper;
import app.chunk.records.LoggerInfoRecord;
import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.Device;
import app.deployment.device.DeviceDeployment;
import app.deployment.device.Picture;
import app.deployment.logger.LoggerDeployment2;
import app.measurement.signal.Measurement2;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.deployment.device.radio.CommDeployment;
import app.deployment.device.radio.RadioMeasurement;
import app.measurement.logger.ReadOperateRecord;
import app.measurement.logger.RssiSource;
import app.schedule.ScheduleProvider;
import app.schedule.source.ItemSource;
import app.schedule.source.SourceWithCells;
import app.schedule.source.SourceWithDates;
import app.schedule.source.SourceWithGroups;
import app.schedule.source.SourceWithLinks;
import app.schedule.source.SourceWithRanges;
import app.schedule.source.SourceWithTimeZone;
import app.schedule.source.ValueSource;
import app.device.model.Identifiable;
import app.device.type.ScannerModel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProjectExporter<DA, DT, TI> {

    /**
     * Orders areas by name, ignoring case, and then by ID, so that equal names still get a fixed
     * order; for example "north" (id 4) comes before "North" (id 9).
     */
    private static final Comparator<Named> BY_DEVICE_THEN_TIME = (o1, o2) -> {
        int result = o1.getName().compareToIgnoreCase(o2.getName());
        if (result == 0) {
            result = Integer.compare(o1.getId(), o2.getId());
        }

        return result;
    };

    /**
     * When non-null, only the area with this ID is exported; when null, every area of the project
     * is exported.
     */
    private Integer filterId;
    /**
     * ID that exportTo looks up; it stays 0 until setProjectId is called.
     */
    private int projectId;
    /**
     * Day for which deployments and measurements are looked up; exportArea throws if it is still
     * null.
     */
    private DA date;

    private ValueSource<DT> projectRepository;
    private SourceWithTimeZone<?,DA, DT> alphaStore;
    private SourceWithLinks<?, DA, DT, TI> repeaterStore;
    private SourceWithCells<?, DA, DT, TI> deploymentStore;
    /**
     * Used only to find the area when filterId is set.
     */
    private ItemSource pictureStore;

    /**
     * Each lookup returns the measurement of one deployment at the date; all lookups are bypassed
     * when skipLookup is true.
     */
    private SourceWithDates<DA, DT> alphaLookup;
    private SourceWithGroups<DA, DT> repeaterLookup;
    private SourceWithRanges<DA, DT, TI> histogramLookup;

    /**
     * Passed to the laptop info record, which is the first record of the project.
     */
    private String projectName;
    /**
     * Set by exportTo and used by every writeRecord call; nothing in this class closes it.
     */
    private transient OutputStream output;

    /**
     * Notified when the record of a logger cannot be written.
     */
    private StatusListener<DA> listener;

    /**
     * Whether to skip the status and measurement lookups.
     */
    private boolean skipLookup;

    /**
     * Metadata of the provider; it is passed to the record mappers and to the chunk reader, and
     * its range compares deploy times when sorting.
     */
    @NonNull
    private final AxisType<DA, DT, TI> source;

    /**
     * Uses a listener that ignores every export failure.
     */
    public ProjectExporter(ScheduleProvider<DA, DT, TI> store) {
        this(store, new StatusListener<DA>() {
            @Override
            public void onExportFailure(DA logger, int serialNo, @NonNull FailureReason reason) {
                /* NOP */
            }
        });
    }

    /**
     * Copies each source reference out of the provider once, here.
     */
    public ProjectExporter(ScheduleProvider<DA, DT, TI> store, StatusListener<DA> listener) {
        this.listener = listener;
        this.source = store.getMetadata();
        this.projectRepository = store.getValues();
        this.pictureStore = store.getSettings();
        this.alphaStore = store.getAdapter();
        this.repeaterStore = store.getLinks();
        this.deploymentStore = store.getCells();
        this.alphaLookup = store.getRowAdapter();
        this.repeaterLookup = store.getGroups();
        this.histogramLookup = store.getRanges();
    }

    /**
     * Returns the map's value for the key, creating it through the supplier and storing it on
     * first use; a null from the supplier is returned but not stored. For example, the first
     * lookup of alpha 7 puts a new empty list under 7, and later lookups return that same list.
     */
    private static <K,V> V getOrCompute(Map<K, V> map, K key, Function<? super K, ? extends V> supplier) {
        V value = map.get(key);
        if (value == null) {
            value = supplier.apply(key);
            if (value != null) {
                map.put(key, value);
            }
        }

        return value;
    }

    /**
     * The laptop and operating records are written before any area, so they come first in the
     * stream.
     */
    private void writeProject(@NonNull Deployment<?> project) throws IOException {
        writeRecord(MeasurementMapper.createLaptopInfo(source, project, projectName));
        writeRecord(MeasurementMapper.createOperatingInfo(project));

        if (filterId != null) {
            // The area comes from the settings source by ID, not from the project's own area list.
            Named area = pictureStore.getAreaById(filterId);
            // Each area gets its own ExportWriter, so the ID maps of one area never carry over
            // into the next.
            new ExportWriter().exportArea(area);
        }
        else {
            // Sort first
            List<Named> areas = new ArrayList<>(project.getAreas());
            // Sorting a copy leaves the project's own list untouched.
            Collections.sort(areas, BY_DEVICE_THEN_TIME);

            // Now write
            for (Named area : areas) {
                new ExportWriter().exportArea(area);
            }
        }
    }

    /**
     * Each record goes through a reader created from the metadata for that one write, into the
     * stream set by exportTo.
     */
    private void writeRecord(Chunk<DT, TI> record) throws IOException {
        ChunkRegistry.createReader(source).write(output, record);
    }

    /**
     * The stream must be stored before anything is written, because writeRecord reads it from the
     * field; an unknown project ID throws RuntimeException before any record is written.
     */
    public void exportTo(OutputStream output) throws IOException {
        this.output = output;

        Deployment<DT> project = projectRepository.findProject(projectId);
        if (project != null) {
            writeProject(project);
        }
        else {
            throw new RuntimeException("No project found for ID=" + projectId);
        }
    }

    public void setFilterId(Integer filterId) {
        this.filterId = filterId;
    }

    public void setDate(DA date) {
        this.date = date;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Holds the state for one area. Deployments are collected into maps keyed by deployment ID, so
     * a repeater or alpha reached from several loggers is kept once. Loggers are grouped under
     * their repeater or alpha before anything is written.
     */
    private class ExportWriter {
        /**
         * Alphas of the area, gathered from loggers, from repeaters and from the alpha store; a
         * later put with the same ID replaces the earlier object.
         */
        private Map<Integer, CommDeployment<DT>> alphaDeployments = new HashMap<>();
        private Map<Integer, ReadOperateRecord<DT, TI>> repeaterDeployments = new HashMap<>();

        /**
         * Repeaters grouped by the ID of their alpha deployment.
         */
        private Map<Integer, RepeaterDeploymentList> repeatersByAlpha = new HashMap<>();

        /**
         * Loggers linked directly to an alpha, and below, loggers linked to a repeater, keyed by
         * that device's ID; a logger with a repeater is filed only under the repeater.
         */
        private Map<Integer, DeploymentList> deploymentsByAlpha = new HashMap<>();
        private Map<Integer, DeploymentList> deploymentsByRepeater = new HashMap<>();

        /**
         * Written after all other records of the alpha, with the loggers of the alpha and of its
         * repeaters.
         */
        private void writeAlphaDeploymentData(CommDeployment<DT> deployment, RadioMeasurement<DT> status, List<LoggerDeployment2<DT, TI>> deployments) throws IOException {
            writeRecord(MeasurementMapper.createDeviceInfo(deployment, status, deployments));
        }

        @Nullable
        private RadioMeasurement<DT> writeAlphaDeployment(CommDeployment<DT> deployment) throws IOException {
            RadioMeasurement<DT> radio = skipLookup ? null : alphaLookup.findMeasurement(idOf(deployment), date);
            writeRecord(MeasurementMapper.createDeviceStatus(source, deployment, radio));
            writeRecord(MeasurementMapper.createDeployInfo(deployment));
            if (radio != null) {
                writeRecord(MeasurementMapper.createBatteryInfo(radio));
            }

            Picture picure = deployment.getPicture();
            if (picure != null) {
                writeRecord(MeasurementMapper.createImageInfo(picure));
            }

            writeDeployments(deploymentsByAlpha.get(idOf(deployment)));
            writeRepeaterDeployments(repeatersByAlpha.get(idOf(deployment)));

            return radio;
        }

        /**
         * Write the records of a logger deployment.
         * @param deployment
         * @throws IOException
         */
        private void writeDeployment(LoggerDeployment2<DT, TI> deployment) throws IOException {
            // Null when lookups are skipped or nothing is found; in that case only the status,
            // site and picture records are written.
            Measurement2 meas = skipLookup ? null : histogramLookup.getMeasurementAtDate(idOf(deployment), date);
            LoggerInfoRecord status = MeasurementMapper.createFullStatus(source, deployment, meas);
            // The serial number is taken from the status record so that a later mapping failure
            // can name the logger.
            int serialNo = status.loggerNo;
            writeRecord(status);
            writeRecord(MeasurementMapper.createSiteInfo(deployment));

            if (meas != null) {
                writeRecord(MeasurementMapper.createHistoryInfo(source, meas));
                writeRecord(MeasurementMapper.createLeakInfo(meas));
                writeRecord(MeasurementMapper.createAmplitudeInfo(meas));

                int[] histogram = meas.getHistogramAsIntArray();
                if (histogram != null) {
                    writeRecord(MeasurementMapper.createHistogram(histogram));
                }

                // NBIOT loggers get one extra record. A MappingException is reported to the
                // listener with the date, serial number and reason, and the remaining records are
                // still written.
                if (deployment.getDevice().getType() == ScannerModel.NBIOT) {
                    try {
                        writeRecord(MeasurementMapper.createNbiotInfo(source, deployment, meas));
                    } catch (MeasurementMapper.MappingException ex) {
                        listener.onExportFailure(date, serialNo, ex.getReason());
                    }
                }

                SoundSignal2 signal = meas.getSoundSignal();
                if (signal != null) {
                    SignalBlock soundSection[] = signal.getSignalBlocksNonNull();
                    // The clock record is written only when there is at least one block; each
                    // block then gets its own data record, in array order.
                    if (soundSection.length > 0) {
                        writeRecord(MeasurementMapper.createSoundClockInfo(signal));
                        for (SignalBlock s : soundSection) {
                            writeRecord(MeasurementMapper.createMeasDataInfo(s));
                        }
                    }
                }
            }

            // Picture of this deployment, if any
            Picture picture = deployment.getPicture();
            if (picture != null) {
                writeRecord(MeasurementMapper.createImageInfo(picture));
            }
        }

        /**
         * Null means no loggers were grouped under that device; the list is sorted in place before
         * writing.
         */
        private void writeDeployments(DeploymentList deployments) throws IOException {
            if (deployments != null) {
                deployments.sortByDeviceAndTime();
                for (LoggerDeployment2<DT, TI> deployment : deployments) {
                    writeDeployment(deployment);
                }
            }
        }

        private void writeRepeaterDeployment(ReadOperateRecord<DT, TI> deployment) throws IOException {
            // Without a measurement, only the status, deploy, picture and logger records are
            // written.
            RssiSource data = skipLookup ? null : repeaterLookup.findRepeaterMeasurement(idOf(deployment), date);
            writeRecord(MeasurementMapper.createStatusInfo(source, deployment, data));
            writeRecord(MeasurementMapper.createDeployOnlyInfo(deployment));
            if (data != null) {
                writeRecord(MeasurementMapper.createMeasInfo(data));
            }

            // Picture of this deployment, if any
            Picture picture = deployment.getPicture();
            if (picture != null) {
                writeRecord(MeasurementMapper.createImageInfo(picture));
            }

            // The loggers of this repeater follow its own records.
            writeDeployments(deploymentsByRepeater.get(idOf(deployment)));
        }

        private void writeRepeaterDeployments(RepeaterDeploymentList repeaters) throws IOException {
            if (repeaters != null) {
                repeaters.sortByDeviceAndTime();
                for (ReadOperateRecord<DT, TI> deployment : repeaters) {
                    writeRepeaterDeployment(deployment);
                }
            }
        }

        private int idOf(Identifiable i) {
            return i.getId();
        }

        /**
         * The ID is ignored; each call returns a new empty list.
         */
        private DeploymentList createDeploymentList(Integer id) {
            return new DeploymentList();
        }

        private DeploymentList createDeploymentListForRepeater(Integer id) {
            return new DeploymentList();
        }

        private RepeaterDeploymentList createRepeaterDeploymentList(Integer id) {
            return new RepeaterDeploymentList();
        }

        void exportArea(Named area) throws IOException {
            // Output order is the area record, then loggers with no repeater or alpha, then
            // repeaters with no alpha (each followed by its loggers), then alphas sorted by serial
            // number, deploy time and ID. The area record is written before the date check below,
            // so a missing date fails after it.
            writeRecord(MeasurementMapper.createNamedInfo(area));

            // The date must be set
            DA fdate = Objects.requireNonNull(date, "date");

            // Capture logger deployments
            DeploymentList deployments = new DeploymentList();
            // The date range passed runs from the set date to that same date.
            List<? extends LoggerDeployment2<DT, TI>> others = deploymentStore.findDeploymentsForAreaInDateRange(area.getId(), fdate, fdate);
            for (LoggerDeployment2<DT, TI> deployment : others) {
                // A repeater link wins: such a logger is filed only under its repeater, even if it
                // also names an alpha.
                ReadOperateRecord<DT, TI> repeater = deployment.getRepeaterDeployment();
                if (repeater == null) {
                    CommDeployment<DT> alpha = deployment.getAlphaDeployment();
                    if (alpha == null) {
                        deployments.add(deployment);
                    }
                    else {
                        getOrCompute(deploymentsByAlpha, idOf(alpha), id -> createDeploymentList(id)).add(deployment);
                        // Alphas reached only through a logger are still written.
                        alphaDeployments.put(idOf(alpha), alpha);
                    }
                }
                else {
                    getOrCompute(deploymentsByRepeater, idOf(repeater), id -> createDeploymentListForRepeater(id)).add(deployment);
                    repeaterDeployments.put(idOf(repeater), repeater);
                }
            }

            // Write out loggers attached to neither a repeater nor an alpha
            writeDeployments(deployments);

            // Gather up the required repeaters
            for (ReadOperateRecord<DT, TI> r : repeaterStore.findRepeaterDeployments(area.getId(), date)) {
                // Adds the area's repeaters from the store, including those with no loggers; an
                // entry with the same ID is overwritten.
                repeaterDeployments.put(idOf(r), r);
            }

            // Repeaters with no alpha are written right away; the others are written under their
            // alpha.
            RepeaterDeploymentList orphanRepeaters = new RepeaterDeploymentList();
            for (ReadOperateRecord<DT, TI> r : repeaterDeployments.values()) {
                CommDeployment<DT> alpha = r.getAlphaDeployment();
                if (alpha == null) {
                    orphanRepeaters.add(r);
                }
                else {
                    // Repeaters attached to an alpha
                    getOrCompute(repeatersByAlpha, idOf(alpha), id -> createRepeaterDeploymentList(id)).add(r);
                    alphaDeployments.put(idOf(alpha), alpha);
                }
            }

            // Write out repeaters attached to no alpha
            writeRepeaterDeployments(orphanRepeaters);

            // Now gather the alphas of the area
            for (CommDeployment<DT> d : alphaStore.findAlphaDeployments(area.getId(), date)) {
                // Alphas with no loggers or repeaters are added here; an entry with the same ID is
                // overwritten.
                alphaDeployments.put(idOf(d), d);
            }

            // Sort by serial number, then deploy time.
            AlphaDeploymentList sortedAlpha = new AlphaDeploymentList();
            // The map values are copied into a list so they can be sorted, since HashMap iteration
            // has no fixed order.
            sortedAlpha.addAll(alphaDeployments.values());
            sortedAlpha.sortByDeviceAndTime();

            for (CommDeployment<DT> alphaDeployment : sortedAlpha) {
                // Writes the alpha's own records, its loggers and its repeaters before its
                // combined data record.
                RadioMeasurement<DT> alphaStatus = writeAlphaDeployment(alphaDeployment);

                // Compute the full list of deployments: loggers of the alpha plus those of its repeaters
                List<LoggerDeployment2<DT, TI>> relatedLoggers = new ArrayList<>();

                // Append deployments to the alpha directly
                List<LoggerDeployment2<DT, TI>> tmp = deploymentsByAlpha.get(idOf(alphaDeployment));
                // Example: alpha 3 with direct loggers A and B and repeater 8 carrying logger C
                // gives [A, B, C]. Direct loggers come first, and these lists were already sorted
                // in place when they were written.
                if (tmp != null) {
                    relatedLoggers.addAll(tmp);
                }

                // Append deployments to any repeaters under the alpha
                List<ReadOperateRecord<DT, TI>> tmpRepeaters = repeatersByAlpha.get(idOf(alphaDeployment));
                if (tmpRepeaters != null) {
                    for (ReadOperateRecord<DT, TI> r : tmpRepeaters) {
                        tmp = deploymentsByRepeater.get(idOf(r));
                        if (tmp != null) {
                            relatedLoggers.addAll(tmp);
                        }
                    }
                }

                writeAlphaDeploymentData(alphaDeployment, alphaStatus, relatedLoggers);
            }
        }
    }

    /**
     * Typed list subclasses that give loggers, alphas and repeaters the sortByDeviceAndTime
     * method.
     */
    private class DeploymentList extends SortedDeploymentList<LoggerDeployment2<DT,TI>> {
    }

    private class AlphaDeploymentList extends SortedDeploymentList<CommDeployment<DT>> {
    }

    private class RepeaterDeploymentList extends SortedDeploymentList<ReadOperateRecord<DT,TI>> {
    }

    /**
     * List of deployments that is sorted in place by device serial number, then deploy time, then
     * deployment ID.
     */
    private class SortedDeploymentList<T extends DeviceDeployment<? extends Device<DT>, DT>> extends ArrayList<T> {
        Comparator<T> comparator = new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int sn1 = o1.getDevice().getSerialNo();
                int sn2 = o2.getDevice().getSerialNo();

                int result = Integer.compare(sn1, sn2);
                if (result == 0) {
                    DT dt1 = o1.getDeployTime();
                    DT dt2 = o2.getDeployTime();

                    // Deploy times are read only when serial numbers tie, and a null time then
                    // throws with the serial number in the message. Example: serials 100 and 200
                    // compare as -1 without reading any time.
                    if (dt1 == null) {
                        throw new NullPointerException("deployTime of " + sn1);
                    }

                    if (dt2 == null) {
                        throw new NullPointerException("deployTime of " + sn2);
                    }


                    // Deploy times are compared with the metadata's range comparator.
                    result = source.getRange().compare(dt1, dt2);
                    if (result == 0) {
                        // The ID comes last, so equal serial numbers and times still give a fixed
                        // order.
                        result = Integer.compare(o1.getId(), o2.getId());
                    }
                }

                return result;
            }
        };

        public void sortByDeviceAndTime() {
            Collections.sort(this, comparator);
        }
    }
}
