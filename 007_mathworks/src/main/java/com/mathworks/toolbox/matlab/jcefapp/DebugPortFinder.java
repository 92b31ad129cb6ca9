/*
 * Picks a random free local port for remote debugging. The Builder fixes the search range, which
 * defaults to 1024 through 32768, and build() hands it to DebugPortFinderImpl.
 */
package com.mathworks.toolbox.matlab.jcefapp;

import java.util.Random;

public interface DebugPortFinder
{
	int getOpenPort();

	public static class Builder
	{
		private int min = 1024;
		private int max = 32768;

		public Builder withRange(int min, int max)
		{
			if (max < min)
				throw new Exception("Specified max is less than min");

			this.min = min;
			this.max = max;
			return this;
		}

		public DebugPortFinder build()
		{
			return new DebugPortFinderImpl(new Random(), min, max);
		}
	}

	/**
	 * Unchecked, so callers need no throws clause.
	 */
	public static class Exception extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public Exception(String message)
		{
			super(message);
		}

		public Exception(Throwable cause)
		{
			super(cause);
		}
	}
}
