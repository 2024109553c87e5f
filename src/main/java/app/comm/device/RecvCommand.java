package app.comm.device;

import java.net.Inet4Address;
import java.util.Arrays;

/**
 * The struct RecvCommand represents a received message / command.
 * It can contain a certain size of Data.
 *
 */
public class RecvCommand {

	/**
	 * Header fields are public and final. The payload is package-private and copied on the way in
	 * and out.
	 */
	public final int command;
	public final int ack;
	public final int dataLength;
	int[] data;

	public RecvCommand(int command, int ack, int dataLength,
			int[] data) {
		this.command = command;
		this.ack = ack;
		this.dataLength = dataLength;
		// A non-positive length leaves data null. The getters then return null and the numeric
		// readers return 0.
		if (dataLength > 0) {
			this.data = new int[dataLength];
			// Copies only the first dataLength values, so the passed array must be at least that
			// long.
			System.arraycopy(data, 0, this.data, 0, dataLength);
		}
	}
        
	public int[] getData() {
            if (this.data == null) {
                return null;
            } else {
                // Returns a copy so callers cannot alter the stored payload.
                return this.data.clone();
            }
        }
        
	public int[] getDataRange(int fromIndex, int toIndex) {
            if (this.data == null) {
                return null;
            } else {
                return Arrays.copyOfRange(this.data, fromIndex, toIndex);
            }
        }
        
	/** Reads an unsigned long (4 bytes) from the data content */
	public long readUInt32(int offset) {
		// Little-endian, and returns 0 if the bytes don't fit. Bytes 78 56 34 12 give 0x12345678.
		// The long factor keeps top bytes of 0x80 or more unsigned.
		if (dataLength < offset+4)
			return 0;

		return data[offset] + data[offset+1]*0x100 + data[offset+2]*0x10000 + data[offset+3]*0x1000000L;
	}

	/** Reads a signed long (4 bytes) from the data content */
	public int readInt32(int offset) {
		if (dataLength < offset+4)
			return 0;
		long v = data[offset] + data[offset+1]*0x100 + data[offset+2]*0x10000 + data[offset+3]*0x1000000L;
		// Folds values into the negative range. FF FF FF FF gives -1.
		if (v > Integer.MAX_VALUE) {
			v -= 0x100000000L;
		}
		return (int)v;
	}
        
	/** Reads an unsigned word (2 bytes) from the data content */
	public int readUInt16(int offset) {
		if (dataLength < offset+2)
			return 0;

		return data[offset] + data[offset+1]*0x100;
	}

	/** Reads a signed word (2 bytes) from the data content */
	public int readInt16(int offset) {
		if (dataLength < offset+2)
			return 0;
		int v = data[offset] + data[offset+1]*0x100;
		// FE FF gives -2.
		if (v > Short.MAX_VALUE) {
			v -= 0x10000;
		}
		return v;
	}
        
	/** Reads an unsigned byte (1 byte) from the data content */
	public int readUInt8(int offset) {
		if (dataLength < offset+1)
			return 0;
		
		return data[offset];
	}

	/** Reads a signed byte (1 byte) from the data content */
	public int readInt8(int offset) {
		if (dataLength < offset+1)
			return 0;
		
		int v = data[offset];
		// 0x80 gives -128.
		if (v > Byte.MAX_VALUE) {
			v -= 0x100;
		}
		return v;
        }
	
	/** Reads an IPv4 (4 bytes) from the data content. */
	public Inet4Address readIpv4(int offset) {
		Inet4Address ipaddress = null;
		byte[] ipAddr = new byte[4];
		ipAddr[0] = (byte) data[offset];
		ipAddr[1] = (byte) data[offset+1];
		ipAddr[2] = (byte) data[offset+2];
		ipAddr[3] = (byte) data[offset+3];
		
		// Any exception yields null instead of propagating.
		try {
			ipaddress = (Inet4Address)Inet4Address.getByAddress(ipAddr);
		} catch (Exception e) {
			// ignored, returns null
		}
		return ipaddress;
	}
	
	/**
	 * Reads a string (i.e., a char array) from the data content.
	 * 
	 * @param offset Read start position in bytes.
	 * @param n Number of bytes to read.
	 * @return String from the read bytes. 
	 */
	public String readString(int offset, int n) {
		StringBuilder sb = new StringBuilder(); 
		// A negative n, or one running past dataLength, reads up to the payload end instead.
		if (n >= 0 && offset + n <= this.dataLength) {
			// noop
		} else {
			n = this.dataLength - offset;
		}
		for (int i = offset; i < offset + n; i++) {
			// A zero value ends the string early, C-style.
			if(this.data[i] == 0) {
				// string end
				break;
			}
			// Each value becomes one char with no charset decoding.
			sb.append((char)this.data[i]);
		}
		return sb.toString();
	}

        @Override
	public String toString() {
		StringBuffer sb = new StringBuffer("RecvCommand [command=" + this.command + ", ack=" + this.ack
				+ ", dataLength=" + this.dataLength);
		if (this.dataLength > 0) {
			sb.append(" data=");
			int dataToSet = this.dataLength;
			// Prints at most the first 24 values in hex, followed by "..." when more exist.
			if (dataToSet > 24) {
				dataToSet = 24;
			}
			for (int i = 0; i < dataToSet; i++) {
				sb.append(String.format(" %02X", this.data[i]));
			}
			if (this.dataLength > dataToSet)
				sb.append(" ...");
		}
		sb.append("]");
		return sb.toString();
	}

}
