package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.FileUtils;

/**
 * The class stores and recovers the service ID in the persistence directory.
 */
public class PersistentServiceID extends LogHandler implements Serializable
{
    // The reliable log directory
    private transient ReliableLog fPersistenceDir;
    
    // The directory in question
    private String fPersistenceDirName;
    
    // Flag to indicate whether we've derived values from the
    // configuration or not
    private boolean fValuesInitialized;
     
    // The service Uuid associated with this information
    private Uuid fServiceID;
    
    /**
     * 
     * The constructor that can be used to create and recover in one step.
     */
    public PersistentServiceID(Configuration config,
                                          String componentName) 
        throws ConfigurationException, PersistenceDirException
    {
        
        // Same recover-then-initialize pattern as PersistentServiceConfiguration: the flag is true
        // only if a saved snapshot set it.
        fValuesInitialized = false;

        // Falls back to a distcomp_tmp_dir folder under the JVM temporary directory when the entry
        // is absent.
        String tempDirectory = 
                (String) config.getEntry(componentName,
                                          "persistenceDirectory", String.class,
                                          tempDirectory());
        
        // do some preliminary error checking
        File persistenceDirectory = new File(tempDirectory);
        // An existing plain file at this path is rejected. mkdir creates only the last level, so a
        // missing parent directory also ends in an exception.
        if (persistenceDirectory.exists())
        {
            // Check that it is a directory, if not throw exception
            if ( ! persistenceDirectory.isDirectory() )
            {
                throw new PersistenceDirException("Unable to create the directory: " + tempDirectory, tempDirectory);
            }
        } 
        else
        {
            // Directory does not exist, and try to create it if not throw exception
            if (! persistenceDirectory.mkdir() )
            {
                throw new PersistenceDirException("Unable to create the directory: " + tempDirectory, tempDirectory);
            }
        }
        
        // The service ID is kept in its own subdirectory of the
        // persistence directory.
        fPersistenceDirName = tempDirectory + File.separator + 
                "distcomp_service_id_dir";

        try
        {
            fPersistenceDir = new ReliableLog(fPersistenceDirName, this);
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to create the " +
                                              "directory: " + 
                                              fPersistenceDirName, ioe, 
                                              fPersistenceDirName);
        }

        // Recover any persistent information
        recover();

        // The ID is generated once and saved. Later starts recover the same ID, so the service
        // keeps its identity across restarts.
        if (!fValuesInitialized)
        {
            // and take the values retrieved
            fServiceID = getDefaultServiceID();
            fValuesInitialized = true;

            // snapshot these values
            snapshot();
        }
    }
    
    /**
     * Get the service ID associated with this service.
     * @return The service ID
     */
    public Uuid getServiceID()
    {
        // Not synchronized; the field is set only while the constructor runs.
        return fServiceID;
    }

    /**
     * Snapshot the service ID.
     * @throws PersistenceDirException on failure to perform maintenance
     */
    public void snapshot() throws PersistenceDirException
    {
        try
        {
            fPersistenceDir.snapshot();
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to write " +
                                              "files to the directory: " + 
                                              fPersistenceDirName, ioe,
                                              fPersistenceDirName);
        }
    }
    
    /**
     * Attempt to recover an existing service ID from the directory.
     * @throws PersistenceDirException on failure to recover the service ID
     */
    public void recover() throws PersistenceDirException
    {
        try
        {
            fPersistenceDir.recover();
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to read files from "
                    + "the directory: " + 
                                              fPersistenceDirName, ioe,
                                              fPersistenceDirName);
        }
    }

    
    /**
     * Attempts to remove the backing store of the PersistentServiceID.
     */
    public void destroy()
    {
        // Unlike PersistentServiceConfiguration.destroy, this is not synchronized. A failure to
        // delete the directory is only logged.
        fPersistenceDir.deletePersistentStore();
        //Ensure the directory is also removed.
        try
        {
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        }
        catch(IOException ioe)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                    "Failed to delete persistence directory: "
                    + fPersistenceDirName, ioe);
        }
    }
    /**
     * Apply the specified update to the service ID. This method has
     * not been implemented because updates are not supported.
     * @param state the update
     */
    public synchronized void applyUpdate(Object state) throws Exception
    {
        // *DO NOT DELETE* this method must exist but should not be implemented
    }
    
    /**
     * Recover the service ID from a saved snapshot
     */
    public synchronized void recover(InputStream in) throws Exception
    {
        // Read order must match snapshot(OutputStream): the flag first, then the Uuid.
        ObjectInputStream ois = new ObjectInputStream(in);
        
        fValuesInitialized = ((Boolean) ois.readObject()).booleanValue();
                
        fServiceID = (Uuid) ois.readObject();
    }
    
    /**
     * Snapshot the service ID
     */
    public synchronized void snapshot(OutputStream out) throws Exception
    {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(new Boolean(fValuesInitialized));
        oos.writeObject(fServiceID);
        oos.flush();
    }
    
    /**
     * Returns the platforms temporary directory
     */
    private String tempDirectory()
    {
        // On Windows, each backslash in the path is doubled before it is returned, e.g.
        // C:\Temp\dir becomes C:\\Temp\\dir.
        String tmp = System.getProperty("java.io.tmpdir");
        
        // StringBuffer to double backslashes if on windows
        if (File.separator.equals("\\"))
        {
            StringBuffer buf = new StringBuffer(tmp);
            int i = 0;
            // The loop stops before the last character, so a trailing backslash is not doubled:
            // C:\Temp\ becomes C:\\Temp\.
            while (i < buf.length() - 1)
            {
                if (buf.charAt(i) == '\\')
                {
                    // Double the back slash
                    buf.insert(i,'\\');
                    // Skips the inserted backslash so the same one is not doubled again.
                    i++;
                }
                
                i++;
            }
            
            tmp = buf.toString();
        }

        return tmp + File.separator + "distcomp_tmp_dir"; 
    }

    /**
     * Generates a random Uuid to be used as a default value for the service id.
     * @return Uuid to be used as a default service id.
     */
    private Uuid getDefaultServiceID()
    {
        // A new random Uuid on every call; only the constructor's first-run path uses it.
        return UuidFactory.generate();
    }

    
}
