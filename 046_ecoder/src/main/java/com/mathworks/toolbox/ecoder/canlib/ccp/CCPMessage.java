package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * A fixed 8-byte frame. The bytes are held privately and copied on the way in and out.
 */
public class CCPMessage {

	/**
	 *  Test code
	 */
	public static void main(String[] args) {
		byte[] data = new byte[8];
		data[0] = 'c';
		data[1] = 'd';
		data[2] = 'e';

		CCPMessage m = new CCPMessage(data);
		CRM crm = new CRM(m);

		System.out.println(m);

		System.out.println(crm);

		int[] arr = m.getDataUnsigned();

		// m prints unchanged after this, because the constructor copied the array.
		data[2] = 40;

		System.out.println(m);

		System.out.println(crm);

		for (int i = 0; i < 8; i++) {
			System.out.println(arr[i] + " ");
		}

	}

	public static final short CCP_MESSAGE_LENGTH = 8;

	// array to hold all the bytes making up the CCP message
	private byte[] data;

	/**
	 * Constructor with a byte array which is checked to ensure that it is of
	 * the length for a CCP
	 * 
	 * @param data
	 */
	public CCPMessage(byte[] data) {
		setData(data);
	}

	/**
	 * Constructor for a CCP message. Message is checked for length
	 */
	public CCPMessage(int[] data) {
		// Each value is cut to its low byte, e.g. 256 becomes 0 and 255 is stored as -1 but read
		// back unsigned as 255.
		byte[] dataBytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			dataBytes[i] = (byte) data[i];
		}

		// The length is checked on the converted array. The array is local, so no further copy is
		// needed.
		checkSize(dataBytes);

		this.data = dataBytes;
	}

	public CCPMessage(short[] data) {
		byte[] dataBytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			dataBytes[i] = (byte) data[i];
		}

		checkSize(dataBytes);

		this.data = dataBytes;
	}

	/**
	 * Checks the array is exactly 8 bytes otherwise throws exception
	 */
	private void checkSize(byte[] data) {
		if (data.length != CCP_MESSAGE_LENGTH) {
			// A wrong length throws without a message, and a null array throws
			// NullPointerException.
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Sets the data array
	 * 
	 * @param data
	 */
	public void setData(byte[] data) {
		checkSize(data);
		// Copying means later changes to the caller's array do not alter this message.
		this.data = new byte[CCP_MESSAGE_LENGTH];
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] = data[i];
		}
	}

	/**
	 * Returns an array of 8 bytes representing the can message
	 */
	public byte[] getData() {
		// A copy, so callers cannot change the stored frame.
		byte[] bytes = new byte[data.length];
		System.arraycopy(data, 0, bytes, 0, data.length);
		return bytes;
	}

	/**
	 * Gets a single byte from the data array.
	 */
	public byte getDataElement(int ind) {
		return data[ind];
	}

	public int[] getDataUnsigned() {
		int[] bytes = new int[this.data.length];
		for (int i = 0; i < this.data.length; i++) {
			// The mask maps signed bytes to 0..255, e.g. -1 gives 255.
			bytes[i] = ((int) this.data[i]) & 0xFF;
		}
		return bytes;
	}

	public int getDataElementUnsigned(int i) {
		return ((int) this.data[i]) & 0xFF;
	}

	public String toString() {
		int[] temp = this.getDataUnsigned();
		// Unsigned decimal bytes, each followed by a space, e.g. "99 100 101 0 0 0 0 0 ".
		String message = "";
		for (int i = 0; i < temp.length; i++) {
			message += temp[i] + " ";
		}
		return message;
	}
}
