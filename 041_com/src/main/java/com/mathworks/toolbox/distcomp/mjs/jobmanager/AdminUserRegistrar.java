package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AdminCredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedAdminConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

/**
 * Used to add an admin user to a single existing job manager. This class collects
 * authentication on the admin user, searches for an existing job manager, and then
 * sends the add admin user call to the job manager.
 */ 
public final class AdminUserRegistrar {
    private final JobManagerFinder fJobManagerFinder;
    private final SignatureModule.Signer fSigner;

    private char[] fAdminPassword = null;
    private boolean fGraphical = false;

    public AdminUserRegistrar(final String lookupURL, final String jobManagerName, 
                              final SignatureModule.Signer signer) {
        this.fJobManagerFinder = new JobManagerFinder(lookupURL, jobManagerName);
        this.fSigner = signer;
        // The environment is read once, here; a later setAdminPassword call replaces whatever it
        // supplied.
        setAdminPasswordFromEnvironment();
    }
    
    /**
     * Sets the admin password that will be used when adding the admin user.
     * 
     * Overrides the environment variable if set.
     * 
     * @param password Password for the admin as a char array.
     */
    public void setAdminPassword(final char[] password) {
        // The caller's array itself is kept, not a copy. Passing null brings back prompting even
        // when the environment supplied a password.
        fAdminPassword = password;
    }
    
    /**
     * Set whether to prompt the user for the admin password graphically, or on the 
     * command line.
     * 
     * @param isGraphical Flag, true to prompt for the admin password graphically.
     */
    public void setGraphical(final boolean isGraphical) {
        this.fGraphical = isGraphical;
    }

    /**
     * Runs the process of finding the job manager and adding the admin user.
     * 
     * @throws com.mathworks.toolbox.distcomp.mjs.jobmanager.AdminUserRegistrar.RegistrationException 
     * Security exception indicating that a problem occurred during the add of the admin user.
     */
    public void findJobManagerAndAddAdmin() throws RegistrationException {
        final JobManagerLocal jobManager;

        try {
            jobManager = this.fJobManagerFinder.findJobManager();
        } catch (JobManagerFinder.JobManagerFindException ex) {
            throw new RegistrationException(ex);
        }

	// The factory is built on each call, so setAdminPassword and setGraphical take effect only if
	// called before this.
	final JobManagerClient client = new ProxiedJobManagerClient(jobManager,
                                                                    createCredentialConsumerFactory(),
                                                                    new SingleUserCredentialStore());

        try {
            client.addAdminUser(this.fSigner);
        } catch (CallableExecutionException ex) {
            // The wrapper is dropped and only its cause is kept, so callers see the failure from
            // the job manager itself.
            throw new RegistrationException(ex.getCause());
        }
    }
    
    /**
     * Creates a factory for collecting admin_user credentials during the process of 
     * adding an admin user to the job manager.
     * 
     * @return Admin credential consumer factory for collecting admin user authentication.
     */
    private CredentialConsumerFactory createCredentialConsumerFactory() {
        // Any non-null password, even an empty array, skips prompting. Otherwise the user is asked
        // graphically or on the command line, depending on fGraphical.
        if (fAdminPassword != null) {
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        } else {
            return new AdminCredentialConsumerFactory(fGraphical, null);
        }
    }
    
    /**
     * Look up admin password in the environment and set it if present.
     */
    private void setAdminPasswordFromEnvironment(){
        final String adminPassword = System.getenv("PARALLEL_SERVER_JOBMANAGER_ADMIN_PASSWORD");
        // An empty variable counts as unset and leaves the password null.
        if (adminPassword != null && !adminPassword.isEmpty()) {
            fAdminPassword = adminPassword.toCharArray();
        }
    }

    /**
     * Security exception indicating that a problem occurred during the add of the admin user.
     */
    public static final class RegistrationException extends Exception {
        RegistrationException(final Throwable cause) {
            super(cause);
        }
    }
}
