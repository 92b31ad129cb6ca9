/*
 * Builds the storage objects for a job manager whose data lives behind a GDS web-service endpoint.
 * Database storage and appendable large-data storage are both served by a single lazily created
 * CloudStorage, so the two factory methods hand back the same instance. The first request creates
 * a client, logs in with the token and ensures the queue exists; an authentication failure
 * surfaces as a StorageInitException. Credential storage is refused.
 */
package com.mathworks.toolbox.distcomp.storage.cloud;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.PackageInfo;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.storage.StorageInitException;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.CloudMJSClientFactory;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.exception.AuthenticationException;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueEnsureRequest;

import java.util.logging.Level;

public class GDSStorageFactory implements StorageFactory {

    private final String fLoginToken;
    private final String fGDSEndPoint;
    private final String fQueueID;
    private CloudStorage fCloudStorage = null;
    /**
     * The client string sent to the service joins a fixed prefix with the release name read from
     * the resource keys.
     */
    private static final String CLIENT_STRING = "MDPCT-" + InstutilResourceKeys.RELEASE.getString();

    public GDSStorageFactory(final String gdsEndPoint, final String token, final String queueID) {
        fLoginToken = token;
        fGDSEndPoint = gdsEndPoint;
        fQueueID = queueID;
    }

    @Override
    public DatabaseStorage createDatabaseStorage() throws StorageInitException {
        PackageInfo.LOGGER.log(Level.FINE, "Creating DatabaseStorage");
        return getCloudStorage();
    }

    @Override
    public CredentialStorage createCredentialStorage() throws StorageInitException {
        // This is an unchecked IllegalStateException rather than a StorageInitException, so
        // callers that only handle initialisation failures will not catch it.
        throw new IllegalStateException(
                "Credential storage is not supported with GDS storage.");
    }

    @Override
    public DataStorage createAppendableLargeDataStorage() throws StorageInitException {
        PackageInfo.LOGGER.log(Level.FINE, "Creating AppendableLargeDataStorage");
        return getCloudStorage();
    }

    /**
     * Synchronized so that concurrent first calls create, log in and ensure the queue only once;
     * without it two threads could each build a client and one CloudStorage would be discarded.
     */
    private synchronized CloudStorage getCloudStorage() throws StorageInitException {
        if (fCloudStorage == null) {
            // If client creation throws, the field stays null and the next call tries again.
            fCloudStorage = new CloudStorage(createCloudClient(), fLoginToken);
        }
        return fCloudStorage;
    }

    private CloudMJSClient createCloudClient() throws StorageInitException {
        PackageInfo.LOGGER.log(Level.FINE, "Creating CloudMJSClientImpl with endpoint: "
                + fGDSEndPoint + ", client string: " + CLIENT_STRING + " and queue id: "
                + fQueueID);

        final CloudMJSClient c = CloudMJSClientFactory.createClient(fGDSEndPoint, CLIENT_STRING);
        final CloudMJSQueueAccess queueAccess = c.getQueueAccess();
        // Only AuthenticationException is translated here; any other exception from login or
        // ensure propagates unchanged.
        try {
            c.login(new CloudLoginRequest().withLoginToken(fLoginToken));
            queueAccess.ensure(new CloudQueueEnsureRequest().withQueueUuid(fQueueID));
        } catch (final AuthenticationException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to authenticate with GDS.", e);
            throw new CloudAuthenticationFailedException(e);
        }
        return c;
    }

    /**
     * Pairs the GDS authentication error resource with the original exception as its cause.
     */
    private static final class CloudAuthenticationFailedException extends StorageInitException {
        CloudAuthenticationFailedException(final AuthenticationException cause) {
            super(new mjs.GDSAuthenticationError(), cause);
        }
    }
}
