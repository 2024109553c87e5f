/*
 * Connects to a bonded Bluetooth device over an RFCOMM serial socket and moves bytes on two worker
 * threads. isConnected() fetches the default adapter and must leave state at 1 before connect()
 * will run. connect() then finds the device, retries the socket connect and starts the threads.
 * Writers queue ints that the write thread drains to the output stream, and the read thread pushes
 * unsigned bytes into the caller's ring buffer. Once registered, the ACL receivers keep
 * aclConnected current, so a connect first waits for the previous link to drop.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.comm.device.ConnectionStatus;
import app.comm.device.Device;
import app.comm.device.RingBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Connection to Device via Bluetooth Serial Port Profile. Uses InputStream
 * and OutputStream for communication.
 */
public class BluetoothConnection implements Device {

	private static final Logger logger = LoggerFactory
			.getLogger(BluetoothConnection.class);

	/**
	 * Bluetooth SPP (Serial Port Profile) UUID
	 */
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


	/**
	 * Set only here: 0 before isConnected(), 1 with an adapter and no open socket, 2 after a
	 * successful connect(), 3 with no adapter or after a failed connect.
	 */
	public int state = 0;
	boolean aclConnected;
	private Context context;
	BluetoothDevice remoteDevice;
	BluetoothSocket socket;
	OutputStream outputStream;
	InputStream inputStream;
	BluetoothAdapter adapter;
	private Thread readThread;
	private Thread writeThread;
	private RingBuffer writeBuffer = new RingBuffer(4096);
	private RingBuffer readListener;
	private BroadcastReceiver connectedReceiver;
	private BroadcastReceiver disconnectedReceiver;
	private boolean receiversRegistered;
	/**
	 * Lets the read thread tell a requested socket close from a lost link.
	 */
	volatile boolean disconnectRequested;

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * Uses the android integrated bluetooth adapter
	 */
	@Override
	public boolean isConnected() {
		logger.info("Initialize");
		// This only looks up the adapter and returns true exactly when one exists; calling it
		// while connected also sets state back to 1.
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null)
			state = 1;
		else
			state = 3;
		return !(state != 1);
	}

	@Override
	public String[] listDevices() {
		// Initializes on first use. Returns null both without an adapter and with no bonded
		// devices, so callers must handle null.
		if (state == 0) {
			isConnected();
		}
		if (adapter == null)
			return null;

		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		int cnt = pairedDevices.size();
		if (cnt <= 0)
			return null;

		String[] names = new String[cnt];
		int ii = 0;
		for (BluetoothDevice d : pairedDevices) {
			// data format: address|device name
			names[ii++] = d.getAddress() + "|" + d.getName();
		}
		return names;
	}

	@Override
	public void close() {
		logger.info("BT close");
		disconnect();
	}

	/**
	 * writes a single 0 byte to the device
	 */
	@Override
	public void start2() {
		writeByte(0);
	}

	@Override
	public ConnectionStatus connect(String device, RingBuffer readListener) {

		logger.info("BT connect");

		// A state of 3 left by a failed connect also blocks here until isConnected() runs again.
		if (state != 1) {
			logger.info("BT not initialized");
			return ConnectionStatus.CONNECTIONDEVICE_NOT_AVAILABLE;
		}

		this.readListener = readListener;

		// Only the text before the first '|' is used as the address, matching the entries from
		// listDevices().
		findDevice(device.split("\\|")[0]);
		if (remoteDevice == null) {
			logger.info("BT remote device not in list");
			state = 3;
			disconnectRequested = false;
			return ConnectionStatus.REMOTE_DEVICE_NOT_IN_LIST;
		}

		try {
			if (!connectSocket()) {
				state = 3;
			} else {
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				startThreads();

				state = 2;
			}
		} catch (IOException e) {
			state = 3;
		}

		logger.info("Bluetooth state " + state);

		// Cleared after each attempt, so a later disconnect() is not taken as nested and the read
		// thread again reports a lost link.
		disconnectRequested = false;
		if (state != 2) {
			return ConnectionStatus.REMOTE_DEVICE_NOT_FOUND;
		} else
			return ConnectionStatus.OK;
	}

	@Override
	public synchronized void write(int[] data, int offset, int length) {
		// Data is dropped silently when no write thread exists or it has stopped, as after a
		// disconnect.
		if(writeThread != null) {
			if (!writeThread.isAlive())
				return;
		} else
			return;
		for (int i = offset; i < length + offset; i++) {
			writeBuffer.add(data[i]);
		}
		// The write thread waits on its own monitor, so notifying the thread object wakes it.
		synchronized (writeThread) {
			writeThread.notify();
		}
	}

	public void disconnect() {

		logger.info("BT disconnect");

		// A disconnect under way on another thread holds this lock while it joins the read thread;
		// the read thread's own disconnect must not wait for it.
		if (disconnectRequested) {
			logger.info("ignoring nested disconnect");
			return;
		}
		synchronized (this) {
			disconnectLocked();
		}
	}

	private void disconnectLocked() {
		if (!disconnectRequested) {
			// Set before the socket closes, so the read thread, failing on the closed socket,
			// neither queues -1 nor stops communication itself.
			disconnectRequested = true;
			stopCommunication(true);
		} else {
			logger.info("ignoring nested disconnect");
		}

	}

	boolean connectSocket() {
		adapter.cancelDiscovery();
		try {
			socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException ex) {
			logger.warn(ex.getMessage());
			return false;
		}

		// Waits up to 20 s (40 polls of 500 ms) for the old ACL link to drop; aclConnected changes
		// only once registerReceivers() has run.
		if (!waitUntilDisconnected()) {
			logger.error("could not connect because still connected");
			closeSocket();
			return false;
		}
		boolean ok = false;

		// Up to 10 attempts. A failure closes and nulls the socket, so the next attempt creates a
		// fresh one, and each failure is followed by a 1 s wait.
		for (int ii = 0; ii < 10 && !ok; ii++) {
			try {
				if (socket == null)
					socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
				if(socket != null) {
					socket.connect();
					logger.info("connected");
					ok = true;
				}
			} catch (IOException ex) {
				logger.warn(ex.getMessage());
				ok = false;
				closeSocket();
			}
			if (!ok) {
				logger.info("connect attempt {} failed", ii + 1);
				synchronized (this) {
					try {
						wait(1000);
					} catch (InterruptedException ex) {
					}
				}
			}
		}
		return ok;
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
			}
			// Nulled so the retry loop and stopCommunication see no socket; close errors are
			// ignored.
			socket = null;
		}
	}

	public synchronized void registerReceivers(Context context) {
		// A second registration does nothing until unregisterReceivers() clears the flag.
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		this.context = context;
		connectedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					aclConnected = true;
					logger.info("BT receiver: connected");
				}
			}
		};
		disconnectedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					aclConnected = false;
					logger.info("BT receiver: disconnected");
				}
			}
		};

		context.registerReceiver(connectedReceiver, new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED));
		context.registerReceiver(disconnectedReceiver, new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED));
	}

	// looks up the bonded device with the given address
	void findDevice(String address) {

		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		remoteDevice = null;

		int cnt = pairedDevices.size();
		if (cnt > 0) {
			// There are paired devices. Get the name and address of each
			// paired device.
			for (BluetoothDevice d : pairedDevices) {
				// Ignores letter case; with no match remoteDevice stays null, which connect()
				// reports.
				if (address.equalsIgnoreCase(d.getAddress())) remoteDevice = d;
			}
		}

	}

	synchronized void stopCommunication(boolean joinReadThread) {
		logger.info("BT stop communication. JoinReadThread: " + joinReadThread);
		// The write thread stops first; closing the socket then makes the read thread's blocking
		// read fail so that thread ends.
		stopWriteThread();

		if (socket != null) {
			closeSocket();

			// State goes back to 1 only if a socket existed, which lets connect() run again.
			state = 1;
		}
		// The read thread passes false, and the current-thread check also keeps a thread from
		// joining itself.
		if (joinReadThread && readThread != null && readThread != Thread.currentThread()) {
			try {
				readThread.join();
			} catch (InterruptedException ex) {
			}
		}
	}

	public synchronized void unregisterReceivers() {
		if (connectedReceiver != null) {
			context.unregisterReceiver(connectedReceiver);
			connectedReceiver = null;
		}
		if (disconnectedReceiver != null) {
			context.unregisterReceiver(disconnectedReceiver);
			disconnectedReceiver = null;
		}
		receiversRegistered = false;
	}

	private void startThreads() {
		logger.info("Start Threads");
		writeThread = new WriteThread();
		writeThread.start();
		readThread = new ReadThread();
		readThread.start();
	}

	private void stopWriteThread() {
		logger.info("Stop write thread");
		if (writeThread != null) {
			// The interrupt wakes the thread from wait(); it drains what is left in the buffer,
			// then exits, and join() returns.
			writeThread.interrupt();
			try {
				writeThread.join();
			} catch (InterruptedException ex) {
			}
		}
	}

	class ReadThread extends Thread {
		public void run() {
			byte[] buffer = new byte[1024];
			setName("BT read");
			while (true) {
				try {
					int cnt = inputStream.read(buffer);
					// Each byte is made unsigned, e.g. byte -1 becomes 255.
					int[] data = new int[cnt];
					for (int ii = 0; ii < cnt; ii++)
						data[ii] = buffer[ii] & 0xff;
					readListener.addAll(data);
				} catch (IOException ex) {
					logger.info("ReadThread " + ex.getMessage());
					// Only an unrequested failure is reported, as -1 in the listener; the thread
					// then shuts down without joining itself.
					if (!disconnectRequested) {
						readListener.add(-1);
						stopCommunication(false);
					}
					return;
				}
			}

		}
	}

	class WriteThread extends Thread {
		public void run() {
			while (true) {
				// An interrupt caught in wait() is set again, so this check sees it and the loop
				// ends.
				if (isInterrupted())
					break;
				synchronized (this) {
					if (writeBuffer.size() == 0) {
						try {
							wait();
						} catch (InterruptedException ex) {
							this.interrupt();
						}
					}
				}
				while (writeBuffer.size() > 0) {
					int data[] = writeBuffer.drain();
					if (data != null) {
						byte[] buf = new byte[data.length];
						for (int ii = 0; ii < data.length; ii++)
							buf[ii] = (byte) data[ii];
						try {
							outputStream.write(buf);
						} catch (IOException ex) {
							// A failed write loses the data, but the thread keeps running.
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	boolean waitUntilDisconnected() {
		for (int ii = 0; ii < 40; ii++) {
			if (!aclConnected)
				return true;
			synchronized (this) {
				try {
					wait(500);
				} catch (InterruptedException ex) {
				}
			}
		}
		logger.warn("waitTillDisconnected() failed");
		return false;
	}

	public synchronized void writeByte(int data) {
		if(writeThread != null) {
			if (!writeThread.isAlive())
				return;
		} else
			return;
		writeBuffer.add(data);
		synchronized (writeThread) {
			writeThread.notify();
		}
	}
}
