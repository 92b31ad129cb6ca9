package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationLevel;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.spf.endpoint.ConnectEndpoint;

import java.io.Serializable;

/**
 * Holds all the information that a worker instance needs to know about the job manager it
 * is connecting to.
 */
public final class WorkerServiceJobManagerInfo implements Serializable {

    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Indicates whether the job manager is using secure communication
     */
    private final boolean fUsingSecureCommunication;

    /**
     * ConnectEndpoint of client->jobmanager communication.
     */
    private final ConnectEndpoint fConnectEndpoint;

        /**
     * Administrator UserIdentity for the connect endpoint
     */
    private final UserIdentity fAdminUserIdentity;

    /**
     * Authentication info for client->jobmanager communication.
     */
    private final AuthorisationLevel fAuthorisationLevel;

    /**
     * Whether client password caching is allowed.
     */
    private final boolean fAllowClientPasswordCache;

    /**
     * Specifies which MPI library the desktop client's mpirun will use.
     */
    private final String fMpiLibraryName;

    /**
     * Should workers run as the user who submitted the job, or as a support user?
     */
    private final boolean fRunAsUser;

    /**
     * Whether or not workers require a system user.
     */
    private final boolean fRequiresSystemUser;

    /**
     * Whether or not the supplied username and password credentials should be used to verify whether
     * the job can be run under that identity.
     */
    private final boolean fVerifiesSystemCredentials;

    /**
     * The log level of the job manager.
     */
    private final int fLogLevel;

    /**
     * The session ID of the job manager
     */
    private final String fSessionID;

    /**
     * Creates a {@code WorkerServiceJobManagerInfo} describing the job manager.
     *
     * @param usingSecureCommunication whether the job manager is using secure communication
     * @param connectEndpoint Endpoint for connection between job manager and client
     * @param adminUserIdentity Administrator UserIdentity for the connect endpoint
     * @param authorizationLevel AuthorisationLevel
     * @param allowClientPasswordCache whether client password caching is allowed
     * @param mpiLibraryName Specifies which MPI library to use
     * @param runAsUser Should workers run as the user who submitted the job, or as a support user?
     * @param requiresSystemUser Do workers require a system user?
     * @param verifiesSystemCredentials Do workers require system credentials for a system user?
     * @param logLevel The job manager log level
     * @param sessionID The job manager session ID
     */
    public WorkerServiceJobManagerInfo(final boolean usingSecureCommunication,
                                       final ConnectEndpoint connectEndpoint,
                                       final UserIdentity adminUserIdentity,
                                       final AuthorisationLevel authorizationLevel,
                                       final boolean allowClientPasswordCache,
                                       final String mpiLibraryName,
                                       final boolean runAsUser,
                                       final boolean requiresSystemUser,
                                       final boolean verifiesSystemCredentials,
                                       final int logLevel,
                                       final String sessionID) {
        // Every value is stored as given, with no null checks. Fields are final and the class is
        // final, so the references never change after construction.
        fUsingSecureCommunication = usingSecureCommunication;
        fConnectEndpoint = connectEndpoint;
        fAdminUserIdentity = adminUserIdentity;
        fAuthorisationLevel = authorizationLevel;
        fAllowClientPasswordCache = allowClientPasswordCache;
        fMpiLibraryName = mpiLibraryName;
        fRunAsUser = runAsUser;
        fRequiresSystemUser = requiresSystemUser;
        fVerifiesSystemCredentials = verifiesSystemCredentials;
        fLogLevel = logLevel;
        fSessionID = sessionID;
    }

    /**
     * Gets whether the job manager is using secure communication.
     *
     * @return {@code true} if the job manager is using secure communication.
     * {@code false} otherwise.
     */
    public boolean isUsingSecureCommunication() {
        return fUsingSecureCommunication;
    }

    /**
     * Gets the client to job-manager connection endpoint.
     * @return The client to job-manager connection endpoint
     */
    public ConnectEndpoint getConnectEndpoint() {
        // Describes the client-to-job-manager connection, as opposed to the worker's own
        // connection.
        return fConnectEndpoint;
    }

    /**
     * Gets the administrator identity.
     * @return The administrator identity.
     */
    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }

    /**
     * Gets the authorization level.
     * @return The authorization level
     */
    public AuthorisationLevel getAuthorisationLevel() {
        // Holds the job manager's authorisation setting as given at construction.
        return fAuthorisationLevel;
    }

    /**
     * Returns whether client password caching is allowed.
     * @return whether client password caching is allowed
     */
    public boolean isAllowClientPasswordCache() {
        return fAllowClientPasswordCache;
    }

    /**
     * @return Specifies which MPI library the desktop client's mpirun will use.
     */
    public String getMpiLibraryName() {
        return fMpiLibraryName;
    }

    /**
     * @return whether workers should run as the user who submitted the job, rather than as a support user
     */
    public boolean isRunAsUser(){
        // This is the job manager's setting. WorkerServiceConfiguration.isRunAsUser instead
        // derives its answer from the group's security level.
        return fRunAsUser;
    }

    /**
     * @return whether or not workers require a system user.
     */
    public boolean requiresSystemUser() {
        // Kept separate from fRunAsUser, so the two flags can differ.
        return fRequiresSystemUser;
    }

    /**
     * @return whether or not the supplied username and password credentials should be used to verify whether
     * the job can be run under that identity
     */
    public boolean verifiesSystemCredentials(){
        // Only meaningful for deciding whether supplied credentials must be checked against the
        // system user.
        return fVerifiesSystemCredentials;
    }

    /**
     * @return The job manager log level.
     */
    public int getLogLevel() {
        // The job manager's level, kept separately from the worker's own log level.
        return fLogLevel;
    }

    /**
     * @return The job manager session ID
     */
    public String getSessionID() {
        // May be null; the constructor does not check it.
        return fSessionID;
    }
}
