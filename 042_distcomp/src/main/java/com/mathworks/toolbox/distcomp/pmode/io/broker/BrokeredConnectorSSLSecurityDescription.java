/*
 * Supplies a connector with an SSL connection factory built from a stored SSLContext and
 * client-mode flag, and always reports itself as secure. Equality and hash depend on both fields,
 * while toString shows only the mode flag.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;

import java.io.Serializable;

import javax.net.ssl.SSLContext;

/**
 * SSL parameters for creating a connector's connection factory.
 */
public class BrokeredConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable {
	private final transient SSLContext fSSLContext;
	private final transient boolean fUseClientMode;

	public BrokeredConnectorSSLSecurityDescription(SSLContext sslContext, boolean useClientMode) {
		this.fSSLContext = sslContext;
		this.fUseClientMode = useClientMode;
	}

	@Override
	public ConnectionFactory createConnectionFactoryForConnector() {
		// Each call returns a new factory from the same context and mode; the description itself
		// keeps no factory.
		return new SSLConnectionFactory(fSSLContext, fUseClientMode);
	}

	@Override
	public boolean isSecure() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }

		BrokeredConnectorSSLSecurityDescription that = (BrokeredConnectorSSLSecurityDescription) o;

		if (fUseClientMode != that.fUseClientMode) { return false; }
		// Null-tolerant comparison: two descriptions with null contexts are equal when their modes
		// match.
		if (fSSLContext != null ? !fSSLContext.equals(that.fSSLContext) : that.fSSLContext != null) { return false; }

		return true;
	}

	@Override
	public int hashCode() {
		int result = fSSLContext != null ? fSSLContext.hashCode() : 0;
		// Standard 31-multiplier combination, e.g. a null context with client mode true gives
		// 31*0+1 = 1.
		result = 31 * result + (fUseClientMode ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BrokeredConnectorSSLSecurityDescription");
		sb.append("{fUseClientMode=").append(fUseClientMode);
		sb.append('}');
		return sb.toString();
	}
}
