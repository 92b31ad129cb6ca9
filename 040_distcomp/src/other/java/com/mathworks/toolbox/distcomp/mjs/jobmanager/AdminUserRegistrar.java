package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AdminCredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedAdminConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import java.util.Arrays;

/**
 * Registers a user as an administrator.
 */
public final class AdminUserRegistrar 
{

    private final JobManagerFinder fJobManagerFinder;
    private final SignatureModule.Signer fSigner;
    /**
     * Null means credentials are prompted for. A non-null array is stored as given, not copied.
     */
    private char[] fAdminPassword = null;
    /**
     * Only consulted when no admin password is set.
     */
    private boolean fGraphical = false;

    /**
     * @param lookupURL the location of the job manager lookup
     * @param certificateName the name of the certificate
     * @param signer the signer used when adding the administrator
     */
    public AdminUserRegistrar(String lookupURL, String certificateName, SignatureModule.Signer signer)
    {
        fJobManagerFinder = new JobManagerFinder(lookupURL, certificateName);
        fSigner = signer;
        /* If an administration password is in the environment, use that by default. */
        setAdminPasswordFromEnvironment();
    }

    /**
     * Sets the admin password to avoid prompting the user.
     * 
     * @param adminPassword Admin password to use, or null to prompt the user.
     */
    public void setAdminPassword(char[] adminPassword) 
    {
        // Replaces any password taken from the environment. Passing null brings back prompting
        // even if an environment variable was set.
        fAdminPassword = adminPassword;
    }
    
    /**
     * Sets whether this registrar displays GUI or textual prompts for credentials.
     * 
     * @param graphical True if GUI prompts should be used.
     */
    public void setGraphical(boolean graphical)
    {
        fGraphical = graphical;
    }

    /**
     * Finds the Job Manager and adds the user as an authorized administrator.
     * 
     * @throws RegistrationException if the registration fails.
     */
    public void findJobManagerAndAddAdmin() throws RegistrationException
    {
        JobManagerLocal jobManager = null;
        
        try
        {
            // Finder failures are wrapped so that callers handle a single exception type.
            jobManager = fJobManagerFinder.findJobManager();
        }
        catch(JobManagerFinder.JobManagerFindException e)
        {
            throw new RegistrationException(e);
        }

        /* Pass in a credential consumer factory to the JobManagerClient. This  
         * is used by the ProxiedJobManagerClient to allow automated prompting
         * for administration credentials. Provide a CredentialStore to the
         * JobManagerClient, this is needed for the SingleUserCredentialStore
         * that is set up to return administration credentials.
         */
        JobManagerClient jobManagerClient =
            new ProxiedJobManagerClient(jobManager, createCredentialConsumerFactory(),
                                        new SingleUserCredentialStore());
        try
        {
            // Registers the signer's user as administrator. Any credential prompting happens
            // through the consumer factory built above.
            jobManagerClient.addAdminUser(fSigner);
        }
        catch(CallableExecutionException e)
        {
            // Only the cause is kept; the CallableExecutionException wrapper itself is dropped.
            throw new RegistrationException(e.getCause());
        }
    }
    
    private CredentialConsumerFactory createCredentialConsumerFactory()
    {
        /* Return an automated credential consumer factory if the administration
         * password has been provided,
         * otherwise the default prompting one is returned.
         */
        if (fAdminPassword != null)
        {
            // Supplies the stored password so the user is never prompted.
            return new AutomatedAdminConsumerFactory(fAdminPassword);
        }
        else
        {
            return new AdminCredentialConsumerFactory(fGraphical, null);
        }
    }
    
    /* If the environment contains an administration password, use it. */
    private void setAdminPasswordFromEnvironment()
    {
        // Order matters: the first non-empty variable wins, so
        // PARALLEL_SERVER_JOBMANAGER_ADMIN_PASSWORD takes precedence over
        // MDCEQE_JOBMANAGER_ADMIN_PASSWORD.
        for (String env: Arrays.asList("PARALLEL_SERVER_JOBMANAGER_ADMIN_PASSWORD",
                                       "MDCEQE_JOBMANAGER_ADMIN_PASSWORD"))
        {
            String val = System.getenv(env);
            // An empty value counts as unset, and the next variable is tried.
            if ((val != null) && !val.isEmpty())
            {
                fAdminPassword = val.toCharArray();
                break; // Stop looking after first found
            }
        }
    }
    
    /**
     * The class of exception thrown during registration.
     */
    public static final class RegistrationException extends Exception
    {
        /**
         * @param cause the underlying exception that triggered this exception
         */
        RegistrationException(Throwable cause)
        {
            super(cause);
        }
    }
}
