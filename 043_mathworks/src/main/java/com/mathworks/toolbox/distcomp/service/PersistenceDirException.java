package com.mathworks.toolbox.distcomp.service;

/**
 * Used when the persistence directory could not be created, read or written.
 */
public class PersistenceDirException extends Exception {

  /**
   * Kept with the exception so handlers can name the directory that failed; as a non-transient
   * String it is serialized along with the exception.
   */
  private String fPersistenceDir;

  /**
   * Constructs a PersistenceDirException with the specified detail message.
   * 
   * @param s - the detail message
   * @param persistenceDir - the directory concerned
   */
  public PersistenceDirException(String s, String persistenceDir) {
    super(s);
    this.fPersistenceDir = persistenceDir;
  }

  /**
   * Constructs a PersistenceDirException with the specified detail message and
   * cause Throwable.
   * 
   * @param message - The detail message.
   * @param e - The cause of the exception.
   * @param persistenceDir - the directory concerned
   */
  public PersistenceDirException(String message, Throwable e, String persistenceDir) {
    // The cause is kept so the underlying IOException stays visible in the stack trace.
    super(message, e);
    this.fPersistenceDir = persistenceDir;
  }

  /**
   * @return the directory where the exception occurred
   */
  public String getPersistenceDir() {
    return this.fPersistenceDir;
  }

}
