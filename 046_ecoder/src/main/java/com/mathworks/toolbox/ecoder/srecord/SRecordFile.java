package com.mathworks.toolbox.ecoder.srecord;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Merges contiguous data records from the stream into chunks of at most maxDataLength bytes. Other
 * records pass through unchanged.
 */
public class SRecordFile implements SRecordEnumerator {
	private Vector[] records;
	private SRecordInputStream stream;
	private int defaultDataLength = 10;

	SRecord currentRecord;
	
	public SRecordFile(SRecordInputStream in,int maxDataLength) throws IOException {
		this.stream = in;
		this.defaultDataLength = maxDataLength;
		// The first record is read ahead into currentRecord, which is the workspace that each
		// chunk is built in.
		this.currentRecord = stream.nextRecord();
	}
	public SRecordFile(String fileName,int maxDataLength) throws FileNotFoundException, IOException {
		this(new SRecordInputStream(fileName),maxDataLength);
	}
	
	public void close() throws IOException {			
		stream.close();
	}
	public boolean hasMoreRecords() {
		if(stream.hasMoreRecords() || currentRecord!=null) return true;  // either the stream or the 'workspace' (currentRecord) has records, so report yes
		else return false;
	}
	// data records are types 1 to 3
	private final static boolean isDataRecord(SRecord record) {
		if (record == null) return false;
		if ((record.type>=1) && (record.type<=3)) return true;
		else return false;
	}
	
	public SRecord nextRecord () throws IOException {
		SRecord newRecord=null;

		// A null workspace also takes this path, so once the stream is exhausted nextRecord keeps
		// returning null.
		if(isDataRecord(currentRecord)==false) {
			// the current record is not a data record
			// so return the current record and populate the current record with the next record in the stream
			newRecord=currentRecord;
			currentRecord=stream.nextRecord();
			return newRecord;
		}
		else {
			// this is a data records
			while (true) {
							
				// check if the current record exceeds the desired data chunk size
				if (currentRecord.data.length > defaultDataLength) {
					newRecord=currentRecord;	// we need to return the current workspace
					// split cannot return null here because the length exceeds defaultDataLength.
					// For example, 25 bytes with length 10 returns 10 and keeps 15 as the
					// workspace.
					currentRecord=currentRecord.split(defaultDataLength);	// the data beyond the chunk becomes the new current record
					return newRecord;
				}
				else {
					// attempt to add the next record to the current workspace
					SRecord record = stream.nextRecord();	// get the next block of data from disk
					
					if (isDataRecord(record)==false) {
						// end of data block: return the current workspace and keep the fetched record as current
						newRecord=currentRecord;
						currentRecord=record;
						return newRecord;	// end of data block
					}
					else {
						// this should be a data record
						if(currentRecord.join(record)) {
							// successfully added record to chunk -- do nothing, keep looping
						}
						else {
							// nope, record did not join so don't add
							// End chunk & set current to new 
							newRecord=currentRecord;				// get current workspace
							// The record that did not join starts the next chunk, so it is
							// returned by a later call rather than dropped.
							currentRecord=record;		// load the fetched record into workspace		
							return newRecord;	
						}
					}
				}
			}
		}
	}
}
