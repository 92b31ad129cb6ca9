package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.parallel.keytool.SignedKeyPair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.SimpleCollector;
import io.prometheus.client.exporter.HTTPServer;
import io.prometheus.client.hotspot.DefaultExports;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;

/**
 * Gather prometheus metrics.
 */
public final class PrometheusMetrics
{
    /** 1 second */
    public static final double     SECOND                  = 1.0;

    /** 60 seconds */
    public static final double     MINUTE                  = 60.0;

    /** 3600 seconds */
    public static final double     HOUR                    = 3600.0;

    /** 24 * 3600 seconds */
    public static final double     DAY                     = 24.0 * 3600.0;

    /** 7 * 24 * 3600 seconds */
    public static final double     WEEK                    = 7.0 * 24.0 * 3600.0;

    /** 30 x 24 * 3600 seconds */
    public static final double     MONTH                   = 30.0 * 24.0 * 3600.0;

    /** 365 x 24 * 3600 seconds */
    public static final double     YEAR                    = 365.0 * 24.0 * 3600.0;

    /** Password for the in-memory key store */
    private static final char []   KEYSTORE_PASSWORD       = "privatepw".toCharArray();

    /** Scheduler for repeated polling tasks. */
    private static final ScheduledExecutorService EXECUTOR = ConcurrencyUtil.createScheduledExecutor(
                                                               PrometheusMetrics.class.getSimpleName() + " fExecutorService-");
    // Unique ID for this instance is created from starting time stamp
    private final String fID = Long.toString(System.currentTimeMillis());
    // Collector registry for this instance
    private final CollectorRegistry fCollectorRegistry = new CollectorRegistry();
    /**
     * Prepended with an underscore to every metric name by createCollector, so it must be assigned
     * before any collector is built.
     */
    private final String fNamespace;

    // Gauge marking users known to the system
    private final Gauge fUsers;

    /**
     * Create metrics where namespace for names is automatically prepended to names with an underscore.
     *
     * @param namespace Namespace for names
     */
    public PrometheusMetrics(final String namespace)
    {
        // Must come before fUsers is created, because createCollector reads fNamespace.
        fNamespace = namespace;

        // Built through the same Gauge path as other metrics, so its labels are metrics_id then
        // user. A later metric also named "users" would collide with it in this registry.
        fUsers = new Gauge("users", "Non-zero value indicates user is known to system", "user");
    }

    /**
     * Every collector made here gets a leading "metrics_id" label that labels() fills with fID.
     * Callers name and supply only their own labels. Reusing a name in one instance registers it
     * twice in fCollectorRegistry, which the Prometheus registry rejects.
     */
    public Counter createCounter(final String name, final String help, final String ... labelNames)
    {
        return new Counter(name, help, labelNames);
    }

    public Gauge createGauge(final String name, final String help, final String ... labelNames)
    {
        return new Gauge(name, help, labelNames);
    }

    /**
     * buckets go straight to the Prometheus builder, so its rules on bucket bounds apply here.
     */
    public Histogram createHistogram(final String name, final String help, final double[] buckets, final String ... labelNames)
    {
        return new Histogram(name, help, buckets, labelNames);
    }

    /**
     * User variants insert a "user" label, so the final label order is metrics_id, user, then
     * labelNames.
     */
    public UserCounter createUserCounter(final String name, final String help, final String ... labelNames)
    {
        return new UserCounter(name, help, labelNames);
    }

    public UserGauge createUserGauge(final String name, final String help, final String ... labelNames)
    {
        return new UserGauge(name, help, labelNames);
    }

    public UserHistogram createUserHistogram(final String name, final String help, final double[] buckets, final String ... labelNames)
    {
        return new UserHistogram(name, help, buckets, labelNames);
    }

    /**
     * Keep track of users. Null or empty user names are ignored.
     *
     * @param user Resource associated with user
     */
    public void registerUser(final String user)
    {
        // Setting 1 again for a known user changes nothing, so repeated calls are harmless.
        if (user != null && !user.isEmpty())
        {
            fUsers.labels(user).set(1);
        }
    }

    /**
     * Poll runnable repeatedly at specified interval, asynchronously (wrt/ calling thread).
     *
     * @param runnable Periodic runnable
     * @param period   Time interval in milliseconds between invocations of runnable
     */
    public void pollRepeatedly(final Runnable runnable, final long period)
    {
        // Failures are caught and logged so that they do not cancel the repeating schedule.
        EXECUTOR.scheduleWithFixedDelay(() -> {
            // EXECUTOR is static, so all instances share one scheduler. The first run starts at
            // once (delay 0). With a fixed delay the next run is timed from the end of the
            // previous one, so a slow runnable never overlaps itself.
            try
            {
                runnable.run();
            }
            catch (final Throwable th)
            {
                // Throwable includes Errors, which are also logged and swallowed.
                Logger.log(DistcompLevel.ONE
                         , PrometheusMetrics.class.getSimpleName()
                         , "Failed to update metrics in repeating loop", th);
            }
        }
        , 0, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Register metrics on http server from this host.
     *
     * @param port     Port for serving metrics
     * @param useHttps true to use secure transfer (currently mutual TLS)
     * @param caFile  file with certificate for root CA authority
     * @param certFile file with certificate for this node
     * @param keyFile  file with private key for this node
     */
    @SuppressWarnings("restriction")
    public void startServer(final int port, final boolean useHttps, final File caFile, final File certFile, final File keyFile)
    throws GeneralSecurityException, IOException
    {
        // Adds the JVM collectors to this instance's registry only. Calling startServer twice on
        // one instance registers them again.
        DefaultExports.register(fCollectorRegistry);

        // The built server is not kept, so nothing in this class stops it. It serves only
        // fCollectorRegistry.
        new HTTPServer.Builder()
            .withPort(port)
            .withHttpsConfigurator(useHttps ? createHttpsConfigurator(caFile, certFile, keyFile) : null)
            .withRegistry(fCollectorRegistry)
            .build();
    }

    /**
     * Create https configurator from associated PEM files. Uses mutual TLS.
     *
     * @param caFile   File with CA certificate
     * @param certFile File with node certificate
     * @param keyFile  File with node private key
     *
     * @return New HTTPS configurator
     */
    private static HttpsConfigurator createHttpsConfigurator(final File caFile, final File certFile, final File keyFile)
    throws GeneralSecurityException, IOException
    {
        // Create trust store from CA.
        final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // An empty keystore must be loaded before entries can be added.
        trustStore.load(null, null);
        // Only this CA is trusted, so client certificates must chain to it.
        trustStore.setCertificateEntry("prometheus", SignedKeyPair.getCertificateFromPem(FileUtils.readFileToString(caFile, StandardCharsets.US_ASCII)));
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(trustStore);

        // Install the private key and certificate into the keystore.
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // The same KEYSTORE_PASSWORD must be used for load, setKeyEntry and the key manager, or
        // the key cannot be recovered.
        keyStore.load(null, KEYSTORE_PASSWORD);
        final PrivateKey privateKeyFromPem = SignedKeyPair.getPrivateKeyFromPem(FileUtils.readFileToString(keyFile, StandardCharsets.US_ASCII));
        final X509Certificate certificateFromPem = SignedKeyPair.getCertificateFromPem(FileUtils.readFileToString(certFile, StandardCharsets.US_ASCII));
        // The chain holds only the node certificate, not the CA.
        keyStore.setKeyEntry("prometheus", privateKeyFromPem, KEYSTORE_PASSWORD, new Certificate [] {certificateFromPem});

        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD);

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source.
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        return new HttpsConfigurator(sslContext)
        {
            @Override
            public void configure(final HttpsParameters parameters)
            {
                // Runs for each new connection. Parameters are rebuilt from the context every
                // time.
                final SSLContext sslContext = getSSLContext();
                final SSLEngine engine = sslContext.createSSLEngine();
                final SSLParameters defaultSSLParameters = sslContext.getDefaultSSLParameters();

                // Clients without a certificate trusted via caFile are refused, which makes the
                // TLS mutual.
                defaultSSLParameters.setNeedClientAuth(true);
                // Suites and protocols are copied from a fresh engine's enabled defaults, so this
                // keeps the context's defaults and changes only client auth.
                defaultSSLParameters.setCipherSuites(engine.getEnabledCipherSuites());
                defaultSSLParameters.setProtocols(engine.getEnabledProtocols());
                parameters.setSSLParameters(defaultSSLParameters);
            }
        };
    }

    public class Counter
    {
        private final io.prometheus.client.Counter iCounter;

        private Counter(final String name, final String help, final String ... labelNames)
        {
            iCounter = createCollector(io.prometheus.client.Counter.build(), name, help, labelNames);
        }

        /**
         * Context specific counter
         */
        public io.prometheus.client.Counter.Child labels(final String ... labelValues)
        {
            // fID fills the metrics_id slot, so labelValues must match the caller's label names in
            // count and order. For example, createCounter("jobs", h, "state").labels("queued")
            // yields values [fID, "queued"].
            return iCounter.labels(asArray(fID, labelValues));
        }
    }

    public class Gauge
    {
        private final io.prometheus.client.Gauge iGauge;

        private Gauge(final String name, final String help, final String ... labelNames)
        {
            iGauge = createCollector(io.prometheus.client.Gauge.build(), name, help, labelNames);
        }

        /**
         * Context specific gauge
         */
        public io.prometheus.client.Gauge.Child labels(final String ... labelValues)
        {
            return iGauge.labels(asArray(fID, labelValues));
        }
    }

    public class Histogram
    {
        private final io.prometheus.client.Histogram iHistogram;

        private Histogram(final String name, final String help, final double[] buckets, final String ... labelNames)
        {
            iHistogram = createCollector(io.prometheus.client.Histogram.build().buckets(buckets), name, help, labelNames);
        }

        /**
         * Context specific histogram.
         */
        public io.prometheus.client.Histogram.Child labels(final String ... labelValues)
        {
            return iHistogram.labels(asArray(fID, labelValues));
        }
    }

    public class UserCounter
    {
        private final Counter iCounter;

        private UserCounter(final String name, final String help, final String ... labelNames)
        {
            // asArray gives ["user", ...labelNames], and createCollector then prepends
            // "metrics_id".
            iCounter = new Counter(name, help, asArray("user", labelNames));
        }

        /**
         * User specific counter.
         */
        public io.prometheus.client.Counter.Child labels(final String user, final String ... labelValues)
        {
            // Null or empty users are not recorded in fUsers but are still passed on as a label
            // value.
            registerUser(user);
            return iCounter.labels(asArray(user, labelValues));
        }
    }

    public class UserGauge
    {
        private final Gauge iGauge;

        private UserGauge(final String name, final String help, final String ... labelNames)
        {
            iGauge = new Gauge(name, help, asArray("user", labelNames));
        }

        /**
         * User specific gauge.
         */
        public io.prometheus.client.Gauge.Child labels(final String user, final String ... labelValues)
        {
            registerUser(user);
            return iGauge.labels(asArray(user, labelValues));
        }
    }

    public class UserHistogram
    {
        private final Histogram iHistogram;

        private UserHistogram(final String name, final String help, final double[] buckets, final String ... labelNames)
        {
            iHistogram = new Histogram(name, help, buckets, asArray("user", labelNames));
        }

        /**
         * User specific histogram.
         */
        public io.prometheus.client.Histogram.Child labels(final String user, final String ... labelValues)
        {
            registerUser(user);
            return iHistogram.labels(asArray(user, labelValues));
        }
    }

    private <C, T extends SimpleCollector<C>, B extends SimpleCollector.Builder<B, T>>
    T createCollector(final SimpleCollector.Builder<B, T> builder, final String name, final String help, final String ... labelNames)
    {
        // The namespace is applied here, so a name "users" in namespace "mjs" is exported as
        // "mjs_users".
        return builder.namespace(fNamespace)
            .name(name)
            .help(help)
            .labelNames(asArray("metrics_id", labelNames))
            .register(fCollectorRegistry);
    }

    /**
     * Initial string supplemented by string array to create a combined array.
     *
     * @param first  First entry
     * @param rest   Rest of elements in array
     * @return Merged elements as array
     */
    private static String [] asArray(final String first, final String ... rest)
    {
        // Always returns a new array, with first at index 0. For example, asArray("a", "b", "c")
        // gives ["a", "b", "c"], and asArray("a") gives ["a"].
        if (rest.length == 0)
        {
            return new String [] {first};
        }
        final String [] result = new String [rest.length + 1];

        result[0] = first;
        System.arraycopy(rest, 0, result, 1, rest.length);
        return result;
    }
}
