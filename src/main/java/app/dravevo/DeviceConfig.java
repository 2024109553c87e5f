/*
 * Keeps a device's communication settings and converts them to and from the int blocks exchanged
 * with it. buildRequest picks a layout by request id and fills it from the fields, while
 * parseResponse reads an acknowledged ClockEvent back into the same fields. Each response id is
 * one below the request id that writes the same fields (0x03 with 0x04, 0x0F with 0x10, 0x11 with
 * 0x12, 0x13 with 0x14, 0x15 with 0x16, 0x1C with 0x1D, 0x1E with 0x1F). Several layouts change
 * when the device type is AL820_ETH, and fields set only by parsing stay null or zero until then.
 */
package app.dravevo;

import java.net.Inet4Address;
import java.util.Calendar;
import java.util.GregorianCalendar;
import app.comm.device.CommUtil;
import app.device.type.AlphaModel;

public class DeviceConfig {

	/**
	 * Used by the constructor for the tx, rx, connect and retry timeouts; pollTimeout starts at 0.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;

	private int deviceId;
	private AlphaModel deviceType;
	private String serialNumber;
	private int rxTimeout;
	private int txTimeout;
	private int retryTimeout;
	private int pollTimeout;
	/**
	 * Stays -1 until a 0x03 response is parsed.
	 */
	private int pollInterval = -1;
	private String apnName;
	private boolean syncEnabled;
	private double latitude;
	private double longitude;
	private String stationName;
	private String commandA;
	private int commandB;
	private String commandC;
	private String commandD;

	private String pinCode;
	private String password;
	private int authType;
	private String userName;
	private boolean useAuth;

	private int connectTimeout;

	private Inet4Address gatewayAddress;
	private Inet4Address ipAddress;
	private Inet4Address dnsAddress;
	private Inet4Address subnetAddress;
	private boolean useEthernet;
	private String primaryHost;
	private String secondaryHost;
	private String hostAddressA;
	private String hostAddressB;

	public DeviceConfig(int id, AlphaModel deviceType) {
		deviceId = id;
		this.deviceType = deviceType;

		txTimeout = DEFAULT_TIMEOUT;
		rxTimeout = DEFAULT_TIMEOUT;
		connectTimeout = DEFAULT_TIMEOUT;
		retryTimeout = DEFAULT_TIMEOUT;
	}

	/**
	 * Copies the four IPv4 octets into data from offset, or four zeros for a null address. The
	 * octets come from a signed byte array, so values of 128 and above land as negative ints, for
	 * example 192 becomes -64.
	 */
	void writeAddress(int[] data, int offset, Inet4Address address) {
		int i;

		if (address == null) {
			for (i = offset; i < offset + 4; i++) {
				data[i] = 0;
			}
		} else {
			byte[] bytes = address.getAddress();
			for (i = 0; i < 4; i++) {
				data[i + offset] = bytes[i];
			}
		}
	}

	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * Returns a freshly filled block for the given id, or null for any id not handled below.
	 */
	public int[] buildRequest(int id) {
		int[] request = null;

		switch (id) {

		case 0x02:
			request = new int[8];

			// Uses the current local date and time: day, then the 1-based month, then year and
			// minutes since midnight as 16-bit values, so 14:30 gives 870.
			Calendar calendar = new GregorianCalendar();
			request[0] = calendar.get(Calendar.DATE);
			request[1] = calendar.get(Calendar.MONTH) + 1;
			CommUtil.writeInt16(request, 2, calendar.get(Calendar.YEAR));
			CommUtil.writeInt16(request, 4, calendar.get(Calendar.HOUR_OF_DAY)
					* 60 + calendar.get(Calendar.MINUTE));
			request[6] = calendar.get(Calendar.SECOND);
			request[7] = 0x00;
			break;

		case 0x12:
			request = new int[64];

			// For AL820_ETH the 64 slots stay zero.
			if (deviceType != AlphaModel.AL820_ETH) {
				CommUtil.writeString(request, 0, 32, primaryHost);
				CommUtil.writeString(request, 32, 32, secondaryHost);
			}
			break;
			
		case 0x04:
			// Unwritten slots stay zero. Offsets line up with the 0x03 response: serial number at
			// 48 (0x30), timeouts at 60, 62 and 64, poll interval at 68, retry at 70 and poll
			// timeout at 80; slot 66 and the fixed words at 52 to 58 and 72 to 79 are not read
			// back.
			request = new int[84];
			request[1] = syncEnabled ? 1 : 0;

			CommUtil.writeString(request, 48, 4, serialNumber);
			CommUtil.writeInt16(request, 52, 3000);
			CommUtil.writeInt16(request, 54, 3000);
			CommUtil.writeInt16(request, 56, 3000);
			CommUtil.writeInt16(request, 58, 3000);

			CommUtil.writeInt16(request, 60, rxTimeout);
			CommUtil.writeInt16(request, 62, txTimeout);
			CommUtil.writeInt16(request, 64, connectTimeout);
			CommUtil.writeInt16(request, 66, 1);

			CommUtil.writeInt16(request, 68, pollInterval);
			CommUtil.writeInt16(request, 70, retryTimeout);
			request[72] = 0x20;
			request[73] = 0x01;
			CommUtil.writeInt16(request, 74, 0x2c);

			request[76] = 0x10;
			request[77] = 0x01;
			CommUtil.writeInt16(request, 78, 0);

			CommUtil.writeInt16(request, 80, pollTimeout);
			break;

		case 0x10:
			request = new int[82];

			// Ethernet models get a flag, a zero byte and four addresses at 2, 6, 10 and 14; other
			// models get a +CGDCONT string with the APN inside quotes.
			if (deviceType == AlphaModel.AL820_ETH) {
				request[0] = useEthernet ? 1 : 0;
				request[1] = 0;
				writeAddress(request, 2, ipAddress);
				writeAddress(request, 6, gatewayAddress);
				writeAddress(request, 10, dnsAddress);
				writeAddress(request, 14, subnetAddress);
			} else {
				CommUtil.writeString(request, 0, 82, "+CGDCONT=1,\"IP\",\"" + apnName
						+ "\",\"0.0.0.0\",0,0");
			}
			break;

		case 0x14:
			request = new int[108];

			CommUtil.writeString(request, 0, 42, userName);
			request[42] = authType & 0xFF;
			// authType is split: the low byte goes in slot 42, and slot 43 holds authType shifted
			// down by 7 with bit 0 cleared, bit 0 then carrying useAuth. For example, authType
			// 0x0100 with useAuth gives 0x00 and 0x03, which the 0x13 parse turns back into 0 + 2
			// * 128 = 256.
			request[43] = ((authType >> 7) & 0xFE) + (useAuth ? 1 : 0);
			CommUtil.writeString(request, 44, 32, password);
			CommUtil.writeString(request, 76, 32, pinCode);
			break;

		case 0x16:
			request = new int[64];

			CommUtil.writeString(request, 0, 32, hostAddressA);
			CommUtil.writeString(request, 32, 32, hostAddressB);
			break;

		case 0x1F:
			request = new int[60];

			// Coordinates are sent as degrees times 10^7, truncated to int, so 48.1234567 becomes
			// 481234567.
			CommUtil.writeInt32(request, 0, (int) (latitude * 10000000.0));
			CommUtil.writeInt32(request, 4, (int) (longitude * 10000000.0));
			CommUtil.writeString(request, 8, 51, stationName);
			request[59] = 0x00;
			break;

		case 0x1D:
			request = new int[108];

			CommUtil.writeString(request, 0, 42, commandA);
			CommUtil.writeInt16(request, 42, commandB);
			CommUtil.writeString(request, 44, 32, commandC);
			CommUtil.writeString(request, 76, 32, commandD);
			break;

		default:
			break;
		}

		return request;
	}

	/**
	 * Does nothing unless ack is 0; ids not listed leave every field unchanged.
	 */
	public void parseResponse(int id, ClockEvent response) {
		if (response.ack != 0x00) {
			return;
		}

		switch (id) {
		case 0x0F:
			if (deviceType == AlphaModel.AL820_ETH) {
				useEthernet = response.readUInt8(0) != 0;
				ipAddress = response.readIpv4(2);
				gatewayAddress = response.readIpv4(6);
				dnsAddress = response.readIpv4(10);
				subnetAddress = response.readIpv4( 14);
			} else {
				// The quoted APN starts at index 17, the length of the prefix that buildRequest
				// 0x10 writes before it. If no closing quote follows, indexOf returns -1 and
				// substring throws StringIndexOutOfBoundsException.
				String apnConfig = response.readString(0, 82);
				int index = apnConfig.indexOf("\"", 17);
				apnName = apnConfig.substring(17, index);
			}
			break;

		case 0x11:
			if (deviceType != AlphaModel.AL820_ETH) {
				primaryHost = response.readString(0, 32);
				secondaryHost = response.readString(32, 32);
			}
			break;

		case 0x03:
			serialNumber = response.readString(0x30,  4);
			rxTimeout = response.readUInt16(0x3C);
			txTimeout = response.readUInt16(0x3E);
			connectTimeout = response.readUInt16(0x40);
			pollInterval = response.readUInt16(0x44);
			retryTimeout = response.readUInt16(0x46);
			// Read signed, unlike the other timeouts read above.
			pollTimeout = response.readInt16(0x50);
			break;

		case 0x15:
			hostAddressA = response.readString(0, 32);
			hostAddressB = response.readString(32, 32);
			break;

		case 0x13:
			userName = response.readString(0, 42);
			// Reverses the packing done by buildRequest for id 0x14.
			authType = response.readUInt8(0x2A) + (response.readUInt8(0x2B) & 0xFE) * 128;
			useAuth = (response.readUInt8(0x2B) & 0x01) == 0x01;
			password = response.readString(0x2C, 32);
			pinCode = response.readString(0x4C, 32);
			break;

		case 0x1E:
			latitude = response.readDouble( 0);
			longitude = response.readDouble(4);
			stationName = response.readString(8, 52);
			break;

		case 0x1C:
			commandA = response.readString(0, 42);
			commandB = response.readUInt16(0x2A);
			commandC = response.readString(0x2C, 32);
			commandD = response.readString(0x4C, 32);
			break;
		}
	}
}
