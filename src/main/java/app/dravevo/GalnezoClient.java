package app.dravevo;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import app.comm.device.CommUtil;
import app.comm.device.ConnectionStatus;
import app.comm.device.Device;
import app.comm.device.RingBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Link to galnezo
 * <p>
 * Commands are queued and sent either as framed packets (preamble, command code, payload length
 * and header checksum) or as legacy packets; the answers are parsed from the input buffer.
 *
 * @see SessionListener
 */
public class GalnezoClient implements Observer {
    /**
     * Frame header
     */
    private static final int PREAMBLE_BYTE1 = 0x55;
    private static final int PREAMBLE_BYTE2 = 0xAA;
    // start byte of a legacy packet
    private static final int LEGACY_PREAMBLE = 0xA5;
    /**
     * The header is 2 preamble bytes, a 2-byte command, a 2-byte payload length and a 2-byte
     * header checksum, each low byte first.
     */
    private static final int FRAME_HEADER_SIZE = 8;
    /**
     * Trailing checksum of the payload, low byte first. It is present only when the payload is not
     * empty.
     */
    private static final int FRAME_CRC_SIZE = 2;

    static final int STATE_READY = 0;
    static final int STATE_MID_MESSAGE = 1;
    static final int STATE_READ_DATA = 2;
    static final int STATE_CHECKSUM = 3;
    static final int STATE_LEGACY_CRC1 = 4;

    static final int STATE_HEADER_PREAMBLE = 11;

    static final int STATE_HEADER = 12;

    static final int STATE_DATA_V2 = 13;

    private static final String MSG_PREFIX = "Command";

    // payload length of a command without data
    private static final int CMD_INVALID_EMPTY = 0;
    private static final Logger log = LoggerFactory.getLogger(GalnezoClient.class);

    /**
     * Number of bytes expected for the command
     */
    private static final int[] payloadLengths = {
            0, 5, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            36, 24, 0, 2, 0, 0, 2, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            49, 256, 0, 0, 0, 11, 0, 0, 0, 133,
            363, 363, 0, 16, 64, 0, 0, 0, 0, 54,
            31, 0, 0, 6, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 50, 256, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * If true, received bytes outside a packet are passed on one by one
     */
    private boolean rawMode;

    /**
     * Payload length expected in the answer to command 64
     */
    private int lengthOverride;

    private ReaderThread workerThread;

    /**
     * True while a sent command waits for its answer
     */
    private boolean busy;
    private LinkState connectionState = LinkState.DISCONNECTED;
    private ConnectThread connectThread;
    private int parseState;
    private int dataCrc;

    /**
     * Number of bytes left in the command
     */
    private int bytesRemaining;

    private int replyTimeoutMs = 400;

    /**
     * Write position in the receive buffers
     */
    private int bufferPos;
    /**
     * Payload length for the current command
     */
    private int payloadLength;
    private String portName;

    /**
     * rxBuffer receives the payload, headerBuffer the header of a framed packet
     */
    private int[] rxBuffer = new int[512];
    private int command;
    private int headerCrc;
    private int[] headerBuffer = new int[8];
    /**
     * Sequence number for acknowledgements (sent from logger)
     */
    private int sequence;
    private ArrayDeque<FrameHeader> requestQueue = new ArrayDeque<>(16);
    private FrameHeader currentRequest;
    private SessionListener handler;
    /**
     * Integer.MAX_VALUE means no reply timer is armed.
     */
    private int deadlineMs = Integer.MAX_VALUE;
    private long lastActivityTime;
    private ClockEvent lastMessage = null;
    private int repeatCount = 0;
    private int retryCount;
    /**
     * Cleared by setRetry(false) for the command sent next: its timeout ends the session at once.
     */
    private boolean retryEnabled = true;

    RingBuffer inputBuffer;
    Device port;


    /**
     * Create the client for a device
     *
     * @param port Device
     */
    public GalnezoClient(Device port) {
        this.port = port;
        port.isConnected();
    }

    private void armTimeout(int timeout) {
        lastActivityTime = System.currentTimeMillis();
        deadlineMs = timeout;
    }

    private void clearTimeout() {
        deadlineMs = Integer.MAX_VALUE;
    }

    /**
     * Result of parsing the received bytes
     */
    public enum ParseResult {
        /**
         * Continue
         */
        cont,

        /**
         * Legacy command response
         */
        command,

        /**
         * Framed command response
         */
        testCommand,

        /**
         * Failed header checksum
         */
        crcErrorHeader,

        /**
         * Failed data checksum
         */
        crcErrorData,

        /**
         * Single byte received in raw mode
         */
        rawByte,

        /**
         * Port disconnected
         */
        disconnected
    }

    /**
     * Parse the bytes waiting in the input buffer
     *
     * @return Decoded command
     * @see #update(Observable, Object)
     */
    private ParseResult readFrame() {
        ParseResult complete = ParseResult.cont;

        // Parsing stops at the first finished result. Later bytes stay in inputBuffer until the
        // next call.
        while (inputBuffer.size() > 0 && complete == ParseResult.cont) {

            int input = inputBuffer.pop();

            // pop returns -1 when the port has gone away.
            if (input == -1) {
                return ParseResult.disconnected;
            }

            switch (parseState) {
                case STATE_READY:
                    // The legacy start byte is checked before raw mode, so 0xA5 starts a packet
                    // even in raw mode. The framed preamble is recognised only outside raw mode.
                    if (input == LEGACY_PREAMBLE) {
                        parseState = STATE_MID_MESSAGE;
                    } else if (rawMode) {
                        lastActivityTime = System.currentTimeMillis();
                        rxBuffer[0] = input;
                        complete = ParseResult.rawByte;

                        break;
                    }
                    else if (input == PREAMBLE_BYTE1) {
                        parseState = STATE_HEADER_PREAMBLE;
                    }
                    break;
                case STATE_MID_MESSAGE:
                    // a payload follows only when the acknowledge byte is 0
                    sequence = input;
                    bufferPos = 0;
                    if (input != 0) {
                        payloadLength = 0;
                    } else {
                        payloadLength = command >= 0 && command < payloadLengths.length
                                ? payloadLengths[command] : 0;

                        if (command == 64) {
                            payloadLength = lengthOverride;
                        }

                        // A length outside 0 to 512 is read as no payload, so rxBuffer cannot
                        // overflow.
                        if (payloadLength < 0 || payloadLength > rxBuffer.length) {
                            payloadLength = 0;
                        }
                    }

                    bytesRemaining = payloadLength;

                    if (payloadLength == 0) {
                        parseState = STATE_CHECKSUM;
                    } else {
                        parseState = STATE_READ_DATA;
                    }
                    break;

                case STATE_READ_DATA:
                    rxBuffer[bufferPos++] = input;

                    if (--bytesRemaining == 0) {
                        parseState = STATE_CHECKSUM;
                    }
                    break;

                case STATE_CHECKSUM:
                    dataCrc = input;
                    parseState = STATE_LEGACY_CRC1;
                    break;

                case STATE_LEGACY_CRC1:
                    // The checksum covers the payload plus the acknowledge byte, masked to 16
                    // bits. It arrives low byte first, so 0x1234 comes as 0x34 then 0x12.
                    int crc = (CommUtil.checksum(rxBuffer, 0, payloadLength) + sequence) & 0xFFFF;
                    dataCrc += input << 8;

                    parseState = STATE_READY;
                    if (dataCrc == crc) {
                        complete = ParseResult.command;
                    } else {
                        complete = ParseResult.crcErrorData;
                    }
                    break;

                // second preamble byte of a framed packet
                case STATE_HEADER_PREAMBLE:
                    // A wrong second byte is consumed and not checked again as a new preamble, so
                    // 0x55 0x55 0xAA does not start a frame.
                    if (PREAMBLE_BYTE2 == input) {
                        parseState = STATE_HEADER;
                        headerBuffer[0] = PREAMBLE_BYTE1;
                        headerBuffer[1] = PREAMBLE_BYTE2;
                        bufferPos = 2;
                        bytesRemaining = FRAME_HEADER_SIZE - bufferPos;
                    }
                    else {
                        parseState = STATE_READY;
                    }
                    break;

                case STATE_HEADER:
                    headerBuffer[bufferPos++] = input;
                    bytesRemaining--;

                    if (bytesRemaining == 0) {
                        // Process header
                        command = headerBuffer[2];
                        // In received headers byte 3 is the sequence. Sent headers use it as the
                        // high byte of the command.
                        sequence = headerBuffer[3];
                        // Little endian: bytes 0x10 0x01 give 272.
                        payloadLength = headerBuffer[4] + (headerBuffer[5] * 256);
                        headerCrc = headerBuffer[6] + (headerBuffer[7] * 256);

                        // The header checksum covers bytes 2 to 5.
                        int crc1 = CommUtil.checksum(headerBuffer, 2, 4);

                        if (headerCrc == crc1) {
                            if (payloadLength == 0) {
                                // A framed answer without payload has no data checksum.
                                complete = ParseResult.testCommand;
                                parseState = STATE_READY;
                                break;
                            } else if (payloadLength + FRAME_CRC_SIZE > rxBuffer.length) {
                                // payload does not fit into the receive buffer
                                complete = ParseResult.crcErrorHeader;
                                parseState = STATE_READY;
                            } else {
                                parseState = STATE_DATA_V2;
                                bytesRemaining = payloadLength + 2;         /* +2 for crc */
                                bufferPos = 0;
                            }
                        } else {
                            complete = ParseResult.crcErrorHeader;
                            parseState = STATE_READY;
                        }
                    }
                    break;

                case STATE_DATA_V2:
                    rxBuffer[bufferPos++] = input;
                    bytesRemaining--;
                    if (bytesRemaining == 0) {
                        // The payload sits in 0 to payloadLength - 1, and the last two stored
                        // bytes are its checksum.
                        dataCrc = rxBuffer[bufferPos - 2] + (rxBuffer[bufferPos - 1] * 256);
                        parseState = STATE_READY;

                        int crc2 = CommUtil.checksum(rxBuffer, 0, payloadLength);
                        if (dataCrc != crc2) {
                            complete = ParseResult.crcErrorData;
                        }
                        else {
                            complete = ParseResult.testCommand;
                        }
                    }
                    break;
            }
        }

        // Any final result, including checksum errors and raw bytes, disarms the reply timer.
        if (complete != ParseResult.cont) {
            clearTimeout();
        }

        return complete;
    }

    /**
     * Communication log
     *
     * @param record Data received
     */
    private void logResponse(ClockEvent record) {
        // A non-zero acknowledge is always logged as a warning and becomes the reference for
        // repeat counting.
        if (record.ack != 0) {
            // non-zero acknowledge
            log.warn(record.toString());

            lastMessage = record;
            return;
        }

        switch (record.command) {
            case 45:
            case 50:
                // Repeated answers are only logged every tenth time
                if (lastMessage != null
                        && record.command == lastMessage.command
                        && record.ack == lastMessage.ack
                        && record.dataLength == lastMessage.dataLength) {
                    // Another one
                    repeatCount++;
                } else {
                    repeatCount = 1;
                }

                if (repeatCount == 1) {
                    log.info(record.toString());
                } else if (repeatCount % 10 == 0) {
                    logRepeated(record);
                } else {
                    lastMessage = record;
                    return;
                }
                break;
            case 59:
                // Command 59 itself is never logged. It only flushes a pending repeat summary.
                if (lastMessage != null &&
                        (lastMessage.command == 45 || lastMessage.command == 50)) {
                    if (repeatCount > 1) {
                        logRepeated(lastMessage);
                    }
                }
                break;
            default:
                // Before logging a different command, print the repeat count still pending from 45
                // or 50.
                if (lastMessage != null) {
                    if (lastMessage.command == 45 || lastMessage.command == 50) {
                        if (repeatCount > 1) {
                            logRepeated(lastMessage);
                        }
                    }
                }
                log.info(record.toString());
                break;
        }

        lastMessage = record;
    }

    private void logRepeated(ClockEvent v) {
        log.info("received " + repeatCount + "x (data may vary) " + v.toString());
    }

    /**
     * Queue a command for sending controlled by the background thread
     *
     * @param frameNo Command code
     * @param length  Payload size
     * @param data    Payload
     * @param blockNo Reply timeout in milliseconds
     * @return true when the command was accepted
     */
    public boolean queueCommand(int frameNo, int length, int[] data, int blockNo) {
        return queueTimedCommand(frameNo, length, data, blockNo, replyTimeoutMs, false);
    }

    /**
     * Queue a framed command
     * @param frameNo Frame identifier
     * @param length Data length
     * @param data Payload
     * @param blockNo Reply timeout in milliseconds
     * @param replyTimeout Interval stored with the command
     * @param priority Put on top of queue
     * @return Queue status
     */
    public boolean queueTimedCommand(int frameNo, int length, int[] data, int blockNo, int
            replyTimeout, boolean priority) {
        return queueRawCommand(frameNo, length, data, blockNo, replyTimeout, priority, false);
    }

    /**
     * priority puts the command in front of everything already queued.
     */
    public boolean queueRawCommand(int frameNo, int length, int[] data, int blockNo, int
            replyTimeout, boolean priority, boolean isFlashUpdate) {
        FrameHeader s = new FrameHeader(frameNo, blockNo, replyTimeout, length, data, isFlashUpdate);
        // The queue is shared with the worker thread, which polls it under the same lock.
        synchronized (requestQueue) {
            if (priority) {
                return requestQueue.offerFirst(s);
            }

            return requestQueue.offerLast(s);
        }
    }

    public boolean queueCommandFront(int frameNo, int length, int[] data, int blockNo,
                                     boolean front) {
        return queueTimedCommand(frameNo, length, data, blockNo, replyTimeoutMs, front);
    }

    public boolean queueCommandDefaultDelay(int frameNo, int length, int[] data, boolean front) {
        int delay2 = defaultTimeout(frameNo);
        return queueTimedCommand(frameNo, length, data, delay2, replyTimeoutMs, front);
    }

    public boolean queueCommandEmpty(int frameNo, boolean front) {
        return queueTimedCommand(frameNo, CMD_INVALID_EMPTY, null, defaultTimeout(frameNo), replyTimeoutMs, front);
    }

    public boolean queuePriorityCommand(int frameNo, int length, int[] data, int blockNo) {
        return queueRawCommand(frameNo, length, data, blockNo, replyTimeoutMs, true, true);
    }

    /**
     * Switch between fast and normal polling
     *
     * @param enabled If true, the background worker polls every 50 ms instead of every 400 ms
     */
    public void setFastPolling(boolean enabled) {
        // Commands queued earlier keep the interval that was current when they were queued.
        if (enabled) {
            replyTimeoutMs = 50;
        } else {
            replyTimeoutMs = 400;
        }
    }

    /**
     * Without retry the next command sent is not resent after a timeout or checksum error.
     */
    public void setRetry(boolean enabled) {
        retryEnabled = enabled;
    }

    /**
     * Stops waiting for the answer to a running wakeup (command 39 or 62), so the queue moves on.
     */
    public void setWakeup(boolean waiting) {
        FrameHeader request = currentRequest;
        if (!waiting && busy && request != null && (request.frameNo == 39 || request.frameNo == 62)) {
            clearTimeout();
            busy = false;
        }
    }

    /**
     * Marks the port as open, so that connect does not start a second connection on it.
     */
    public void setConnected(boolean connected) {
        connectionState = connected ? LinkState.CONNECTED : LinkState.DISCONNECTED;
    }

    /**
     * Change the mode of parsing data
     *
     * @param raw If true, the parser reads raw bytes and sends them to the session event handler;
     *            otherwise framed message headers are expected and a decoded command is obtained
     */
    public void setRawMode(boolean raw) {
        rawMode = raw;
    }

    /**
     * Set the command code the next answer belongs to
     *
     * @param frameNo Command code
     */
    public void setCommand(int frameNo) {
        this.command = frameNo;
    }

    /**
     * Start the serial reader and connecting thread
     *
     * @param appName Port name of device
     * @see ReaderThread
     */
    public boolean connect(String appName, SessionListener s) {
        // Repeat logging starts fresh for each connection.
        lastMessage = null;
        repeatCount = 0;
        // A second call while connecting reports success without starting new threads.
        if (LinkState.CONNECTING == connectionState) {
            // already connecting
            return true;
        }

        // A new connection starts only from the disconnected state or one of the failure states.
        if (connectionState != LinkState.DISCONNECTED &&
                connectionState != LinkState.GALNEZO_NOT_FOUND &&
                connectionState != LinkState.GALNEZO_NOT_PAIRED &&
                connectionState != LinkState.BLUETOOTH_OFF) {
            return false;
        }

        log.info("Start Galnezo communication");

        this.handler = s;
        this.portName = appName;

        // Each connection gets a new 1024-byte input buffer that calls update when data arrives.
        inputBuffer = new RingBuffer(1024);
        inputBuffer.addObserver(this);
        inputBuffer.setNotifyEnabled(true);

        replyTimeoutMs = 400;
        workerThread = new ReaderThread();
        workerThread.start();
        connectionState = LinkState.CONNECTING;
        connectThread = new ConnectThread();
        connectThread.start();
        busy = false;

        return true;
    }

    /**
     * Disconnects, unless a connection attempt is still running and the parameter is false
     *
     * @param forceIfWaiting If true, disconnect immediately; otherwise wait for the connection
     */
    public void disconnect(boolean forceIfWaiting) {
        // Without force, a running connect attempt keeps the worker and port as they are.
        if (connectThread != null && connectThread.isAlive()) {
            if (!forceIfWaiting) {
                return;
            }
        }

        if (workerThread != null) {
            workerThread.requestStop();
        }

        if (port != null) {
            port.close();
        }

        connectionState = LinkState.DISCONNECTED;
    }

    /**
     * Background thread sending queued commands and watching the reply timeout
     */
    class ReaderThread extends Thread {
        private volatile boolean stopRequested;

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            setName("Comm Task");

            stopRequested = false;

            while (!stopRequested) {
                synchronized (requestQueue) {
                    // The next command is sent only when no answer is pending. The retry count
                    // restarts for each new command.
                    if (!busy && !requestQueue.isEmpty()) {
                        // Send the next queued command
                        currentRequest = requestQueue.poll();
                        retryCount = retryEnabled ? 0 : 2;
                        retryEnabled = true;
                        sendPending(currentRequest);
                    }
                }

                if (deadlineMs < Integer.MAX_VALUE) {
                    // There is an armed timer
                    long t1 = lastActivityTime;
                    long t2 = System.currentTimeMillis();
                    // Elapsed time is counted from the last send or the last raw byte.
                    long elapsed = (t2 - t1);

                    if (elapsed > deadlineMs) {
                        deadlineMs = Integer.MAX_VALUE;

                        boolean give_up = true;

                        // Command 30 is never resent, so one timeout ends the session. Other
                        // commands are sent at most three times before giving up.
                        if (currentRequest.frameNo != 30) {
                            retryCount++;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                            log.warn("Timeout receiving answer from link" +
                                    " (" + retryCount + " / 3)" +
                                    ". " + MSG_PREFIX + " "
                                    + command
                                    + " sent " + sdf.format(new Date(t1)));

                            if (retryCount < 3) {
                                sendPending(currentRequest);
                                give_up = false;
                            }
                        }

                        if (give_up) {
                            // Drop the session
                            busy = false;
                            handler.onSessionEnd();
                            disconnect(false);
                        }
                    } else {
                        port.start2();
                    }
                } else {
                    port.start2();
                }

                try {
                    synchronized (this) {
                        // A stop request takes effect only after this wait returns.
                        wait(replyTimeoutMs);
                    }
                } catch (InterruptedException e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Open the port in parallel
     */
    class ConnectThread extends Thread {

        @Override
        public void run() {
            setName("Comm Start");

            port.isConnected();

            ConnectionStatus result = port.connect(portName, inputBuffer);

            if (result != ConnectionStatus.OK) {
                log.warn("Connection failed!");
                // A failed open reports its status to the handler and then forces a disconnect.
                handler.onConnectError(result);
                disconnect(true);
            } else {
                log.info("Com port opened");
                handler.onSessionStart();
            }
        }
    }

    /**
     * Build and send a framed packet (preamble, command code, payload length and header checksum)
     * or a legacy packet
     * @param frameNo Command id
     * @param length Payload length
     * @param data Payload
     * @param blockNo Reply timeout in milliseconds
     * @param framed Use the framed protocol
     */
    void sendFrame(int frameNo, int length, int[] data, int blockNo, boolean framed) {
        // Set before writing so the worker does not send another command while this answer is
        // pending.
        busy = true;

        int[] s;
        int ack;

        if (framed) {
            // Example: 3 payload bytes give 8 + 3 + 2 = 13 bytes. An empty payload gives only the
            // 8-byte header.
            int sizeOfPacket = length > 0 ? length + FRAME_HEADER_SIZE + FRAME_CRC_SIZE :
                    FRAME_HEADER_SIZE;
            s = new int[sizeOfPacket];

            // preamble
            s[0] = PREAMBLE_BYTE1;
            s[1] = PREAMBLE_BYTE2;

            // command code
            s[2] = frameNo & 0xFF;
            s[3] = (frameNo >> 8) & 0xFF;

            // payload length
            s[4] = length & 0xFF;
            s[5] = (length >> 8) & 0xFF;

            // header crc
            ack = CommUtil.checksum(s, 2, 4);
            s[6] = ack & 0xFF;
            s[7] = (ack >> 8) & 0xFF;

            if (length > 0) {
                System.arraycopy(data, 0, s, 8, length);

                ack = CommUtil.checksum(s, 8, length);
                s[ 8 + length + 0] = ack & 0xFF;
                s[ 8 + length + 1] = (ack >> 8) & 0xFF;
            }
        } else {
            // Legacy packet
            int sizeOfPacket = 2 + length + FRAME_CRC_SIZE;
            s = new int[sizeOfPacket];

            // preamble
            s[0] = LEGACY_PREAMBLE;
            // command code
            s[1] = frameNo & 0xFF;

            if (length > 0) {
                System.arraycopy(data, 0, s, 2, length);
            }

            // The checksum covers the command byte and the payload, but not the start byte.
            ack = CommUtil.checksum(s, 1, length + 1);

            // crc
            s[2 + length] = ack & 0xFF;
            s[2 + length + 1] = (ack >> 8) & 0xFF;

            // remember the payload length expected in the answer to command 64
            if (frameNo == 64) {
                // Command 64 needs at least 8 data values, because element 7 gives the length of
                // its answer.
                lengthOverride = data[7];
            }
        }

        command = frameNo;
        // Bytes of an unfinished earlier answer are discarded.
        parseState = STATE_READY;
        port.write(s, 0, s.length);

        // arm the reply timeout
        armTimeout(blockNo);
    }

    /**
     * Send a queued command
     */
    void sendPending(FrameHeader pendingCommand) {
        // A null command is ignored.
        if (pendingCommand == null) {
            return;
        }

        sendFrame(pendingCommand.frameNo, pendingCommand.length, pendingCommand.data,
                pendingCommand.blockNo, pendingCommand.complete);
    }

    /**
     * Remove all queued commands
     */
    public void clearQueue() {
        synchronized (requestQueue) {
            requestQueue.clear();
        }
    }

    /**
     * Obtain list of available ports in the operating system
     *
     * @return List of port names
     */
    public String[] getPortNames() {
        return port.listDevices();
    }

    /**
     * Check if the serial port is accessible
     *
     * @return If true, the port is open
     */
    public boolean isPortOpen() {
        return port.isReady();
    }

    /**
     * Called when data arrived in the input buffer
     * @param o Sender
     * @param data Not used
     */
    @Override
    public void update(Observable o, Object data) {
        ParseResult result = readFrame();
        ClockEvent response;

        if (result == ParseResult.command  || result == ParseResult.testCommand) {
            response = new ClockEvent(command, sequence, payloadLength, rxBuffer, result ==
                    ParseResult.testCommand);
            // Only a complete answer frees the link for the next queued command. Raw bytes do not.
            busy = false;
            logResponse(response);
            handler.onRecordData(response);
        }
        else if (result == ParseResult.rawByte) {
            // A raw byte is handed on as pseudo command 500 with length 1.
            response = new ClockEvent(500, 0, 1, rxBuffer, false);
            log.trace("Command " + command + " received. Galnezo Ack:  " + sequence);
            handler.onRecordData(response);
        }
        else if (result == ParseResult.crcErrorData || result == ParseResult.crcErrorHeader) {
            // Checksum errors of command 59 are not retried
            log.warn("Receive error recvResult: " + result + " (" + retryCount + " / 3)");
            if (59 != command) {
                // This shares its count with the timeout path, so three failures of either kind
                // end the session.
                retryCount++;

                if (retryCount < 3) {
                    sendPending(currentRequest);
                } else {
                    busy = false;
                    handler.onSessionEnd();
                    disconnect(false);
                }
            }
        } else if (result == ParseResult.disconnected) {
            disconnect(false);

            handler.onSessionEnd();
        }

        inputBuffer.setNotifyEnabled(true);
    }

    /**
     * @param frameNo     Code that controller understands
     * @return Frame queue state
     */
    public boolean queueRequest(int frameNo) {
        return queueTimedCommand(frameNo, 0, null, defaultTimeout(frameNo), replyTimeoutMs, false);
    }

    /**
     * @param frameNo     Command code
     * @param blockNo     Reply timeout in milliseconds
     * @return Frame queue state
     */
    public boolean queueWithTimeout(int frameNo, int blockNo) {
        return queueTimedCommand(frameNo, 0, null, blockNo, replyTimeoutMs, false);
    }

    /**
     * @param frameNo  Frame identifier
     * @param length   Input buffer length
     * @param data     Input data
     * @return Frame queue state
     */
    public boolean queueCommandData(int frameNo, int length, int[] data) {
        int delay2 = defaultTimeout(frameNo);
        return queueTimedCommand(frameNo, length, data, delay2, replyTimeoutMs, false);
    }

    /**
     * Default reply timeout of a command
     *
     * @param command Internal command
     * @return Timeout in milliseconds
     */
    private int defaultTimeout(int command) {
        int t;
        // Timeouts in milliseconds for each command. Any command not listed gets 3200 ms.
        switch (command) {
            case 39: t = 35000; break;
            case 41: t = 22500; break;
            case 49:
            case 63:
            case 84: t = 11300; break;
            case 51: t = 309000; break;
            default: t = 3200;
        }

        return t;
    }
}
