package com.mathworks.toolbox.ecoder.srecord;

import java.io.IOException;

/**
 * A source of S-records, read one after another.
 */
public interface SRecordEnumerator {
	boolean hasMoreRecords();

	/** The next record, or null when there are no more. */
	SRecord nextRecord() throws IOException;

	void close() throws IOException;
}
