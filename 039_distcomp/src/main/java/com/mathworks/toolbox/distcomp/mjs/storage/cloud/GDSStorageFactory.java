package com.mathworks.toolbox.distcomp.mjs.storage.cloud;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.exception.AuthenticationException;
import com.mathworks.webservices.mjs.impl.CloudMJSClientImpl;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueEnsureRequest;

import java.io.Serializable;
import java.util.logging.Level;

/** This class implements StorageFactory to support GDS
 * cloud storage. */
public class GDSStorageFactory implements StorageFactory, Serializable {

    /** Serial version ID */
    private static final long serialVersionUID = 1L;

    /**
     * The client string is "MDPCT-" followed by the release string, fixed once when the class
     * loads.
     */
    private static final String CLIENT_STRING = "MDPCT-" + InstutilResourceKeys.RELEASE.getString();

    /** The GDS endpoint address */
    private final String fGDSEndPoint;

    /** The user login token */
    private final String fLoginToken;

    /** The GDS queue ID */
    private final String fQueueID;

    /** This credentials provider is used to update the CloudMJSClient with new user tokens.
     * It is transient and is recreated when the client is created. */
    private transient SimpleCloudCredentialsProvider fCredentialsProvider = null;

    /** to store the CloudStorage object so that we don't create a new one with every call of createDatabaseStorage */
    private transient CloudStorage fCloudStorage = null;

    /**
     * Constructor
     * @param gdsEndPoint The GDS endpoint address
     * @param loginToken The user login token
     * @param queueID The ID of the requested queue
     */
    public GDSStorageFactory(final String gdsEndPoint, final String loginToken, final String queueID) {
        fGDSEndPoint = gdsEndPoint;
        fLoginToken = loginToken;
        fQueueID = queueID;
    }

    @Override
    public DatabaseStorage createDatabaseStorage() throws StorageInitException {
        PackageInfo.LOGGER.log( Level.FINE, "Creating DatabaseStorage" );
        return getCloudStorage();
    }

    @Override
    public CredentialStorage createCredentialStorage() throws StorageInitException {
        // This always fails, with an unchecked exception rather than StorageInitException.
        throw new IllegalStateException("Credential storage is not supported with GDS storage.");
    }

    @Override
    public DataStorage createAppendableLargeDataStorage() throws StorageInitException {
        PackageInfo.LOGGER.log( Level.FINE, "Creating AppendableLargeDataStorage" );
        return getCloudStorage();
    }

    @Override
    public boolean isEncryptionSupported() {
        return false;
    }

    /**
     * Synchronized so that database and large-data storage requests share one CloudStorage and log
     * in only once. The fields are transient, so after deserialization the first call logs in
     * again. If creating the client throws, fCloudStorage stays null and the next call tries
     * again.
     */
    private synchronized CloudStorage getCloudStorage() throws StorageInitException {
        if (fCloudStorage == null) {
            final CloudMJSClient cloudMJSClient = createCloudClient();
            // createCloudClient sets the provider before logging in, so it is non-null after a
            // normal return. The assert only runs when assertions are enabled.
            assert fCredentialsProvider != null : "Cannot create CloudStorage because the credentials provider is null";
            fCloudStorage = new CloudStorage(cloudMJSClient, fCredentialsProvider);
        }
        return fCloudStorage;
    }

    // The client is not closed here; it is kept by the CloudStorage.
    @SuppressWarnings("resource")
    private CloudMJSClient createCloudClient() throws StorageInitException {
        // This logs the endpoint and queue ID but never the login token.
        PackageInfo.LOGGER.log(Level.FINE, "Creating CloudMJSClientImpl with endpoint: " + fGDSEndPoint + ", client string: " + CLIENT_STRING + " and queue id: " + fQueueID);
        final CloudMJSClientImpl cloudClient = new CloudMJSClientImpl(fGDSEndPoint, CLIENT_STRING);
        final MathWorksWebServiceClientConfigurator webServiceConfigurator = new DefaultMathWorksWebServiceClientConfigurator(fGDSEndPoint);
        // The client is configured before login so the login request uses these settings.
        webServiceConfigurator.configureClient(cloudClient);
        final CloudMJSQueueAccess queueAccessClient = cloudClient.getQueueAccess();
        try {
            // The fLoginToken is treated as both the request token and the credentials token
            fCredentialsProvider = new SimpleCloudCredentialsProvider(fLoginToken);
            // The same provider instance goes to the login and to CloudStorage, so a token
            // replaced through setToken is seen by this client. Login must come before the queue
            // ensure call.
            cloudClient.login(new CloudLoginRequest()
                                  .withLoginToken(fLoginToken)
                                  .withCredentialsProvider(fCredentialsProvider));

            // Ensure the queue exists
            queueAccessClient.ensure(new CloudQueueEnsureRequest().withQueueUuid(fQueueID));
        }
        catch (final AuthenticationException e) {
            PackageInfo.LOGGER.log( Level.SEVERE, "Failed to authenticate with GDS.", e );
            try {
                cloudClient.close();
            } catch (final Exception closeException) {
                PackageInfo.LOGGER.log( Level.FINE, "Failed to close the GDS client.", closeException );
            }
            throw new CloudAuthenticationFailedException(e);
        }

        return cloudClient;
    }

    private static final class CloudAuthenticationFailedException extends StorageInitException {
        CloudAuthenticationFailedException(final AuthenticationException cause) { super(new mjs.GDSAuthenticationError(), cause); }
    }

    @Override
    public String toString() {
        // The login token is left out of the string, so it does not appear when the factory is
        // printed.
        return "GDSStorageFactory{" +
                "fGDSEndPoint='" + fGDSEndPoint + '\'' +
                ", fQueueID='" + fQueueID + '\'' +
                '}';
    }
}
