package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Base class for client socket factories that can use a hostname provided in the system properties instead of the
 * host passed in by RMI. It does this only if the com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname
 * system property is set to true.
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory {

	/**
	 * Read once, when the factory is built. Because the factory is serializable, a copy sent to a
	 * client keeps the hostname of the JVM that created it.
	 */
	private final String fHostname;

	/**
	 * Create a new instance of the factory.
	 */
	protected AbstractHostnameRMIClientSocketFactory() {
		// Prefer distcomp.rmi.server.hostname to the standard rmi system property.
		String serverHostname = System.getProperty("distcomp.rmi.server.hostname");
		if (serverHostname == null) {
			serverHostname = System.getProperty("java.rmi.server.hostname");
		}
		fHostname = serverHostname;
	}

	@Override
	protected Socket createSocket(final SocketFactory factory, final String host, final int port) throws IOException {
		// The switch property is read on every call in the JVM that opens the socket, not in the
		// one that built the factory.
		final String actualHost;
		// The switch to the hostname from the system properties is itself controlled by a system property.
		if ("true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"))) {
			actualHost = fHostname;
		} else {
			actualHost = host;
		}
		// If neither property was set when the factory was built, fHostname is null and switching
		// to it fails here.
		if (actualHost == null) {
			throw new IOException("No hostname specified in system properties distcomp.rmi.server.hostname " + 
				"and java.rmi.server.hostname but is required since property com.mathworks.toolbox.distcomp.rmi." +
				"useServerSpecifiedHostname is set to true.");
		}
		return factory.createSocket(actualHost, port);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractHostnameRMIClientSocketFactory)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final AbstractHostnameRMIClientSocketFactory other = (AbstractHostnameRMIClientSocketFactory) obj;
		if (fHostname != null ? !fHostname.equals(other.fHostname) : other.fHostname != null) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Combines the parent hash with the hostname in the same way equals combines the two
		// checks, so equal factories hash alike.
		return 31 * super.hashCode() + (fHostname != null ? fHostname.hashCode() : 0);
	}
}
