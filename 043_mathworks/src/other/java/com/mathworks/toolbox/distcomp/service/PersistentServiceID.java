package com.mathworks.toolbox.distcomp.service;

import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;
import com.sun.jini.system.FileSystem;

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

/**
 * This class keeps the service ID of a jini service in a folder on disk, so
 * that the service keeps the same ID when it is restarted.
 */
public class PersistentServiceID extends LogHandler implements Serializable {
  
  /**
   * Transient: a deserialized copy has no log, so snapshot, recover and destroy need the instance
   * built by the constructor.
   */
  private transient ReliableLog fPersistenceDir;
  private String fPersistenceDirName;
  private boolean fValuesInitialized = false;
  private Uuid fServiceID;

  /**
   * Construct a new PersistentServiceID. Try to recover information from
   * the persistence directory specified by the configuration.
   * 
   * @param config - the configuration to read the persistence directory
   * information from.
   * @param service - the configuration component to read the entry of.
   * @throws ConfigurationException if config.getEntry fails to read the persistence
   * directory name.
   * @throws PersistenceDirException if the persistence directory cannot be used.
   */
  public PersistentServiceID(Configuration config, String service) throws ConfigurationException,
      PersistenceDirException {
    // Read the persistence directory name
    String persistenceDirName = (String) config.getEntry(service, "persistenceDirectory",
        String.class, this.tempDirectory());
    // Check to see if we already have a persistence directory on disk.
    File persistenceDirectory = new File(persistenceDirName);
    // An existing path must be a directory; otherwise mkdir creates only the last path element, so
    // a missing parent also fails here.
    if (!(persistenceDirectory.exists() ? persistenceDirectory.isDirectory() : persistenceDirectory
        .mkdir())) {
      // We couldn't create a directory for reading/writing to of this name.
      throw new PersistenceDirException("Unable to create the directory: " + persistenceDirName,
          persistenceDirName);
    }

    // The service ID is kept in its own subdirectory.
    this.fPersistenceDirName = persistenceDirName + File.separator
        + "distcomp_service_id_dir";
    try {
      // Opened on the subdirectory, so this log never shares files with a ReliableLog opened
      // directly on persistenceDirectory, as PersistentServiceConfiguration does with the same
      // entry.
      this.fPersistenceDir = new ReliableLog(this.fPersistenceDirName, this);
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to create the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }

    // Must precede the check: a stored snapshot sets fValuesInitialized and restores the old ID,
    // so a new Uuid is generated only on the first start or after destroy.
    this.recover();

    if (!this.fValuesInitialized) {
      // Determine the service id:
      this.fServiceID = this.getDefaultServiceID();
      
      // Set before snapshotting so the stored flag is true and later starts reuse this ID.
      this.fValuesInitialized = true;
      this.snapshot();
    }
  }

  /**
   * @return - the service id for the service associated with this 
   * PersistentServiceID object.
   */
  public Uuid getServiceID() {
    return this.fServiceID;
  }

  /**
   * Do a snapshot of the current service state.
   * @throws PersistenceDirException If the snapshot could not be written to the given persistence directory.
   */
  public void snapshot() throws PersistenceDirException {
    try {
      // Write changes to disk.
      this.fPersistenceDir.snapshot();
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to write files to the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }
  }

  /**
   * Recover information from the persistence log.
   * @throws PersistenceDirException If the recover could not be done on the given persistence directory.
   */
  public void recover() throws PersistenceDirException {
    try {
      this.fPersistenceDir.recover();
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to read files from the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }
  }

  /**
   * Destroy this ID.
   */
  public void destroy() {
    // After this, the next construction on the same directory generates a new ID.
    this.fPersistenceDir.deletePersistentStore();
    
    try {
      FileSystem.destroy(new File(this.fPersistenceDirName), false);
    } catch (IOException e) {
      // Failure to delete the directory is ignored.
    } 
  }

  public synchronized void applyUpdate(Object update) throws Exception {
    // Updates are not logged, so there is nothing to apply.
  }

  /** Recover this ID from the given input stream. */
  public synchronized void recover(InputStream in) throws Exception {
    ObjectInputStream oin = new ObjectInputStream(in);
    // Must read in the order snapshot(OutputStream) writes: Boolean flag, then Uuid.
    this.fValuesInitialized = ((Boolean) oin.readObject()).booleanValue();
    this.fServiceID = (Uuid) oin.readObject();
  }

  /** Take a snapshot of this ID on the given stream */  
  public synchronized void snapshot(OutputStream out) throws Exception {
    ObjectOutputStream oos = new ObjectOutputStream(out);
    oos.writeObject(new Boolean(this.fValuesInitialized));
    oos.writeObject(this.fServiceID);
    oos.flush();
  }

  /** Get the default temporary directory. */
  private String tempDirectory() {
    String tempDirName = System.getProperty("java.io.tmpdir"); 
    // Same doubling as PersistentServiceConfiguration.addBackSlashesOnWindows, with the last
    // character left as is.
    if (File.separator.equals("\\")) {
      // Fix backslashes.
      StringBuffer tempDirBuffer = new StringBuffer(tempDirName);
      
      // The last character is not checked.
      for (int i = 0; i < tempDirBuffer.length() - 1; ++i) {
        if (tempDirBuffer.charAt(i) == '\\') {
          tempDirBuffer.insert(i, '\\');
          ++i;
        }
      }
    
      tempDirName = tempDirBuffer.toString();
    }
    
    // Example: tmpdir "/tmp" gives "/tmp/distcomp_tmp_dir", a different default from
    // PersistentServiceConfiguration's "distcomp_dir".
    return tempDirName + File.separator + "distcomp_tmp_dir";
  }

  /**
   * Generates a new Uuid for the ID.
   */
  private Uuid getDefaultServiceID() {
    return UuidFactory.generate();
  }
}
