/*
 * Finds a job manager by lookup URL and name and asks it to add an administrator user signed by
 * the given signer. A password can come from an environment variable during construction or later
 * from setAdminPassword. If a password is present, credentials are supplied automatically;
 * otherwise they are requested interactively, with setGraphical choosing the prompt style. Setters
 * must be called before findJobManagerAndAddAdmin to have any effect. Every failure from finding
 * the job manager or adding the admin reaches the caller as a RegistrationException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AdminCredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedAdminConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;

import java.rmi.RemoteException;

public final class AdminUserRegistrar
{
    /**
     * Null means "no password known", which selects interactive prompting.
     */
    private char[] fAdminPassword;
    private boolean fGraphical;
    
    private final JobManagerFinder fJobManagerFinder;
    private final SignatureModule.Signer fSigner;
    
    public AdminUserRegistrar(final String lookupURL, final String name, final SignatureModule.Signer signer)
    {
        fAdminPassword = null;
        fGraphical = false;
        
        fJobManagerFinder = new JobManagerFinder(lookupURL, name);
        fSigner = signer;
        
        // Runs after the defaults above, so a non-empty environment value replaces the null
        // default, while a later setAdminPassword call still overrides it.
        setAdminPasswordFromEnvironment();
    }
    
    public void setAdminPassword(final char[] password)
    {
        // Keeps the caller's array itself, not a copy; passing null switches back to interactive
        // prompting.
        fAdminPassword = password;
    }
    
    public void setGraphical(final boolean graphical)
    {
        fGraphical = graphical;
    }
    
    public void findJobManagerAndAddAdmin() throws RegistrationException
    {
        final JobManagerLocal jobManager;
        
        try
        {
            jobManager = fJobManagerFinder.findJobManager();
        }
        catch (JobManagerFinder.JobManagerFindException x)
        {
            throw new RegistrationException(x);
        }
        
        // Credentials are gathered by the factory chosen from the current password state and held
        // in a store for a single user.
        final JobManagerClient client = new ProxiedJobManagerClient(jobManager,
                createCredentialConsumerFactory(), new SingleUserCredentialStore());
        
        try
        {
            client.addAdminUser(fSigner);
        }
        catch (AuthorisationFailedException x)
        {
            throw new RegistrationException(x);
        }
        catch (RemoteException x)
        {
            throw new RegistrationException(x);
        }
        catch (MJSException x)
        {
            throw new RegistrationException(x);
        }
    }
    
    private CredentialConsumerFactory createCredentialConsumerFactory()
    {
        // The graphical flag matters only on the interactive path; the automated factory ignores
        // it.
        if (fAdminPassword != null)
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        else
            return new AdminCredentialConsumerFactory(fGraphical, null);
    }
    
    private void setAdminPasswordFromEnvironment()
    {
        final String environmentPassword = System.getenv("MDCEQE_JOBMANAGER_ADMIN_PASSWORD");
        // An empty value counts as unset, so it does not block interactive prompting.
        if (environmentPassword != null && !environmentPassword.isEmpty())
            fAdminPassword = environmentPassword.toCharArray();
    }
    
    public static final class RegistrationException extends Exception
    {
        RegistrationException(final Throwable cause)
        {
            super(cause);
        }
    }
}
