/*
 * Guice module that wires the installer's web-service clients and HTTP proxy settings. configure()
 * binds the activation service interface to the wizard's singleton ActivationServiceProxy, binds
 * fixed instances for the authentication and DWS clients, and silences Axis2 and HttpClient
 * logging through system properties. The provider methods build transport and proxy settings from
 * the installer Properties. Each proxy field falls back to a current default, the native library
 * path comes from LIBDIR or else the source path, and the system-proxy flag defaults to true.
 */
package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.mathworks.instutil.InstUtilPropertyKey;
import com.mathworks.instutil.Platform;
import com.mathworks.internal.activationws.client.ActivationService;
import com.mathworks.mlwebservices.webserviceproxy.AuthenticationWSClientProxy;
import com.mathworks.mlwebservices.webserviceproxy.DWSRestClientProxy;
import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;
import com.mathworks.webproxy.ProxyAuthenticator;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.SystemProxySettings;
import com.mathworks.webproxy.WebproxyFactory;
import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClient;

import java.util.Properties;

import org.apache.axis2.AxisFault;

final class WebServicesModule extends AbstractModule {

    protected void configure() {
        bind(ActivationService.class).to(ActivationServiceProxy.class).in(Scopes.SINGLETON);
        bind(ProxyAuthenticator.class).toInstance(WebproxyFactory.createProxyAuthenticator());
        // Each toInstance object is created once, when configure() runs, and is shared by every
        // injection. AuthenticationWSClient and AuthenticationWSClientProxy each get their own
        // separate instance, not one shared object.
        bind(AuthenticationWSClient.class).toInstance(new AuthenticationWSClientProxy());
        bind(DWSRestClientProxy.class).toInstance(new DWSRestClientProxy());
        bind(AuthenticationWSClientProxy.class).toInstance(new AuthenticationWSClientProxy());

        // These settings are JVM-wide and are applied while the injector is being built, so they
        // affect commons-logging throughout the process, not only this module's clients.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.axis2.transport.http", "off");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "off");
    }

    /**
     * Has no scope annotation, so every injection builds a new proxy of the mlwebservices class,
     * which is distinct from the wizard ActivationServiceProxy bound above.
     */
    @Provides
    static com.mathworks.mlwebservices.webserviceproxy.ActivationServiceProxy provideActivationServiceProxy(
            final ProxyConfiguration config,
            final Properties properties) throws AxisFault {
        return new com.mathworks.mlwebservices.webserviceproxy.ActivationServiceProxy(config, properties);
    }

    @Provides
    @Singleton
    static MWTransportClientProperties provideTCP(final Properties properties) {
        final MWTransportClientProperties mwClientProperties = MWTransportClientPropertiesFactory.create("http");

        // Properties.getProperty with a default keeps the factory's current value when "proxyHost"
        // is absent; the same rule applies to port, user and password below.
        mwClientProperties.setProxyHost(
                properties.getProperty(PropertyKey.PROXY_HOST.get(), mwClientProperties.getProxyHost()));

        mwClientProperties.setProxyPort(
                properties.getProperty(PropertyKey.PROXY_PORT.get(), mwClientProperties.getProxyPort()));

        mwClientProperties.setProxyUser(
                properties.getProperty(PropertyKey.PROXY_USER.get(), mwClientProperties.getProxyUser()));

        mwClientProperties.setProxyPassword(
                properties.getProperty(PropertyKey.PROXY_PASSWORD.get(), mwClientProperties.getProxyPassword()));

        return mwClientProperties;
    }

    @Provides
    static SystemProxySettings proxySystemProxySettings(final Properties props,
                                                        final SourcePathProvider sourcePathProvider,
                                                        final Platform platform) {

        final String libDir = props.getProperty(InstUtilPropertyKey.LIBDIR.get());
        // A LIBDIR property, when present, takes precedence over the path from SourcePathProvider.
        final String sourcePath = (libDir == null) ? sourcePathProvider.getSourcePath() : libDir;
        return WebproxyFactory.createSystemProxySettings(platform.getNativeLibraryPath(sourcePath));
    }

    @Provides
    @Singleton
    static ProxyConfiguration provideProxyConfiguration(final SystemProxySettings settings,
                                                        final Properties props) {
        // Defaults to "true" when the property is absent. parseBoolean yields false for any value
        // other than "true" in any letter case, and the flag is set statically on WebproxyFactory
        // before the configuration is created.
        WebproxyFactory.setUseSystemProxiesEnabled(Boolean.parseBoolean(
                props.getProperty(PropertyKey.USE_SYSTEM_PROXIES.get(), "true")));

        return WebproxyFactory.createDefaultProxyConfiguration(settings);
    }
}
