package com.mathworks.toolbox.difflink.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A skip search which searches based on specified skip search parameters
 */
public class SkipPortSearch implements Iterable<Integer> {

	private final int fSearchStart;
	private final int fSkipSize;
	private final int fNumTries;

	/**
	 * Creates the skip search object
	 * @param pSearchStart the minimum port to start searching from
	 * @param pSkipSize the number of ports to skip for each search
	 * @param pNumTries the maximum number of searches to perform
	 */
	public SkipPortSearch(int pSearchStart, int pSkipSize, int pNumTries) {
		fSearchStart = pSearchStart;
		fSkipSize = pSkipSize;
		fNumTries = pNumTries;
	}

	/**
	 * Each call returns a fresh iterator from the first port, so one shared instance can be
	 * searched repeatedly.
	 */
	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>() {

			private Integer fSearchPos = 0;

			@Override
			public boolean hasNext() {
				return fSearchPos < fNumTries;
			}

			@Override
			public Integer next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// Port i is start + i * skip, for i from 0 to numTries - 1. For example, (55000,
				// 100, 3) gives 55000, 55100, 55200. A numTries of zero or less yields nothing.
				int nextPort = fSearchStart + (fSearchPos * fSkipSize);
				fSearchPos++;
				return nextPort;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}
}
