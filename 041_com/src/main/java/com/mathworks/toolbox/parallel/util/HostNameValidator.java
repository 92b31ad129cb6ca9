package com.mathworks.toolbox.parallel.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks that a string is a bare host name, optionally with a port.
 * A null or empty string is accepted.
 */
public final class HostNameValidator {

    private static final String HTTP_SCHEME_PREFIX = "http://";
    private static final int MAX_PORT_NUMBER = 65535;

    private HostNameValidator() {
    }

    public static boolean validate(final String hostName) {
        if (hostName == null || hostName.isEmpty()) {
            return true;
        } else {
            try {
                // The scheme prefix lets URL split out host and port. Any path, query or "user@"
                // part lands in file or userInfo and fails the check, as does a port above 65535.
                final URL url = new URL(HTTP_SCHEME_PREFIX + hostName);
                return !url.getHost().isEmpty()
                        && url.getPort() <= MAX_PORT_NUMBER
                        && url.getFile().isEmpty()
                        && (url.getUserInfo() == null || url.getUserInfo().isEmpty());
            } catch (final MalformedURLException e) {
                return false;
            }
        }
    }
}
