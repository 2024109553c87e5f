/*
 * STAND-IN, not part of the app: the Bluetooth serial link device and the acoustic loggers it
 * reaches by radio. It answers the app/dravevo legacy protocol (A5 framing, 16-bit additive
 * checksums, little-endian records laid out as the app reads them) from its own state: its clock,
 * the settings written to each logger, the serial numbers it is given, and sound computed from
 * those settings. The sound is one noise source heard by every logger, each logger's copy delayed by
 * its own known time. Listening streams are sent as IMA ADPCM frames (command 59) at the 2048 Hz
 * stream rate; stored correlation recordings are encoded by their signal type (0 and 4: one bit per
 * sample, 1 and 2: IMA ADPCM, 3: 24-bit PCM; type 5 is stored as silence). Alpha devices (command
 * 64) and firmware updates are not emulated.
 */
package eu.alvavan.easyscan.stub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkDevice {

    /** Rate of a listening stream and the number of samples in one frame of command 59. */
    static final int STREAM_RATE = 2048;
    static final int FRAME_SAMPLES = 96;

    private final int firmware;
    private final Map<Integer, Logger> loggers = new LinkedHashMap<>();
    /** Link clock: real time plus this offset; it starts at 2000-01-01 00:00 until command 2 sets it. */
    private volatile long clockOffset;
    private volatile boolean checksumFault;
    private int lastSearchIndex = -1;
    private boolean searching;
    private volatile Session session;

    /**
     * @param firmware version reported by command 1, e.g. 240 for 2.40
     */
    public LinkDevice(int firmware) {
        this.firmware = firmware;
        this.clockOffset = new GregorianCalendar(2000, 0, 1).getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * A logger in radio reach.
     *
     * @param serial      its serial number
     * @param delaySec    delay of its copy of the noise source, in seconds
     * @param daysRunning days since it was programmed with its first settings
     */
    public synchronized Logger addLogger(int serial, double delaySec, int daysRunning) {
        Logger logger = new Logger(serial, delaySec, System.currentTimeMillis() - daysRunning * 86400000L);
        loggers.put(serial, logger);
        return logger;
    }

    public synchronized void removeLogger(int serial) {
        loggers.remove(serial);
    }

    /** While set, every reply carries a checksum that is off by one. */
    public void setChecksumFault(boolean fault) {
        checksumFault = fault;
    }

    /**
     * Lets time pass for the link and its loggers while the app's clock stands, as a test's
     * virtual wait does: their clocks, locks and recordings move on by the given time.
     */
    public synchronized void passTime(long millis) {
        clockOffset += millis;
        for (Logger logger : loggers.values()) {
            logger.clockOffset += millis;
        }
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Serves one connection on the streams of a serial socket: requests are read from fromApp and
     * replies written to toApp by one thread. Closing the returned connection ends that thread, as
     * when the app closes its socket; a later attach ends it too.
     */
    public synchronized Closeable attach(InputStream fromApp, OutputStream toApp) {
        session = new Session(fromApp, toApp);
        Thread thread = new Thread(session, "link device");
        thread.setDaemon(true);
        thread.start();
        return session;
    }

    /** Sample of the noise source at sample index t of a stream with the given rate. */
    static int noise(long t, int rate) {
        // Integer hash of (t, rate): uniform values summed to a roughly normal noise, RMS about 300.
        int sum = 0;
        for (int k = 0; k < 4; k++) {
            long h = (t * 4 + k) * 0x9E3779B97F4A7C15L + rate * 0xC2B2AE3D27D4EB4FL;
            h ^= h >>> 31;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 29;
            sum += (int) ((h >>> 40) & 0x3FF) - 512;
        }
        return sum * 300 / 591;
    }

    /** The settings written to one logger and its counters. */
    public class Logger {
        public final int serial;
        final double delaySec;
        final long programmed;
        long clockOffset;
        // noise measurement (command 52): start minute, count, interval in s, offset
        int histoBegin = 120, histoCount = 4, histoInterval = 30, histoOffset;
        // radio window (38, or channel 0 of 61)
        int radioStart = 1140, radioStop = 1141;
        // correlation recording (42): start minute, sampling factor, blocks | type << 4, pause, length in units
        int corrBegin = 180, corrFactor = 32, corrMode = 1, corrPause = 44, corrUnits = 16;
        long lockedUntil;
        long rxSearch, rxCount, correlations, listens;

        Logger(int serial, double delaySec, long programmed) {
            this.serial = serial;
            this.delaySec = delaySec;
            this.programmed = programmed;
        }

        long now() {
            return System.currentTimeMillis() + clockOffset;
        }

        int sample(long t, int rate) {
            return noise(t - Math.round(delaySec * rate), rate);
        }

        /** Start of the newest day (local midnight) whose noise measurement has begun, or null. */
        Calendar newestHistoryDay() {
            if (histoBegin >= 1440) {
                return null;
            }
            Calendar day = midnight(now());
            if (day.getTimeInMillis() + histoBegin * 60000L > now()) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            return day.getTimeInMillis() + histoBegin * 60000L < programmed ? null : day;
        }

        int historyDays() {
            Calendar day = newestHistoryDay();
            if (day == null) {
                return 0;
            }
            int days = 0;
            while (days < 15 && day.getTimeInMillis() + histoBegin * 60000L >= programmed) {
                days++;
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            return days;
        }

        /** Level 0..126 of each noise measurement of a day: RMS of 256 samples at 1024 Hz, / 4. */
        int[] levels(Calendar day) {
            int[] levels = new int[Math.max(histoCount, 0)];
            long start = day.getTimeInMillis() / 1000 + histoBegin * 60L;
            for (int m = 0; m < levels.length; m++) {
                long t0 = (start + (long) m * histoInterval) * 1024;
                double sum = 0;
                for (int i = 0; i < 256; i++) {
                    double v = sample(t0 + i, 1024);
                    sum += v * v;
                }
                levels[m] = Math.min(126, (int) (Math.sqrt(sum / 256) / 4));
            }
            return levels;
        }

        int blocks() {
            return corrMode & 0x0F;
        }

        int type() {
            return corrMode >> 4;
        }

        double corrRate() {
            return 32768.0 / corrFactor;
        }

        /** Bytes of one block per length unit, as SignalHeader counts them. */
        int unitBytes() {
            switch (type()) {
                case 1: case 2: case 4: return 1024;
                case 3: return 1536;
                case 5: return 512;
                default: return 128;
            }
        }

        int unitSamples() {
            switch (type()) {
                case 1: case 2: return 2048;
                case 3: return 512;
                case 4: return 8192;
                case 5: return 682;
                default: return 1024;
            }
        }

        /** Start of the newest correlation recording that has ended (seconds), or -1. */
        long recordingStart() {
            long durationMs = (long) (corrUnits * unitSamples() / corrRate() * 1000);
            long last = blocks() * durationMs + (blocks() - 1) * corrPause * 1000L;
            Calendar day = midnight(now());
            long start = day.getTimeInMillis() + corrBegin * 60000L;
            if (start + last > now()) {
                start -= 86400000L;
            }
            return corrBegin >= 1440 || blocks() == 0 || start < programmed ? -1 : start / 1000;
        }

        long slotTime(int block) {
            int duration = (int) (corrUnits * unitSamples() / corrRate());
            return recordingStart() + (long) block * (duration + corrPause);
        }

        /** The stored recording, all blocks in order, encoded by the signal type. */
        byte[] recording() {
            int rate = (int) Math.round(corrRate());
            byte[] data = new byte[blocks() * corrUnits * unitBytes()];
            int blockBytes = corrUnits * unitBytes();
            for (int b = 0; b < blocks(); b++) {
                int[] samples = new int[corrUnits * unitSamples()];
                long t0 = slotTime(b) * rate;
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = sample(t0 + i, rate);
                }
                encode(type(), samples, data, b * blockBytes, blockBytes);
            }
            return data;
        }
    }

    static Calendar midnight(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    static void encode(int type, int[] samples, byte[] out, int offset, int length) {
        switch (type) {
            case 1:
            case 2: {
                ImaEncoder encoder = new ImaEncoder();
                for (int i = 0; i + 1 < samples.length && i / 2 < length; i += 2) {
                    out[offset + i / 2] = (byte) (encoder.encode(samples[i]) | encoder.encode(samples[i + 1]) << 4);
                }
                break;
            }
            case 3:
                for (int i = 0; i < samples.length && i * 3 + 2 < length; i++) {
                    int v = samples[i] * 256;
                    out[offset + i * 3] = (byte) v;
                    out[offset + i * 3 + 1] = (byte) (v >> 8);
                    out[offset + i * 3 + 2] = (byte) (v >> 16);
                }
                break;
            case 5:
                break;
            default:
                for (int i = 0; i < samples.length && i / 8 < length; i++) {
                    if (samples[i] >= 0) {
                        out[offset + i / 8] |= (byte) (0x80 >> (i % 8));
                    }
                }
        }
    }

    /** Standard IMA ADPCM encoder, 4-bit codes. */
    static class ImaEncoder {
        static final int[] STEPS = {
                7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
                50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
                337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
                1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
                7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
                24623, 27086, 29794, 32767};
        static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
        int predictor;
        int index;

        int encode(int sample) {
            int step = STEPS[index];
            int diff = sample - predictor;
            int code = diff < 0 ? 8 : 0;
            diff = Math.abs(diff);
            int delta = step >> 3;
            if (diff >= step) { code |= 4; diff -= step; delta += step; }
            if (diff >= step >> 1) { code |= 2; diff -= step >> 1; delta += step >> 1; }
            if (diff >= step >> 2) { code |= 1; delta += step >> 2; }
            predictor += (code & 8) != 0 ? -delta : delta;
            predictor = Math.max(-32768, Math.min(32767, predictor));
            index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
            return code;
        }
    }

    /** Payload bytes of each request, by command; command 64 gives its length in byte 6. */
    static int requestLength(int command) {
        switch (command) {
            case 5: return 1;
            case 30: case 44: case 62: return 2;
            case 16: case 20: case 26: case 40: case 51: case 63: case 81: case 84: return 4;
            case 41: case 49: return 5;
            case 21: case 25: return 6;
            case 2: return 7;
            case 8: case 38: case 58: return 8;
            case 82: return 9;
            case 42: return 11;
            case 52: return 12;
            case 53: return 20;
            case 61: return 35;
            default: return 0;
        }
    }

    /** One connection: request parsing, replies and the sound stream. */
    class Session implements Runnable, Closeable {
        private final InputStream in;
        private final OutputStream out;
        private final int[] request = new int[300];
        private int length = -1;
        private int received;
        private Logger streaming;
        private int frameIndex;
        private int framesLeft;
        private long streamSample;
        private long nextFrame;
        private int volume;
        private final ImaEncoder encoder = new ImaEncoder();
        private long levelSample;
        private volatile boolean closed;

        Session(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            try {
                while (!closed && session == this) {
                    if (in.available() > 0) {
                        accept(in.read());
                    } else if (streaming != null && System.currentTimeMillis() >= nextFrame) {
                        sendFrame();
                    } else {
                        Thread.sleep(2);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the app closed the socket
            }
        }

        @Override
        public void close() {
            closed = true;
        }

        /** Collects one request: A5, command, payload, checksum; idle zero bytes are skipped. */
        private void accept(int b) throws IOException, InterruptedException {
            if (length < 0) {
                if (b == 0xA5) {
                    length = 0;
                    received = 0;
                }
                return;
            }
            request[received++] = b;
            if (received == 1) {
                length = requestLength(b) + 3;
            } else if (received == 8 && request[0] == 64) {
                length = request[7] + 11;
            }
            if (received == length) {
                int sum = 0;
                for (int i = 0; i < length - 2; i++) {
                    sum += request[i];
                }
                int check = request[length - 2] + request[length - 1] * 256;
                length = -1;
                if ((sum & 0xFFFF) == check) {
                    synchronized (LinkDevice.this) {
                        answer(request[0]);
                    }
                }
            }
        }

        private int u16(int pos) {
            return request[pos] + request[pos + 1] * 256;
        }

        private int id() {
            return u16(1) + (u16(3) << 16);
        }

        private void reply(int ack, int[] payload) throws IOException {
            int n = ack == 0 && payload != null ? payload.length : 0;
            byte[] frame = new byte[n + 4];
            frame[0] = (byte) 0xA5;
            frame[1] = (byte) ack;
            int sum = ack;
            for (int i = 0; i < n; i++) {
                frame[i + 2] = (byte) payload[i];
                sum += payload[i] & 0xFF;
            }
            if (checksumFault) {
                sum++;
            }
            frame[n + 2] = (byte) sum;
            frame[n + 3] = (byte) (sum >> 8);
            out.write(frame);
            out.flush();
        }

        private void answer(int command) throws IOException, InterruptedException {
            Logger logger = loggers.get(id());
            switch (command) {
                case 1:
                    reply(0, new int[]{firmware, 0, 0, 0, 0});
                    return;
                case 2: {
                    Calendar c = new GregorianCalendar(u16(3), request[2] - 1, request[1], 0, u16(5), request[7]);
                    clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                    reply(0, null);
                    return;
                }
                case 45: {
                    int[] p = new int[11];
                    put16(p, 0, 2730);
                    p[2] = 0x01;
                    putDateTime(p, 4, now());
                    reply(0, p);
                    return;
                }
                case 54:
                    reply(5, null);
                    return;
                case 21: {
                    int[] p = new int[24];
                    p[1] = firmware / 100;
                    p[2] = firmware % 100;
                    p[4] = 3;
                    p[5] = 0x40;
                    put16(p, 6, 250);
                    put16(p, 8, 0x3BE7);
                    put16(p, 10, 12);
                    put16(p, 12, 0x3BE7);
                    p[14] = 60;
                    reply(id() == 1 ? 0 : 8, p);
                    return;
                }
                case 5:
                    searching = true;
                    lastSearchIndex = -1;
                    reply(0, null);
                    return;
                case 6:
                    searching = false;
                    reply(0, null);
                    return;
                case 50:
                    reply(0, status(searching ? nextReachable() : null, 363));
                    return;
                case 62:
                    Thread.sleep(u16(1) * 1000L);
                    reply(0, null);
                    return;
                case 39:
                    Thread.sleep(30000L);
                    reply(0, null);
                    return;
                case 64:
                    reply(8, null);
                    return;
                default:
                    break;
            }
            if (logger == null || logger.lockedUntil > logger.now()) {
                reply(8, null);
                return;
            }
            logger.rxCount++;
            switch (command) {
                case 20:
                    logger.rxSearch++;
                    reply(0, status(logger, 36));
                    break;
                case 51:
                    logger.rxSearch++;
                    reply(0, status(logger, 363));
                    break;
                case 49: {
                    int[] p = new int[133];
                    Calendar day = logger.newestHistoryDay();
                    if (day == null || request[5] >= logger.historyDays()) {
                        reply(8, null);
                        break;
                    }
                    day.add(Calendar.DAY_OF_MONTH, -request[5]);
                    putAmplitudes(logger, p, 0, day);
                    reply(0, p);
                    break;
                }
                case 52:
                    logger.histoBegin = u16(5);
                    logger.histoCount = u16(7);
                    logger.histoInterval = request[9];
                    logger.histoOffset = request[10];
                    reply(0, null);
                    break;
                case 38:
                    logger.radioStart = u16(5);
                    logger.radioStop = u16(7);
                    reply(0, null);
                    break;
                case 61:
                    logger.radioStart = u16(5) / 4;
                    logger.radioStop = u16(7) / 4;
                    reply(0, null);
                    break;
                case 42:
                    logger.corrBegin = u16(5);
                    logger.corrFactor = request[7];
                    logger.corrMode = request[8];
                    logger.corrPause = u16(9);
                    logger.corrUnits = request[11];
                    reply(0, null);
                    break;
                case 16:
                    // a lock that has run out stays over when the clock is set back
                    if (logger.lockedUntil <= logger.now()) {
                        logger.lockedUntil = 0;
                    }
                    logger.clockOffset = clockOffset;
                    reply(0, null);
                    break;
                case 53: {
                    int[] p = new int[16];
                    put16(p, 0, (int) logger.rxSearch);
                    put16(p, 2, (int) (logger.rxSearch >> 16));
                    put16(p, 4, (int) logger.rxCount);
                    put16(p, 6, (int) (logger.rxCount >> 16));
                    put16(p, 8, (int) logger.correlations);
                    put16(p, 10, (int) logger.listens);
                    reply(0, p);
                    break;
                }
                case 8:
                    logger.lockedUntil = logger.now() + request[5] * 60000L;
                    if (request[8] != 0) {
                        logger.rxSearch = logger.rxCount = logger.correlations = logger.listens = 0;
                    }
                    reply(0, null);
                    break;
                case 40:
                case 81: {
                    if (logger.recordingStart() < 0) {
                        reply(8, null);
                        break;
                    }
                    int[] p = new int[command == 81 ? 50 : 49];
                    // clock drift in beacon ticks at the readout (0) and at the programming (8),
                    // both 0 as the clocks keep time; clock syncs at the readout (4) and the
                    // programming (12), and the programming time (16)
                    put32(p, 4, (int) (logger.now() / 1000));
                    put32(p, 12, (int) (logger.programmed / 1000));
                    put32(p, 16, (int) (logger.programmed / 1000));
                    for (int b = 0; b < 4; b++) {
                        put32(p, 20 + b * 6, b < logger.blocks() ? (int) logger.slotTime(b) : 0);
                    }
                    p[44] = logger.corrFactor;
                    p[45] = logger.blocks();
                    put16(p, 46, logger.corrUnits * logger.unitSamples());
                    p[48] = logger.corrUnits;
                    if (command == 81) {
                        p[49] = logger.type();
                    }
                    logger.correlations++;
                    reply(0, p);
                    break;
                }
                case 41:
                case 82: {
                    int address = command == 41 ? request[5] * 256 : u16(5) + (u16(7) << 16);
                    byte[] data = logger.recording();
                    int[] p = new int[256];
                    for (int i = 0; i < 256 && address + i < data.length; i++) {
                        p[i] = data[address + i] & 0xFF;
                    }
                    reply(address < data.length ? 0 : 8, p);
                    break;
                }
                case 58:
                    reply(0, null);
                    logger.listens++;
                    startStream(logger, request[5], request[8]);
                    break;
                case 63: {
                    double sum = 0;
                    for (int i = 0; i < 1024; i++) {
                        double v = streamSample(logger, levelSample++);
                        sum += v * v;
                    }
                    int[] p = new int[6];
                    put32(p, 0, (int) Math.min(sum, 0xFFFFFFFFL));
                    put16(p, 4, (int) Math.round(10 * Math.log10(Math.max(sum / 1024, 1))));
                    reply(0, p);
                    break;
                }
                case 84:
                    streaming = null;
                    reply(0, null);
                    break;
                default:
                    reply(1, null);
            }
        }

        private Logger nextReachable() {
            Object[] all = loggers.values().toArray();
            for (int i = lastSearchIndex + 1; i < all.length; i++) {
                Logger logger = (Logger) all[i];
                if (logger.lockedUntil <= logger.now()) {
                    lastSearchIndex = i;
                    logger.rxSearch++;
                    return logger;
                }
            }
            return null;
        }

        /** Logger status (replies 20, 50, 51): settings, clock and, in the long form, its history. */
        private int[] status(Logger logger, int size) {
            int[] p = new int[size];
            if (logger == null) {
                return p;
            }
            put32(p, 0, logger.serial);
            putDateTime(p, 4, logger.now());
            p[0x0B] = 2;
            p[0x0D] = (55 - 10) << 1 | (logger.recordingStart() >= 0 ? 1 : 0);
            put16(p, 0x0E, 3000);
            put16(p, 0x10, 125);
            put16(p, 0x14, logger.histoBegin);
            put16(p, 0x16, logger.histoCount);
            p[0x18] = logger.histoInterval & 0xFF;
            p[0x19] = logger.histoOffset & 0xFF;
            put16(p, 0x1A, logger.radioStart);
            put16(p, 0x1C, logger.radioStop);
            int days = logger.historyDays();
            p[0x22] = days;
            p[0x23] = days;
            Calendar day = logger.newestHistoryDay();
            if (size > 36 && day != null) {
                putDate(p, 36, day);
                putAmplitudes(logger, p, 230, day);
                for (int i = 0; i < days; i++) {
                    int[] levels = logger.levels(day);
                    int min = 126, mean = 0;
                    for (int level : levels) {
                        min = Math.min(min, level);
                        mean += level;
                    }
                    int at = 40 + i * 6;
                    p[at] = min;
                    p[at + 1] = Math.min(255, levels.length == 0 ? 0 : 2 * mean / levels.length);
                    p[at + 2] = 136;
                    p[at + 3] = 2 * (12 + 30);
                    p[at + 4] = 2 * (14 + 30);
                    p[at + 5] = levels.length;
                    day.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            return p;
        }

        /** Amplitude distribution of a day: date, scale and 127 bins counting its levels. */
        private void putAmplitudes(Logger logger, int[] p, int at, Calendar day) {
            putDate(p, at, day);
            int[] levels = logger.levels(day);
            put16(p, at + 4, levels.length);
            for (int level : levels) {
                p[at + 6 + level] = Math.min(255, p[at + 6 + level] + 1);
            }
        }

        private void startStream(Logger logger, int seconds, int vol) {
            streaming = logger;
            volume = vol;
            frameIndex = 0;
            // 0 asks for the default length, 4 s, which the app's 10240-sample record buffers hold
            framesLeft = (seconds == 0 ? 4 : seconds) * STREAM_RATE / FRAME_SAMPLES;
            streamSample = logger.now() * STREAM_RATE / 1000;
            levelSample = streamSample + (long) framesLeft * FRAME_SAMPLES;
            encoder.predictor = 0;
            encoder.index = 0;
            nextFrame = System.currentTimeMillis();
        }

        private int streamSample(Logger logger, long t) {
            return logger.sample(t, STREAM_RATE) * volume / 127;
        }

        /** One unsolicited 59 frame: header, encoder state before its first sample, 48 code bytes. */
        private void sendFrame() throws IOException {
            framesLeft--;
            int[] p = new int[54];
            int remaining = framesLeft < 15 ? framesLeft + 1 : 0;
            put16(p, 0, remaining << 12 | (frameIndex++ & 0xFFF));
            put16(p, 2, encoder.predictor);
            put16(p, 4, encoder.index);
            for (int i = 0; i < FRAME_SAMPLES; i += 2) {
                int low = encoder.encode(streamSample(streaming, streamSample++));
                int high = encoder.encode(streamSample(streaming, streamSample++));
                p[6 + i / 2] = low | high << 4;
            }
            reply(0, p);
            nextFrame += FRAME_SAMPLES * 1000L / STREAM_RATE;
            if (framesLeft == 0) {
                streaming = null;
            }
        }
    }

    static void put16(int[] p, int at, int v) {
        p[at] = v & 0xFF;
        p[at + 1] = (v >> 8) & 0xFF;
    }

    static void put32(int[] p, int at, int v) {
        put16(p, at, v);
        put16(p, at + 2, v >> 16);
    }

    static void putDate(int[] p, int at, Calendar day) {
        p[at] = day.get(Calendar.DAY_OF_MONTH);
        p[at + 1] = day.get(Calendar.MONTH) + 1;
        put16(p, at + 2, day.get(Calendar.YEAR));
    }

    /** Day, month, year, minutes of the day and seconds, in local time. */
    static void putDateTime(int[] p, int at, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        putDate(p, at, c);
        put16(p, at + 4, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        p[at + 6] = c.get(Calendar.SECOND);
    }
}
