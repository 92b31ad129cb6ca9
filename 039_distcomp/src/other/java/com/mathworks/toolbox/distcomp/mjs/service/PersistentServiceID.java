/*
 * Keeps a service's Uuid the same across restarts by storing it in its own reliable log, under a
 * subdirectory of the configuration's persistence directory. The factory method wraps the private
 * constructor and turns PersistenceDirException into DistcompException. The constructor builds the
 * path, opens the log and recovers. Only when nothing saved has marked the object initialized does
 * it generate a random Uuid and snapshot it, so later starts read back the same Uuid. Snapshot and
 * recover stream the flag and then the Uuid, in matching order.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ServiceCompatibilityType;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.FileUtils;

public class PersistentServiceID extends LogHandler implements Serializable {
	private static final long serialVersionUID = -1106668561775268204L;
	private transient ReliableLog fPersistenceDir;
	private String fPersistenceDirName;

	/**
	 * Set to true only in the same constructor step that generates the Uuid, and saved with it, so
	 * a recovered true means the Uuid was also recovered.
	 */
	private boolean fValuesInitialized = false;
	
	private Uuid fServiceID;
	
	public static PersistentServiceID createPersistentServiceID(final PersistentServiceConfiguration parentLogDirectory,
																final ServiceCompatibilityType type) 
	throws DistcompException {
		
		PersistentServiceID serviceID = null;
		
		try {
			serviceID = new PersistentServiceID(parentLogDirectory, type);
		} catch (PersistenceDirException e) {
			throw new DistcompException(new PersistenceDirServiceStarterException(e));
		}

		return serviceID;
		
	}
	
	/**
	 * Each compatibility type gets its own parent directory, so services of different types
	 * sharing one persistence directory keep separate Uuids.
	 */
	private PersistentServiceID(final PersistentServiceConfiguration serviceConfig, 
								final ServiceCompatibilityType type) 
		throws PersistenceDirException {
    	// Build the persistence dir name...
		final String parentPersistenceDirName = initParentLogDirectory(serviceConfig.getPersistenceDirectory(), type.getPersistenceDir());
    	// initParentLogDirectory creates only the parent directory. This leaf path is handed to
    	// ReliableLog as it is.
    	final String logDirName = parentPersistenceDirName + File.separator + "distcomp_service_id_dir";
    	
    	fPersistenceDirName = logDirName;
    	
        try {
			fPersistenceDir = new ReliableLog(fPersistenceDirName, this);
		} catch (IOException e1) {
            // wrap the exception in our own type...
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName),  
                                              fPersistenceDirName, e1);
		}
        
        recover();
        
        if (!fValuesInitialized) {
        	// init the service ID...an implementation specific to PersistentServiceID
        	fServiceID = getDefaultServiceID();
        	fValuesInitialized = true;
        	// Saves the flag and the Uuid together, so a crash before this line leads to a
        	// different Uuid on the next start.
        	snapshot();
        }
	}
	
    /**
     * Not synchronized. The field is assigned only in the constructor and in recover(InputStream).
     */
    public Uuid getServiceID() {
    	return fServiceID;
    }
    
    public void snapshot() throws PersistenceDirException {
    	try {
    		fPersistenceDir.snapshot();
    	} catch (IOException e1) {
    		// wrap the exception in our own type...
    		throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName),  
    				fPersistenceDirName, e1);
    	}
    }

    public void recover() throws PersistenceDirException {
    	try {
    		fPersistenceDir.recover();
    	} catch (IOException e1) {
    		// wrap the exception in our own type...
    		throw new PersistenceDirException(new mjs.ReadFilesFailure(fPersistenceDirName),  
    				fPersistenceDirName, e1);
    	}
    }

    public void destroy() {
    	fPersistenceDir.deletePersistentStore();
    	try {
    		FileUtils.deleteDirectory(new File(fPersistenceDirName));
    	} catch (IOException e) {
    		PackageInfo.LOGGER.log(DistcompLevel.ONE, 
    				"Failed to delete persistence directory: "
    				+ fPersistenceDirName, 
    				e);
    	}
    }

    //---------------------------------------------------------------------
    // LogHandler methods
    
    public synchronized void applyUpdate(Object update) throws Exception {
    }

    /**
     * Reads the Boolean flag and then the Uuid, the same order snapshot(OutputStream) writes them.
     * The two methods must change together.
     */
    public synchronized void recover(InputStream in) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(in);
        
        fValuesInitialized = (boolean) ((Boolean) ois.readObject()).booleanValue();
        fServiceID = (Uuid) ois.readObject();
    }

    /**
     * The flush pushes buffered object data to the log's stream before the snapshot completes.
     */
    public synchronized void snapshot(OutputStream out) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(out);

        oos.writeObject(new Boolean(fValuesInitialized));
        oos.writeObject(fServiceID);
        
        oos.flush();
    }

    //---------------------------------------------------------------------
    	
	private Uuid getDefaultServiceID()
	{
		return UuidFactory.generate();
	}
	
    /**
     * Returns parentDir plus the separator and logDirName. For example, "/var/pd" and "jm" give
     * "/var/pd/jm". The directory is created with parents when missing, and an existing
     * non-directory path throws.
     */
    private String initParentLogDirectory(final String parentDir,
    		final String logDirName) throws PersistenceDirException {
    	final String logDir = parentDir + File.separator + logDirName;
    	final File dir = new File(logDir);
    	if (dir.exists()) {
    		// verify it's a dir
    		if (!dir.isDirectory()) {
    			throw new PersistenceDirException(new mjs.CreateDirectoryFail(logDir),  
    					logDir);
    		}
    	} else {
    		if (!dir.mkdirs()) {
    			throw new PersistenceDirException(new mjs.CreateDirectoryFail(logDir),  
    					logDir);
    		}
    	}
    	
    	return logDir;
    }
}
