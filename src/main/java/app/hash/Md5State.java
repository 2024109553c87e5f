package app.hash;

class Md5State {
	byte[] buffer;
	int[] state;
	long byteCount;

	public Md5State() {
		buffer = new byte[64];
		byteCount = 0;
		// MD5 initial chaining values
		state = new int[4];
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;

	}

	/** Create this State as a copy of another state **/
	public Md5State(Md5State from) {
		// this() allocates both arrays before they are overwritten. Both states must have 64-byte
		// buffers and 4-int states.
		this();
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = from.buffer[i];
		for (int i = 0; i < state.length; i++)
			state[i] = from.state[i];
		byteCount = from.byteCount;
	}
}
