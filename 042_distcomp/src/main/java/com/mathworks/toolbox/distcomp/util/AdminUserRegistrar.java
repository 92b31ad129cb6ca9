package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;

import java.rmi.RemoteException;

/**
 * Registers admin credentials with the job manager found by host and service name. The password
 * comes from the environment or a setter; without one, the user is prompted.
 */
public final class AdminUserRegistrar {
    
    private final JobManagerFinder fJobManagerFinder;
    private final SignatureModule.Signer fSigner;
    private char[] fAdminPassword = null;
    private boolean fGraphical = false;
    
    public static final class RegistrationException extends Exception {
        RegistrationException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Construct an admin user registrar instance.
     * 
     * @param hostName      String containing the hostname of the node
     *                      containing the job manager instance.
     * @param serviceName   String containing the name of the service.
     * @param signer        Security support.
     */
    public AdminUserRegistrar(final String hostName,
                              final String serviceName,
                              final SignatureModule.Signer signer) {       
        this.fJobManagerFinder = new JobManagerFinder(hostName, serviceName);
        this.fSigner = signer;
        // Runs after the finder and signer are set, so a later setAdminPassword call overrides the
        // environment value.
        setAdminPasswordFromEnvironment();
    }
    
    /**
     * Set an administrator password.
     * 
     * @param password the admin password to use instead of prompting
     */
    public void setAdminPassword(final char[] password) {
        // Stores the caller's array itself. Passing null makes findJobManagerAndAddAdmin prompt
        // again.
        this.fAdminPassword = password;
    }
    
    /**
     * Control whether the graphical password prompt should be used.
     * 
     * @param graphical If true, a pop-up prompt will be used to request
     * admin credentials. If false, the admin credentials will be
     * requested on the console.
     */
    public void setGraphical(final boolean graphical) {
        // Only consulted when no admin password is set.
        this.fGraphical = graphical;
    }
    
    /**
     * Lookup a job manager and add credentials for our admin user to it.
     * 
     * @throws RegistrationException In the event of failure, e.g. because
     * we cannot find a running job manager or because of authentication failures.
     */
    public void findJobManagerAndAddAdmin() throws RegistrationException {
        
        final JobManagerLocal jobManagerLocal;
        try {
            // Lookup failures are wrapped so callers handle a single exception type.
            jobManagerLocal = fJobManagerFinder.findJobManager();
        } catch (JobManagerFinder.JobManagerFindException ex) {
            throw new RegistrationException(ex);
        }
        
        // Credential consumer factory
        final CredentialConsumerFactory credentialConsumerFactory = createCredentialConsumerFactory();
        
        // Credential store
        final SingleUserCredentialStore credentialStore = new SingleUserCredentialStore();
        
        // Proxied job manager client
        final JobManagerClient jobManagerClient = new ProxiedJobManagerClient(
                jobManagerLocal, credentialConsumerFactory, credentialStore);
        
        // Add the credentials to the job manager we just found
        try {
            // Authorisation, remote and MJS failures are all wrapped with their cause kept.
            jobManagerClient.addAdminUser(fSigner);
        } catch (AuthorisationFailedException ex) {
            throw new RegistrationException(ex);
        } catch (RemoteException ex) {
            throw new RegistrationException(ex);
        } catch (MJSException ex) {
            throw new RegistrationException(ex);
        }
    }
    
    /**
     * A set password selects the non-interactive factory. Otherwise the prompting factory asks in
     * a pop-up or on the console, according to fGraphical.
     */
    private CredentialConsumerFactory createCredentialConsumerFactory() {
        if (fAdminPassword != null) {
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        } else {
            return new AdminCredentialConsumerFactory(fGraphical, null);
        }
    }
    
    private void setAdminPasswordFromEnvironment() {
        final String password = System.getenv("MDCEQE_JOBMANAGER_ADMIN_PASSWORD");
        // An empty variable counts as unset, so prompting still happens.
        if (password != null && !password.isEmpty()) {
            fAdminPassword = password.toCharArray();
        }
    }

}
