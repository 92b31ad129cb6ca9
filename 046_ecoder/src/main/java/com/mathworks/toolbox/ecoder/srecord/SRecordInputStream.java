package com.mathworks.toolbox.ecoder.srecord;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class SRecordInputStream implements SRecordEnumerator {
	
	BufferedReader bufferedReader;
	SRecord currentRecord;
	
	public SRecordInputStream(Reader reader) {
		this.bufferedReader = new BufferedReader(reader);
		try {
			currentRecord = privNextRecord();	//init first record from reader
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public SRecordInputStream(String fileName) throws FileNotFoundException, IOException {
		this.bufferedReader = new BufferedReader(new FileReader(fileName));
		// Reads one record ahead, so hasMoreRecords answers without touching the reader.
		try {
			currentRecord = privNextRecord();	//init first record from file
		} catch (IOException e) {
			bufferedReader.close();
			throw e;
		} catch (RuntimeException e) {
			bufferedReader.close();
			throw e;
		}
	}
	
	public void close() throws IOException {			
		bufferedReader.close();
	}
	
	public boolean hasMoreRecords() {
		if(currentRecord != null) return true;		
		else return false;
	}

	public SRecord nextRecord () throws IOException {
		SRecord newRecord;
		if (currentRecord!=null) {
			newRecord = currentRecord;
			currentRecord = privNextRecord();
		}
		else return null;
		
		return newRecord;
	}
	
	private SRecord privNextRecord() throws IOException {
		// address stays -1 for types 0 and 4 to 6, which have no address read here.
		long address= -1;
		
		// preprocess string/line
		String line = bufferedReader.readLine();
		if(line != null) {
			
			// create tokenizer
			HexTokenizer tokenizer = new HexTokenizer (line); 
			
			// skip the leading record marker
			tokenizer.skip();
			
			// get the type of record
			int type = (int)tokenizer.nextNibble();
			
			// get the size
			int size = (int)tokenizer.next(1);
			// bytes of the size taken by the address
			int used = 0;
			
			// parse the address; its width depends on the record type
			switch(type) {
				// Types 1 and 9 take 2 address bytes, 2 and 8 take 3, and 3 and 7 take 4. used
				// subtracts these from size, so type 1 with size 0x13 gives 19-2-1 = 16 data
				// bytes.
				case 0:		 
					break;
				case 1:
					address = tokenizer.next(2);
					used += 2;
					break;
				case 2:
					address = tokenizer.next(3);
					used += 3;
					break;
				case 3:
					address = tokenizer.next(4);
					used += 4;
					break;
				case 4:
				case 5:
				case 6:
					address = -1;
					break;
				case 7:
					address = tokenizer.next(4);
					used += 4;
					break;
				case 8:
					address = tokenizer.next(3);
					used += 3;
					break;
				case 9:
					address = tokenizer.next(2);
					used += 2;
					break;
				default:
					// Any type above 9 throws an unchecked exception and stops reading.
					throw new RuntimeException("Type not supported : " + type);
			}
			// tokenizer is now at position of data
			
			// the number of data bytes is the size minus the address bytes
			// and the one checksum byte (the -1 below)
			byte[] data = tokenizer.getNBytes(size-used-1);
	
			int checksum = (int)tokenizer.next(1);
			// A null from getNBytes becomes an empty array, so join, split and isContiguous can
			// always read data.length.
			if(data == null) data = new byte[0];
			return new SRecord(type,address,data);
		} else {
			// The end of input yields null, which marks the stream as exhausted.
			return null;
		}

	}//end privNextRecord
}
