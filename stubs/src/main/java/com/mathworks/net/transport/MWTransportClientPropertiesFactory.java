package com.mathworks.net.transport;

/**
 * Stand-in for the host library's factory of transport settings (not in any part): settings that
 * start with no proxy and hold what the program sets. Called members only.
 */
public final class MWTransportClientPropertiesFactory {

    private MWTransportClientPropertiesFactory() {
    }

    public static MWTransportClientProperties create(String protocol) {
        return new MWTransportClientProperties() {
            private String host;
            private String port;
            private String user;
            private String password;

            public String getProxyHost() {
                return host;
            }

            public String getProxyPort() {
                return port;
            }

            public String getProxyUser() {
                return user;
            }

            public String getProxyPassword() {
                return password;
            }

            public void setProxyHost(String host) {
                this.host = host;
            }

            public void setProxyPort(String port) {
                this.port = port;
            }

            public void setProxyUser(String user) {
                this.user = user;
            }

            public void setProxyPassword(String password) {
                this.password = password;
            }
        };
    }
}
