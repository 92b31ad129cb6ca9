/*
 * Finds a free local port by drawing random candidates from a range. It skips listed and already
 * handed-out ports, and test-binds a socket to each candidate until one binds or ten draws run
 * out.
 */
package com.mathworks.toolbox.matlab.jcefapp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

class DebugPortFinderImpl implements DebugPortFinder {

	/**
	 * Static, so a port returned by one finder is not returned again by any other finder in the
	 * process.
	 */
	private static Set<Integer> usedPorts = new HashSet<>();

	private int min;
	private int max;
	private final Random random;

	public static final Set<Integer> BLACKLISTED_PORTS;
	static
	{
		BLACKLISTED_PORTS = new HashSet<>();
		BLACKLISTED_PORTS.addAll(Arrays.asList(
				2049, 3659, 4045, 6000,
				6665, 6666, 6667, 6668, 6669));
	}

	public DebugPortFinderImpl(Random random, int min, int max) {
		this.random = random;
		this.min = min;
		this.max = max;
	}

	private int getAcceptablePort() {
		synchronized (random) {
			int port = -1;
			int low;
			int high;
			// Fall back to the high ephemeral range when the configured range is too narrow
			if (4535 > Math.max(0, max - min)) {
				// The fallback spans 61000 to 65535, which is 4535 ports, so any configured range
				// narrower than that is swapped for it. For example, withRange(5000, 6000) draws
				// from 61000 to 65535.
				low = 61_000;
				high = 65_535;
			} else {
				low = min;
				high = max;
			}

			// nextInt may be negative and % keeps its sign, so Math.abs maps the result into
			// 0..high-low. With the default range the port is 1024 plus 0..31744.
			if (low == high)
				port = low;
			else if (low > high)
				throw new Exception("Could not find an ephemeral port to use");
			else
				port = low + Math.abs(random.nextInt() % (high - low + 1));
			return port;
		}
	}

	@Override
	public int getOpenPort() {
		int openPort = -1;
		int tries = 0;

		while (tries < 10) {
			tries++;
			final int acceptablePort = getAcceptablePort();


			if(BLACKLISTED_PORTS.contains(acceptablePort)) {
				continue;
			}

			if (usedPorts.contains(acceptablePort))
				continue;

			final Socket socket = new Socket();

			try {
				socket.setReuseAddress(true);
			} catch (SocketException e) {
				throw new Exception(e);
			}

			try {
				// A failed bind means the port is taken. The attempt still counts against the ten
				// tries.
				socket.bind(new InetSocketAddress("localhost", acceptablePort));
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException closeException) {
					// nothing more to release
				}
				continue;
			}

			try {
				socket.close();
			} catch (IOException e) {
				throw new Exception(e);
			}
			openPort = acceptablePort;
			usedPorts.add(openPort);
			break;
		}

		if (openPort < 0) {
			throw new Exception(String.format("Could not find a free port in %d tries", tries));
		}
		return openPort;
	}
}
