package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ServiceCompatibilityType;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Provide an ID for the service (i.e. for the currently running MJS)
 * that is persistent across re-starts of the service.
 */
public final class PersistentServiceID extends PersistentConfiguration
{
    private static final long serialVersionUID = 6946690798557630209L;

    /**
     * Generated once in initServiceInfo and otherwise restored by recover, which keeps the same ID
     * across restarts.
     */
    private Uuid fServiceID;
    /**
     * Local time formatted as yyyyMMdd_HHmmss, fixed when the ID is generated.
     */
    private String fCreateTimestamp;

    /**
     * Create a PersistentServiceID.
     * @param configuration the ServiceConfiguration used by the MJS
     * @param type the ServiceCompatibilityType of the MJS
     */
    private PersistentServiceID(ServiceConfiguration configuration, 
                                ServiceCompatibilityType type)
        throws PersistenceDirException
    {
        // Each ServiceCompatibilityType gets its own directory, and so its own independent ID.
        super(getPersistenceDirName(configuration, type));
    }

    /**
     * Create a PersistentServiceID object and initialise it.
     * @throws DistcompException if an exception is encountered.
     */
    public static PersistentServiceID
        createPersistentServiceID(ServiceConfiguration configuration, 
                                  ServiceCompatibilityType type)
        throws DistcompException
    {
        try 
        {
            PersistentServiceID mjsid = 
                new PersistentServiceID(configuration, type);
            // The ID and timestamp are null until initialise has run, so the object is only
            // returned after it.
            mjsid.initialise();
            return mjsid;
        }
        catch (ServiceStarterException e) 
        {
            // Both failure kinds are wrapped in the same way, so callers see a single
            // DistcompException type.
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        }
        catch (PersistenceDirException e) 
        {
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        }
    }

    private static String getPersistenceDirName(ServiceConfiguration config, 
                                                ServiceCompatibilityType type)
        throws PersistenceDirException
    {
        String pcd = config.getPersistenceDirectory();
        // The path is "<persistence dir>/<type dir>/distcomp_service_id_dir", built with the
        // platform separator.
        String persistCoreDir = pcd + File.separator + type.getPersistenceDir();
        return persistCoreDir + File.separator + "distcomp_service_id_dir";
    }

    /**
     * Get the cached ID of the service (i.e. this can be used to 
     * determine whether the same service is running on the other 
     * side of a given RMI connection).
     * @return the Uuid.
     */
    public synchronized Uuid getServiceID()
    {
        return fServiceID;
    }

    /**
     * Get the timestamp for the time when the ServiceID was created.
     * @return the timestamp.
     */
    public synchronized String getCreateTimestamp()
    {
        return fCreateTimestamp;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#recover(java.io.InputStream)
     */
    @Override
    public synchronized void recover(InputStream in) throws Exception
    {
        super.recover(in);
        ObjectInputStream objectIn = new ObjectInputStream(in);
        // Read in the order snapshot writes them: the ID, then the timestamp.
        fServiceID = (Uuid) objectIn.readObject();
        fCreateTimestamp = (String) objectIn.readObject();
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#snapshot(java.io.OutputStream)
     */
    @Override
    public synchronized void snapshot(OutputStream out) throws Exception
    {
        super.snapshot(out);
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(fServiceID);
        oos.writeObject(fCreateTimestamp);
        oos.flush();
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#initServiceInfo()
     */
    @Override
    protected synchronized void initServiceInfo()
    {
        fServiceID = UuidFactory.generate();

        // A new formatter is created per call; SimpleDateFormat instances must not be shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        fCreateTimestamp = dateFormat.format(date);
    }
}
