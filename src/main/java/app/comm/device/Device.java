package app.comm.device;

/**
 * Order of use is start2, then connect with a receive buffer, then write once isReady, and finally
 * close.
 */
public interface Device {
	
    /**
     * Opens the device. Use {@link #listDevices()} to get the device list.
     */
    public void start2();
    
    /**
     * Per start2's doc, these names are available after opening and are candidates for connect's
     * destDevice.
     */
    public String[] listDevices();
    
    /**
     * Closes the device.
     */
    public void close();
    
	/**
     * "Connects" this device to a remote device for sending and receiving data.
     * <p>
     * Use {@link #isReady()} to see if the connection has been established.
     * 
	 * @param destDevice Name or alias of the remote device. 
	 * @param recvBuffer A {@link RingBuffer} to receive the recorded data
     * @return {@link ConnectionStatus#OK} if the connection was successfully established, an enum error value otherwise. 
     * @see ConnectionStatus
	 */
    public ConnectionStatus connect(String destDevice, RingBuffer recvBuffer);
    
    
    /**
     * @return {@code true} if a connection to a remote device has been established.
     */
    public boolean isConnected();
    
    /**
     * Indicates whether or not this device is ready to be used. 
     *  
     * @return {@code true} if it is ready, {@code false} otherwise.
     */
    public boolean isReady();
    
    
    /**
     * Writes data to the output stream.
     * 
     * @param data Array of bytes to be written 
     * @param offset Offset from the beginning of the array. 
     * @param length Number of bytes to be written. 
     * @see #isReady()
     */
    public void write(int[] data, int offset, int length);


}
