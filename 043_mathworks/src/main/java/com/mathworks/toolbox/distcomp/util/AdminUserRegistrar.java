/*
 * Registers an admin user on a job manager found by name and host. The constructor sets up the
 * finder and signer and reads any password from the environment, and setters may then override the
 * password or choose graphical prompting. findJobManagerAndAddAdmin then locates the proxy,
 * installs a credential consumer factory and calls addAdminUser. A known password selects an
 * automated factory; otherwise the user is prompted. Failures from finding the job manager or from
 * addAdminUser surface as RegistrationException.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;

import java.rmi.RemoteException;

/**
 * Makes a call to jobManagerProxy.addAdminUser(...)
 *
 */

public final class AdminUserRegistrar {
    
    private final JobManagerFinder fJobManagerFinder;
    private final SignatureModule.Signer fSigner;

    /**
     * Null means no password is known, so the user will be prompted; it is set from the
     * environment or by setAdminPassword.
     */
    private char[] fAdminPassword = null;
    private boolean fGraphical = false;
    
    public
    AdminUserRegistrar(String jobManagerName, String jobManagerHost, SignatureModule.Signer signer) {
        fJobManagerFinder = new JobManagerFinder(jobManagerName, jobManagerHost);
        fSigner = signer;
        // Runs last in the constructor, so a later setAdminPassword call replaces the environment
        // value.
        setAdminPasswordFromEnvironment();
    }
    
    public
    void setAdminPassword(char[] password) {
        fAdminPassword = password;
    }
    
    public
    void setGraphical(boolean graphical) {
        fGraphical = graphical;
    }
    
    public
    void findJobManagerAndAddAdmin() throws RegistrationException {
        // First, find the job manager.
        JobManagerProxy jmp;
        try {
            jmp = fJobManagerFinder.findJobManager();
        }
        catch (JobManagerFinder.JobManagerFindException jmfe) {
            throw new RegistrationException(jmfe);
        }

        // Second, ensure that interactive behaviour is correct.
        jmp.setCredentialConsumerFactory(createCredentialConsumerFactory());
        
        // Do the registration of the admin user!
        try {
            jmp.addAdminUser(fSigner);
        }
        catch (AuthorisationFailedException afe) {
            throw new RegistrationException(afe);
        }
        catch (RemoteException re) {
            throw new RegistrationException(re);
        }
    }    

    private CredentialConsumerFactory createCredentialConsumerFactory() {
        if (fAdminPassword != null) {
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        }
        else {
            // With a null parent the graphical dialog has no owner frame; fGraphical picks dialog
            // or console prompting.
            return new AdminCredentialConsumerFactory(fGraphical, null);
        }
    }

    private void setAdminPasswordFromEnvironment() {
        final String passwordStr = System.getenv("MDCEQE_JOBMANAGER_ADMIN_PASSWORD");
        // An empty variable is treated like an unset one and leaves the password null.
        if (passwordStr != null && !passwordStr.isEmpty()) {
            fAdminPassword = passwordStr.toCharArray();
        }
    }

    public static final
    class RegistrationException extends Exception {
        RegistrationException(Throwable cause) {
            super(cause);
        }
    }

}
