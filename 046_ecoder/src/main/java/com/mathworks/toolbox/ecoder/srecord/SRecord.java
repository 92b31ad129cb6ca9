package com.mathworks.toolbox.ecoder.srecord;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SRecord {
	public int type;
	public long address;
	public byte[] data;
	
	public SRecord(int type, long address, byte data[]) {
		this.type = type;
		this.address = address;
		this.data = data;
	}
	
	/**
	 * Each data byte prints as unsigned hex without padding, e.g. byte -1 prints "0xff" and 5
	 * prints "0x5".
	 */
	public String toString() {
		StringWriter writer = new StringWriter();
		PrintWriter printwriter = new PrintWriter(writer);
		printwriter.println("-- SRecord --- ");
		printwriter.println("Type = " + type);
		printwriter.println("Address = 0x" + Long.toHexString(address));
		printwriter.print("Data  = { ");
		if(data != null) {
			for(int i = 0; i < data.length; i++)
				printwriter.print("0x" + Integer.toHexString((char)data[i] & 255) + " ");
		}
		printwriter.print("}");
		printwriter.flush();
		return writer.toString();
	}
	// tests to see if record address is immediately after
	// the end of the current data
	public boolean isContiguous(SRecord record) {
		// test to see if this.end == record.address
		if(address + data.length == record.address)
			return true;
		else
			return false;
	}
	// joins record with current data record
	public boolean join(SRecord record) {

		// if no data for either record then return false
		if(data.length == 0 && record.data.length == 0)
			return false;
		// if current record empty then return true and use record data
		if(data.length == 0) {
			// The empty record takes over the other record's array and start address, so both
			// records share one array from here on.
			data = record.data;
			address = record.address;
			return true;
		}
		// if new record empty then do nothing and return true
		if(record.data.length == 0)
			return true;
		// if address contiguous join data
		if(isContiguous(record)) {
			// allocate array of proper length
			byte[] temp = new byte[data.length + record.data.length];
			// first copy this record's data to temp
			System.arraycopy( data, 0, temp, 0, data.length);
			// then copy record data to temp, after this record's data
			System.arraycopy(record.data, 0, temp, data.length, record.data.length);
			// The combined array replaces data, and address stays this record's start.
			data = temp;
			return true;
		}
		// data and address not contiguous
		else return false;
		
	}
	/**
	 * Keeps the first chunkSize bytes here and returns the rest as a new record of the same type.
	 * For example, 10 bytes at 0x100 split by 4 keep 4 and return 6 at 0x104. Returns null and
	 * leaves data untouched when chunkSize is at least the data length.
	 */
	public SRecord split(int chunkSize) {
		
		if (chunkSize < data.length) {
			byte[] head = new byte[chunkSize];
			byte[] tail = new byte[data.length-chunkSize];
			
			System.arraycopy(data, 0, head, 0, chunkSize);
			System.arraycopy(data, chunkSize, tail, 0, data.length-chunkSize);
			
			data=head;	// trim data to its new smaller size
			
			SRecord newRecord = new SRecord(type, address+chunkSize, tail);
			return newRecord;
		}
		else if (chunkSize==data.length) return null;
		else return null;
	}
}
