package com.mathworks.mde.help;

import java.io.DataInput;
import java.io.IOException;

/**
 * Set of file ids for one word, held as counts indexed by file id, where a count above zero means
 * the file matches. Ids at or past countsLength count as zero.
 */
class SearchWord {
	String word;
	int[] counts;
	int countsLength;

	int getCount(int docNumber) {
		return (docNumber < countsLength) ? counts[docNumber] : 0;
	}
	
	int getNumberCounts () {
		return countsLength;
	}
	
	int totalNonZero() { 
		int count = 0;
		for (int idx = 0; idx < countsLength; idx++)
			if (counts[idx] > 0) count++;
		return count;	
	}

	SearchWord () {
		this.word = "";
		this.countsLength = 1;
		this.counts = new int[countsLength];
	}

	SearchWord (String word) {
		this();
		this.word = word;
	}

	private final void resize (int newLength) {
		int[] newCounts = new int[newLength];
		for (int i = 0; i < newLength && i < countsLength; i++)
			newCounts[i] = counts[i];
		counts = newCounts;
		countsLength = newLength;
	}
	
	/**
	 * Doubles until index fits: with 16 slots, index 20 gives 32.
	 */
	private final void ensure (int index) {
		if (index < countsLength)
 return;
		int newLength = countsLength;
		while (index >= newLength) newLength *= 2;
		resize(newLength);
	}
		
	SearchWord (String word, DataInput reader) {
		this.word = word;
		this.countsLength = 16;
		this.counts = new int[countsLength];

		short fileNumber = 0;
		short maxFileNumber = 0;

		// Reads two-byte file ids until the stream ends and marks each with 1, then trims to the
		// highest id. Ids 3 and 20 give length 21, and an empty stream leaves one zero count.
		while (true) {
			try {
				fileNumber = reader.readShort ();
			} catch (IOException e) {
				break;
			}
			ensure (fileNumber + 1);
			counts[fileNumber] = 1;
			if (fileNumber > maxFileNumber)
				maxFileNumber = fileNumber;
		}
		resize (maxFileNumber + 1);
	}

	/**
	 * and, or and andNot all change this object and return it.
	 */
	SearchWord and (SearchWord sw) {
		// when anding two lists, create the intersection of the "sets"
		// i.e., find only those files that contain both
		if (sw.countsLength > countsLength)
			ensure (sw.countsLength);
		int idx;
		for (idx = 0; idx < countsLength && idx < sw.countsLength; idx++) {
			if (sw.getCount (idx) < counts[idx])
				counts[idx] = sw.getCount (idx);
		}
		// Files beyond the other set's length are absent from it, so the intersection drops them.
		for (; idx < countsLength; idx++)
			counts[idx] = 0;
		return this;
	}

	SearchWord or (SearchWord sw) {
		// when or'ing two lists, create the union of the "sets".
		// i.e., a new list that's the longest of the two lists
		if (sw.countsLength > countsLength)
			ensure (sw.countsLength);
		for (int idx = 0; idx < countsLength && idx < sw.countsLength; idx++) {
			if (sw.getCount (idx) > counts[idx])
				counts[idx] = sw.getCount (idx);
		}
		return this;
	}

	SearchWord andNot (SearchWord sw) {
		// Remove the files that also appear in the other set
		if (sw.countsLength > countsLength)
			ensure (sw.countsLength);
		for (int idx = 0; idx < countsLength && idx < sw.countsLength; idx++) {
			if ((counts[idx] > 0) && (sw.getCount (idx) > 0))
				counts[idx] = 0;
		}
		return (this);
	}

	// Return the file indexes for the specific search word
	int[] getFileIds () {
	    // Ids come out in ascending order, and the array is sized by totalNonZero.
	    int[] file_indexes = new int[totalNonZero ()];
	    int index = 0;
	    for (int i = 0; i < getNumberCounts (); i++) {
		if (counts[i] > 0)
		    file_indexes[index++] = i;
	    }
	    return file_indexes;
	} // end getFileIds
}
