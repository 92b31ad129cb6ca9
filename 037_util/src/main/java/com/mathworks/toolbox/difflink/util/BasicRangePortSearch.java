package com.mathworks.toolbox.difflink.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A basic port search which searches all ports that may be available on a given port range, in ascending order
 */
public class BasicRangePortSearch implements Iterable<Integer> {

	private final int fSearchStart;
	private final int fSearchFinish;

	/**
	 * Basic port search in the given range in ascending order
	 * @param pSearchStart The smallest port number to consider
	 * @param pSearchFinish The largest port number to consider
	 */
	public BasicRangePortSearch(int pSearchStart, int pSearchFinish) {
		fSearchStart = pSearchStart;
		fSearchFinish = pSearchFinish;
	}

	/**
	 * Both ends are inclusive: (5, 7) yields 5, 6, 7, and a start above the finish yields nothing.
	 * Each call starts a new pass.
	 */
	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>() {

			private Integer fCurrent = fSearchStart - 1;

			@Override
			public boolean hasNext() {
				// The finish must stay below Integer.MAX_VALUE, because fCurrent + 1 would wrap
				// and this would stay true.
				return fCurrent + 1 <= fSearchFinish;
			}

			@Override
			public Integer next() {
				if (! hasNext()) {
					throw new NoSuchElementException();
				}
				fCurrent++;
				return fCurrent;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
