/*
 * Builds record objects from deployment, device, measurement and signal objects through static
 * factory methods, substituting defaults wherever a source value is null or out of range. Each
 * public method reads its arguments and returns a new record, and the class holds no state between
 * calls. Two private helpers are shared: valueOrDefault unboxes nullable integers, and
 * fillDeployInfo copies the common deployment fields into any DeployRecord subtype. Time values
 * use the generic type DT and come from the AxisType argument, which supplies the current time, a
 * zero value, a fixed calendar date, and second or minute offsets. Only createNbiotInfo can fail,
 * and it reports a missing, incomplete or too-old source as a MappingException carrying a failure
 * reason.
 */
package app.device.result.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.type.AlphaModel;
import app.device.type.LegacyScanner;
import app.device.type.ScannerModel;
import app.device.type.StorageLocation;
import app.device.type.base.DeviceBase;
import melbetix.soundsignal.DeviceType;
import melbetix.soundsignal.SoundSignalPurpose;
import melbetix.soundsignal.SoundSignalType;
import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.DeviceDeployment;
import app.deployment.device.Picture;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.LoggerDevice;
import app.measurement.signal.LoggerRecord;
import app.measurement.signal.Measurement2;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.deployment.device.radio.CommDeployment;
import app.deployment.device.radio.CommDevice;
import app.deployment.device.radio.RadioMeasurement;
import app.measurement.logger.ReadOperateRecord;
import app.measurement.logger.RssiSource;
import app.measurement.logger.VersionedRecord;
import app.chunk.records.AlphaDayRecord;
import app.chunk.records.AlphaRecord;
import app.chunk.records.AntennaDeployRecord;
import app.chunk.records.AreaRecord;
import app.chunk.records.ByteArrayRecord;
import app.chunk.records.CellConfigRecord;
import app.chunk.records.CellStatusRecord;
import app.chunk.records.CrcRecord;
import app.chunk.records.DayValuesRecord;
import app.chunk.records.DeployRecord;
import app.chunk.records.EventRecord;
import app.chunk.records.HistogramRecord;
import app.chunk.records.IntArrayRecord;
import app.chunk.records.LoggerInfoRecord;
import app.chunk.records.OutputRecord;
import app.chunk.records.PositionRecord;
import app.chunk.records.ProjectRecord;
import app.chunk.records.RepeaterDayRecord;
import app.chunk.records.RepeaterDeployRecord;
import app.chunk.records.RepeaterRecord;
import app.chunk.records.SettingsRecord;
import c.a.a.h.b.export.StatusListener;
import app.func.Fallbacks;
import app.stats.ArrayStats;
import app.axis.AxisType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeasurementMapper {
    /**
     * Checked exception that carries a non-null failure reason, so a caller can tell why a record
     * could not be built; the constructor is package-private, so only code in this package can
     * create one.
     */
    public static class MappingException extends Exception {
        @NonNull private StatusListener.FailureReason reason;

        MappingException(@NonNull StatusListener.FailureReason reason) {
            this.reason = reason;
        }

        @NonNull
        public StatusListener.FailureReason getReason() {
            return reason;
        }
    }

    /**
     * Copies the prepare and read clock-sync times, and substitutes defaults for absent values: a
     * null time difference becomes 0, a sampling rate that is not above 0.0 becomes 0.0, a missing
     * signal type becomes HIGH_COMPR and a missing purpose becomes CORRELATION.
     */
    @NonNull
    public static <DT, TI> SettingsRecord<DT, TI> createSoundClockInfo(SoundSignal2<DT> soundSignal) {
        SettingsRecord<DT, TI> sound = new SettingsRecord<>();
        sound.first = soundSignal.getPrepareClockSyncTime();
        sound.second = soundSignal.getPrepareTime();
        sound.tick = soundSignal.getPrepareTimeDiff() != null ? soundSignal.getPrepareTimeDiff()
                                                              : 0;
        sound.third = soundSignal.getReadClockSyncTime();
        sound.fourth = soundSignal.getReadTime();
        sound.index = soundSignal.getReadTimeDiff() != null ? soundSignal.getReadTimeDiff()
                                                            : 0;
        sound.voltage = soundSignal.getSamplingRate() > 0.0 ? soundSignal.getSamplingRate()
                                                            : 0.0;
        SoundSignalType signalType = soundSignal.getSoundSignalType();
        if (signalType == null) {
            signalType = SoundSignalType.HIGH_COMPR;
        }
        sound.mode = signalType.getCode();
        SoundSignalPurpose signalPurpose = soundSignal.getSoundSignalPurpose();
        if (signalPurpose == null) {
            signalPurpose = SoundSignalPurpose.CORRELATION;
        }
        sound.state = signalPurpose.getCode();
        // The minimum amplitude is clamped at zero and then truncated to an int, so 12.7 is stored
        // as 12 and -3.0 is stored as 0.
        double threshold = soundSignal.getMinAmpLvl();
        sound.count = (int) (threshold > 0.0 ? threshold : 0.0);
        return sound;
    }

    @NonNull
    public static <DT, TI> CrcRecord<DT, TI> createMeasDataInfo(SignalBlock<DT> signalBlock) {
        CrcRecord<DT, TI> crc = new CrcRecord<>();
        crc.reference = signalBlock.getMeasStartTime();
        crc.sequence = signalBlock.getMeasDelay();
        // Copying the full length gives the record its own array, so later writes to the block's
        // data do not reach the record.
        crc.payload = Arrays.copyOf(signalBlock.getData(), signalBlock.getData().length);
        return crc;
    }

    /**
     * The event record gets the start time and the sampling time, and its sequence comes from the
     * stored history count when one is present.
     */
    public static <DT, TI> EventRecord<DT, TI> createHistoryInfo(AxisType<?, DT, TI> axisType,
                                                                 Measurement2<DT, TI> historyMeasurement) {
        EventRecord<DT, TI> historyInfo = new EventRecord<>();
        final DT startTime = historyMeasurement.getMeasStartTime();
        historyInfo.reference = startTime;
        final Integer retcount = historyMeasurement.getHistMeasCount();
        final int measTime = historyMeasurement.getSamplingTime();
        historyInfo.code = measTime;
        if (retcount == null) {
            // Without a stored count, derive it from the measurement duration
            if (measTime != 0) {
                final DT stopTime = historyMeasurement.getMeasStopTime();
                // Both ends are needed to measure the duration; for example, a start and stop 3600
                // seconds apart with a sampling time of 900 gives a sequence of 3600 / 900 = 4.
                if (startTime != null && stopTime != null) {
                    historyInfo.sequence = axisType.secondsBetween(startTime, stopTime) / measTime;
                }
            }
        } else {
            historyInfo.sequence = retcount;
        }
        return historyInfo;
    }

    /**
     * Wraps the radio measurement's battery voltage and its minimum and maximum temperatures as a
     * single day entry, keyed by the measurement start time.
     */
    public static <DT, TI> AlphaDayRecord<DT, TI> createBatteryInfo(RadioMeasurement<DT> measurement) {
        AlphaDayRecord<DT, TI> alpha = new AlphaDayRecord<>();
        alpha.dayIdentifier = measurement.getMeasStartTime();
        alpha.days = new AlphaDayRecord.AlphaDayValues[]{
                new AlphaDayRecord.AlphaDayValues(measurement.getBattVoltage(),
                                                  measurement.getTempMin(),
                                                  measurement.getTempMax())
        };
        return alpha;
    }

    /**
     * All deployment fields are filled by fillDeployInfo; nothing specific to this record type is
     * set.
     */
    public static <DT, TI> AntennaDeployRecord<DT, TI> createDeployInfo(CommDeployment<DT> deployment) {
        AntennaDeployRecord<DT, TI> deploy = new AntennaDeployRecord<>();
        fillDeployInfo(deployment, deploy);
        return deploy;
    }

    /**
     * Defaults are used when device data is absent: a null model falls back to AL820, a null
     * device time to axisType.now() and a null version to 0. Heading and speed are always 0.0, and
     * position and GPS quality come from the deployment rather than the device.
     */
    public static <DT, TI> AlphaRecord<DT, TI> createDeviceStatus(AxisType<?, DT, TI> axisType,
                                                                  CommDeployment<DT> deployment,
                                                                  @Nullable RadioMeasurement<DT> measurement) {
        AlphaRecord<DT, TI> status = new AlphaRecord<>();
        final CommDevice<DT> device = deployment.getDevice();
        AlphaModel model = device.getType();
        final DT deviceTime = device.getDeviceTime();
        status.alphaNo = device.getSerialNo();
        status.sequence = (model != null ? model : AlphaModel.AL820).getCode();
        status.identifier = deviceTime != null ? deviceTime : axisType.now();
        status.flags = valueOrDefault(device.getVersion(), 0);
        status.heading = 0.0;
        status.speed = 0.0;
        status.latitude = deployment.getLat();
        status.longitude = deployment.getLon();
        status.status = deployment.getGpsQuality();
        // The leap-second values are only available when a measurement is passed in; otherwise
        // minPower and maxPower keep their defaults.
        if (measurement != null) {
            status.minPower = measurement.getGpsLeapSecond();
            status.maxPower = measurement.getLeapSecondToTimeStatus();
        }
        return status;
    }

    /**
     * The area number is fixed at 1, and the record holds only the name taken from the Named
     * object.
     */
    public static <DT, TI> AreaRecord<DT, TI> createNamedInfo(Named named) {
        AreaRecord<DT, TI> info = new AreaRecord<>();
        info.areaNo = 1;
        info.setArea(named.getName());
        return info;
    }

    public static <DT, TI> ByteArrayRecord<DT, TI> createImageInfo(Picture picture) {
        ByteArrayRecord<DT, TI> image = new ByteArrayRecord<>();
        image.data = picture.getImageData();
        return image;
    }

    /**
     * Returns one histogram entry that holds the original maximum together with the scaled values,
     * and version is set to the number of input bins.
     */
    public static <DT, TI> HistogramRecord<DT, TI> createHistogram(int[] chart) {
        final int size = chart.length;
        final int maximum = ArrayStats.maxInt(chart);
        final int[] chart2 = new int[size];
        // Scale the values to 0..255 relative to the maximum
        if (maximum > 0) {
            for (int i = 0; i < size; i++) {
                final int tmp = chart[i];
                // Multiplying before dividing keeps precision in integer arithmetic; for example,
                // {2, 5, 10} with a maximum of 10 becomes {51, 127, 255}.
                chart2[i] = 255 * tmp / maximum;
            }
        }
        HistogramRecord<DT, TI> histogram = new HistogramRecord<>();
        histogram.version = size;
        histogram.histograms = new HistogramRecord.HistogramEntry[] {
                new HistogramRecord.HistogramEntry(maximum, chart2)
        };
        return histogram;
    }

    /**
     * Each nullable measurement value becomes 0 when absent, so the single day entry is always
     * built from five plain doubles.
     */
    public static <DT, TI> DayValuesRecord<DT, TI> createAmplitudeInfo(Measurement2<DT, TI> measurement) {
        DayValuesRecord<DT, TI> day = new DayValuesRecord<>();
        double amplitude = measurement.getAmpLevel() == null ? 0 : measurement.getAmpLevel();
        double voltage = measurement.getBattVoltage() == null ? 0 : measurement.getBattVoltage();
        double temperatureMin = measurement.getTempMin() == null ? 0 : measurement.getTempMin();
        double temperatureMax = measurement.getTempMax() == null ? 0 : measurement.getTempMax();
        double bandwidth = measurement.getBandwidth() == null ? 0 : measurement.getBandwidth();
        day.entries = new DayValuesRecord.DayValues[]{
                new DayValuesRecord.DayValues(amplitude,
                                              voltage,
                                              temperatureMin,
                                              temperatureMax,
                                              bandwidth)
        };
        return day;
    }

    /**
     * Stores the leak value as a one-element int array.
     */
    public static <DT, TI> IntArrayRecord<DT, TI> createLeakInfo(Measurement2<DT, TI> measurement) {
        IntArrayRecord<DT, TI> leak = new IntArrayRecord<>();
        leak.values = new int[]{measurement.getLeakValue()};
        return leak;
    }

    /**
     * The fields are filled in as written, whatever their names suggest: month receives the
     * scanner model index, day the version, minTemperature and maxTemperature the latitude and
     * longitude, and interval the GPS quality. ampLevel and battVoltage are always 0.0.
     */
    public static <DT, TI> LoggerInfoRecord<DT, TI> createFullStatus(AxisType<?, DT, TI> axisType,
                                                                     LoggerDeployment2<DT, TI> deployment,
                                                                     @Nullable Measurement2<DT, TI> measurement) {
        LoggerInfoRecord<DT, TI> status = new LoggerInfoRecord<>();
        final LoggerDevice<DT, TI> device = deployment.getDevice();
        status.loggerNo = device.getSerialNo();
        ScannerModel model = device.getType();
        // A missing model falls back to ZS820 before its index is read, and a missing device time
        // falls back to the current axis time.
        status.month = (model != null ? model : ScannerModel.ZS820).getIndex();
        final DT deviceTime = device.getDeviceTime();
        status.reference = deviceTime != null ? deviceTime : axisType.now();
        status.day = valueOrDefault(device.getVersion(), 0);
        status.ampLevel = 0.0;
        status.battVoltage = 0.0;
        status.minTemperature = deployment.getLat();
        status.maxTemperature = deployment.getLon();
        status.interval = deployment.getGpsQuality();
        // Fallbacks.coalesce is given the deployment's read time first, then the device's operate
        // time and axisType.zero as suppliers; the same order is used for the stop time.
        status.startValue = Fallbacks.coalesce(deployment.getReadOperateStartTime(),
                                               device::getOperateStartTime, axisType::zero);
        status.endValue = Fallbacks.coalesce(deployment.getReadOperateStopTime(),
                                             device::getOperateStopTime, axisType::zero);
        final DT lastDataRcvd = deployment.getLastDataRcvd();
        // Fall back to the Unix epoch when no data was received
        status.baseTime = lastDataRcvd != null
                          ? lastDataRcvd : axisType.create(1970, 1, 1, 0, 0, 0);
        status.label = deployment.getPosition();
        status.count = device.getMinorVersion();
        // RSSI from the measurement takes priority; the deployment's RSSI is used when there is no
        // measurement or when its RSSI is null.
        if (measurement != null) {
            status.extra = measurement.getRssi();
        }
        if (status.extra == null) {
            status.extra = deployment.getRssi();
        }
        return status;
    }

    /**
     * Same layout as createBatteryInfo, but it reads from any RssiSource and produces a repeater
     * day record.
     */
    public static <DT, TI> RepeaterDayRecord<DT, TI> createMeasInfo(RssiSource<DT> measurement) {
        RepeaterDayRecord<DT, TI> day = new RepeaterDayRecord<>();
        day.dayIdentifier = measurement.getMeasStartTime();
        day.days = new RepeaterDayRecord.RepeaterDayValues[]{
                new RepeaterDayRecord.RepeaterDayValues(measurement.getBattVoltage(),
                                                        measurement.getTempMin(),
                                                        measurement.getTempMax())
        };
        return day;
    }

    /**
     * Site records reuse the shared deployment copy in fillDeployInfo.
     */
    public static <DT, TI> PositionRecord<DT, TI> createSiteInfo(LoggerDeployment2<DT, TI> deployment) {
        PositionRecord<DT, TI> site = new PositionRecord<>();
        fillDeployInfo(deployment, site);
        return site;
    }

    /**
     * The project number is fixed at 1, and the deployment name becomes the project text.
     */
    public static <DT, TI> ProjectRecord<DT, TI> createOperatingInfo(Deployment<?> deployment) {
        ProjectRecord<DT, TI> info = new ProjectRecord<>();
        info.projectNo = 1;
        info.project = deployment.getName();
        return info;
    }

    /**
     * Builds the repeater counterpart of createFullStatus and uses the same defaults and
     * fallbacks. A missing model falls back to LegacyScanner.ZS820 and its id. latitude and
     * longitude are always 0.0, while altitude and heading receive the measurement's latitude and
     * longitude.
     */
    public static <DT, TI> RepeaterRecord<DT, TI> createStatusInfo(AxisType<?, DT, TI> axisType,
                                                                   ReadOperateRecord<DT, TI> measurement,
                                                                   @Nullable RssiSource<DT> source) {
        RepeaterRecord<DT, TI> status = new RepeaterRecord<>();
        final VersionedRecord<DT, TI> device = measurement.getDevice();
        status.repeaterNo = device.getSerialNo();
        LegacyScanner model = device.getType();
        status.sequence = (model != null ? model : LegacyScanner.ZS820).getId();
        final DT deviceTime = device.getDeviceTime();
        status.identifier = deviceTime != null ? deviceTime : axisType.now();
        status.channel = valueOrDefault(device.getVersion(), 0);
        status.latitude = 0.0;
        status.longitude = 0.0;
        status.altitude = measurement.getLat();
        status.heading = measurement.getLon();
        status.status = measurement.getGpsQuality();
        status.startTimeId = Fallbacks.coalesce(measurement.getReadOperateStartTime(),
                                                device::getOperateStartTime, axisType::zero);
        status.endTimeId = Fallbacks.coalesce(measurement.getReadOperateStopTime(),
                                              device::getOperateStopTime, axisType::zero);
        final DT lastDataRcvd = measurement.getLastDataRcvd();
        // Fall back to the Unix epoch when no data was received
        status.locator = (lastDataRcvd != null) ? lastDataRcvd
                                                : axisType.create(1970, 1, 1, 0, 0, 0);
        status.label = measurement.getPosition();
        status.countValue = device.getMinorVersion();
        // The optional source's RSSI is preferred; the measurement's own RSSI fills in when there
        // is no source or when the source's RSSI is null.
        if (source != null) {
            status.extraValue = source.getRssi();
        }
        if (status.extraValue == null) {
            status.extraValue = measurement.getRssi();
        }
        return status;
    }


    /**
     * Builds one antenna entry per logger deployment, in list order, so an empty list gives an
     * empty entries array. Each entry holds the logger serial, the connector slot when known, the
     * model index (with ZS820 as the fallback) and the repeater serial when both the repeater
     * deployment and its device exist; otherwise those fields keep their defaults.
     */
    public static <DT, TI> CellConfigRecord<DT, TI> createDeviceInfo(CommDeployment<DT> deployment,
                                                                     @Nullable RadioMeasurement<DT> measurement,
                                                                     List<LoggerDeployment2<DT, TI>> deployments) {
        CellConfigRecord<DT, TI> device = new CellConfigRecord<>();
        List<CellConfigRecord.AntennaEntry> list = new ArrayList<>();
        for (LoggerDeployment2<DT, TI> loggerDeployment : deployments) {
            CellConfigRecord.AntennaEntry entry = new CellConfigRecord.AntennaEntry();
            entry.fromIndex = loggerDeployment.getDevice().getSerialNo();
            StorageLocation connector = loggerDeployment.getAntennaConnectorType();
            if (connector != null) {
                entry.antennaNo = connector.getSlot();
            }
            ScannerModel loggerModel = loggerDeployment.getDevice().getType();
            entry.ltValue = (loggerModel != null ? loggerModel : ScannerModel.ZS820).getIndex();
            DeviceDeployment<?, ?> repeaterDeployment = loggerDeployment.getRepeaterDeployment();
            if (repeaterDeployment != null) {
                if (repeaterDeployment.getDevice() != null) {
                    entry.toIndex = repeaterDeployment.getDevice().getSerialNo();
                }
            }
            list.add(entry);
        }

        // Passing a zero-length array makes toArray allocate an array of the exact size with the
        // element type AntennaEntry.
        device.entries = list.toArray(new CellConfigRecord.AntennaEntry[0]);
        // antennaA and antennaB are only set when a radio measurement is given, while antennaC to
        // antennaF always come from the communication device.
        if (measurement != null) {
            device.antennaA = measurement.getRat();
            device.antennaB = measurement.getDataBlockDelay_ms();
        }
        final CommDevice<DT> commDevice = deployment.getDevice();
        device.antennaC = commDevice.getCommTypeFixed();
        device.antennaD = commDevice.getCommType();
        device.antennaE = commDevice.getCommTypeStored();
        device.antennaF = commDevice.getCommResolvedState();
        return device;
    }

    /**
     * Can fail in three places, in this order: no NB-IoT logger record gives NOT_PRESENT, a
     * missing end value, offset or history count gives INSUFFICIENT_DATA, and a finished record
     * that fails its firmware check gives FIRMWARE_TOO_OLD.
     */
    public static <DT, TI> CellStatusRecord<DT, TI> createNbiotInfo(AxisType<?, DT, TI> axisType,
                                                                   LoggerDeployment2<DT, TI> deployment,
                                                                   Measurement2<DT, TI> measurement)
            throws MappingException {
        LoggerRecord<DT> nblogger = measurement.getNbiotLoggerMeasurement();
        if (nblogger == null) {
            throw new MappingException(StatusListener.FailureReason.NOT_PRESENT);
        }

        final Integer subLayerConfiguration = nblogger.getEndValue();
        final Short eventFlags = nblogger.getOffset();
        final Integer requestStatus = measurement.getHistMeasCount();
        // These three values are checked before anything is built, so the later assignments to
        // stateCode, statusFlags and frameOffset always receive non-null values.
        if (subLayerConfiguration == null || eventFlags == null || requestStatus == null) {
            throw new MappingException(StatusListener.FailureReason.INSUFFICIENT_DATA);
        }

        final LoggerDevice<DT, TI> device = deployment.getDevice();
        final SoundSignal2<DT> soundSignal = measurement.getSoundSignal();

        CellStatusRecord<DT, TI> info = new CellStatusRecord<>();
        ScannerModel model = device.getType();
        info.carrierId = (model != null ? model : ScannerModel.ZS820).getIndex();
        info.bandwidth = device.getSerialNo();
        DeviceBase deviceBase = nblogger.getUnit();
        // The unit's minimum and maximum values are narrowed to short for the firmware major and
        // minor fields.
        info.firmwareMajor = (short) deviceBase.getMinValue();
        info.firmwareMinor = (short) deviceBase.getMaxValue();
        info.temperature = measurement.getBattVoltage();
        info.voltage = measurement.getTempMax();
        info.powerLevel = measurement.getTempMin();
        info.cellOffset = valueOrDefault(nblogger.getMinValue(), 0);
        // A missing start value defaults to -128, while the other nullable integers here default
        // to 0.
        info.compactValue = valueOrDefault(nblogger.getStartValue(), -128);
        info.timeAdvance = valueOrDefault(measurement.getRssi(), 0);
        final DT measStartTime = measurement.getMeasStartTime();
        info.identifier = measStartTime;
        info.sequence = measurement.getSamplingTime();
        // Without a sound signal, ratio and mode keep their defaults; with one, a missing signal
        // type falls back to HIGH_COMPR.
        if (soundSignal != null) {
            info.ratio = soundSignal.getSamplingRate();
            SoundSignalType signalType = soundSignal.getSoundSignalType();
            info.mode = (signalType != null ? signalType : SoundSignalType.HIGH_COMPR).getCode();
        }
        info.stateCode = subLayerConfiguration;
        info.locator = nblogger.getPayload();
        info.statusFlags = eventFlags;
        info.sectorId = nblogger.getStatusCode();
        info.channelCount = nblogger.getWidth();
        info.gainValue = nblogger.getLevel();
        info.bandIndex = nblogger.getFlags();
        info.timingOffset = nblogger.getRawValue();
        info.legacyValue = nblogger.getPeriod();
        info.txMode = nblogger.getIndex();
        info.cellIndex = nblogger.getSampleCount();
        // The offset in minutes is taken from the axis type at the measurement start time.
        info.measurementPeriod = axisType.getOffsetMinutes(measStartTime);
        info.frameOffset = requestStatus;
        info.scaleFactor = nblogger.getDecimalValue();
        // cellInfo is null when the logger record has no cell identifier.
        info.cellInfo = createCellExtras(nblogger);
        info.signalLevel = nblogger.getCapacity();
        info.bitFlags = nblogger.getHeight();
        info.phaseCode = nblogger.getMode().getLetterCode();

        // The firmware check runs on the completed record, so a record that fails it is thrown
        // away instead of returned.
        if (!info.isFirmwareSupported()) {
            throw new MappingException(StatusListener.FailureReason.FIRMWARE_TOO_OLD);
        }

        return info;
    }

    /**
     * Returns null instead of a partial object when the cell identifier is missing. The network
     * time is set only when a timestamp is present, while the other three values are copied as
     * they are.
     */
    private static CellStatusRecord.CellInfo createCellExtras(LoggerRecord<?> record) {
        Integer cellIdentifier = record.getMaxValue();
        if (cellIdentifier == null) {
            return null;
        }
        CellStatusRecord.CellInfo info = new CellStatusRecord.CellInfo();
        info.cellId = cellIdentifier;
        Long timestamp = record.getTimestamp();
        if (timestamp != null) {
            info.setNetworkTime(timestamp);
        }
        info.earfcn = record.getDuration();
        info.pci = record.getPriority();
        info.pciState = record.getCode();

        return info;
    }

    /**
     * Gives a repeater deploy record for any device deployment, using only the shared fields from
     * fillDeployInfo.
     */
    public static <DT, TI> RepeaterDeployRecord<DT, TI> createDeployOnlyInfo(DeviceDeployment<?, DT> deployment) {
        RepeaterDeployRecord<DT, TI> deploy = new RepeaterDeployRecord<>();
        fillDeployInfo(deployment, deploy);
        return deploy;
    }


    /**
     * Describes the laptop itself as an output entry: the operating type code, the LAPTOP device
     * code, channel 0, the current axis time and the given location label, with first and last
     * values fixed at 1.
     */
    public static <DT, TI> OutputRecord<DT, TI> createLaptopInfo(AxisType<?, DT, TI> axisType,
                                                                 Deployment<?> deployment, String location) {
        OutputRecord<DT, TI> laptop = new OutputRecord<>();
        laptop.cycleCount = deployment.getOperatingType().getCode();
        laptop.interval = DeviceType.LAPTOP.getCode();
        laptop.channel = 0;
        laptop.identifier = axisType.now();
        laptop.label = location;
        laptop.firstValue = 1;
        laptop.lastValue = 1;
        return laptop;
    }


    /**
     * Unboxes a nullable Integer, using the default for null; for example, (null, -128) gives -128
     * and (7, 0) gives 7.
     */
    private static int valueOrDefault(@Nullable Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Writes the deployment and collection times, the position and the reachability count into the
     * record passed in. Three factory methods share it, so a change here affects all of them.
     */
    private static <DT, TI> void fillDeployInfo(DeviceDeployment<?, DT> deployment, DeployRecord<DT, TI> record) {
        record.deployTime = deployment.getDeployTime();
        record.collectTime = deployment.getCollectTime();
        record.latitude = deployment.getLat();
        record.longitude = deployment.getLon();
        record.count = deployment.getReachabilityCount();
    }
}
