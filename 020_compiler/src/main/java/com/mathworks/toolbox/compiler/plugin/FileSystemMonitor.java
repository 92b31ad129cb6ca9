/*
 * Records, in static state guarded by the class lock, which files on disk were changed, moved or
 * deleted, and whether the watched project file set gained or lost entries. init binds to one file
 * set and registers a file-system listener and a property-change listener, replacing any earlier
 * pair. The listeners write into sChangeFlags and sFilesAddedOrRemovedFlag, and callers poll with
 * the test and get methods; the reset variants clear what they return. Before a successful init
 * the test methods return empty sets.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileSystemMonitor
{
  /**
   * Collects every file the file-system listener reports, even files outside the set. Resets
   * remove only the entries that belong to the set, so the others remain.
   */
  private static Set<File> sChangeFlags = new HashSet();
  private static boolean sFilesAddedOrRemovedFlag;
  private static FileSetInstance sFileSet;
  private static FileSystemListener sFileSystemListener;
  private static PropertyChangeListener sFileSetListener;
  
  /**
   * Requires a current project; without one an IllegalStateException is thrown before any state
   * changes.
   */
  public static synchronized void init(String fileSetKey)
    throws IllegalStateException
  {
    Project project = ProjectGUI.getInstance().getCurrentProject();
    if (project == null) {
      throw new IllegalStateException("No Deploytool project is found");
    }
    init(project, fileSetKey);
  }
  
  public static synchronized void init(Project project, String fileSetKey)
    throws IllegalStateException
  {
    // When the key has no file set, the previous set is restored before throwing, so the earlier
    // binding and its listeners stay in place.
    FileSetInstance previousFileSet = sFileSet;
    sFileSet = project.getConfiguration().getFileSet(fileSetKey);
    if (sFileSet == null) {
      sFileSet = previousFileSet;
      throw new IllegalStateException("No file set is found for " + fileSetKey);
    }
    // The old file-system listener is removed first, so at most one is registered through this
    // class.
    if (sFileSystemListener != null) {
      FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(sFileSystemListener);
    }
    sFileSystemListener = new DeploytoolFileSystemListener();
    FileSystemUtils.getFileSystemNotifier().addFileSystemListener(sFileSystemListener);
    // The property listener is detached from the previous set and a fresh one is attached to the
    // new set.
    if ((sFileSetListener != null) && (previousFileSet != null)) {
      previousFileSet.removePropertyChangeListener(sFileSetListener);
    }
    sFileSetListener = new FileSetListener();
    if (sFileSet != null) {
      sFileSet.addPropertyChangeListener(sFileSetListener);
    }
    // Only the added-or-removed flag is reset; change marks recorded before init are still
    // reported afterwards.
    sFilesAddedOrRemovedFlag = false;
  }
  
  /**
   * Unregisters both listeners but keeps the fields, so a later init or removeListener call
   * removes them again.
   */
  public static synchronized void removeListener()
  {
    if (sFileSystemListener != null) {
      FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(sFileSystemListener);
    }
    if ((sFileSetListener != null) && (sFileSet != null)) {
      sFileSet.removePropertyChangeListener(sFileSetListener);
    }
  }
  
  /**
   * Reading and clearing happen under one lock, so a set change arriving in between cannot be
   * lost.
   */
  public static synchronized boolean getAndResetFilesAddedOrRemovedFlag()
  {
    boolean flag = sFilesAddedOrRemovedFlag;
    sFilesAddedOrRemovedFlag = false;
    return flag;
  }
  
  public static synchronized boolean getFilesAddedOrRemovedFlag()
  {
    return sFilesAddedOrRemovedFlag;
  }
  
  public static synchronized Set<File> testAndResetChangeFlag()
  {
    return testAndResetChangeFlag(ProjectGUI.getInstance().getCurrentProject());
  }
  
  /**
   * Returns the marked files that belong to the current set and clears their marks. With marks
   * {a,b} and set {a,c}, it returns {a} and leaves {b} marked.
   */
  public static synchronized Set<File> testAndResetChangeFlag(Project project)
  {
    Set changedFiles = new HashSet();
    if ((project != null) && (sFileSet != null)) {
      for (File file : (Set<File>)(Set)sFileSet.getFiles()) {
        if (sChangeFlags.contains(file))
        {
          changedFiles.add(file);
          sChangeFlags.remove(file);
        }
      }
    }
    return changedFiles;
  }
  
  public static synchronized Set<File> testChangeFlag()
  {
    return testChangeFlag(ProjectGUI.getInstance().getCurrentProject());
  }
  
  /**
   * Same selection as testAndResetChangeFlag, but the marks are kept.
   */
  public static synchronized Set<File> testChangeFlag(Project project)
  {
    Set changedFiles = new HashSet();
    if ((project != null) && (sFileSet != null)) {
      for (File file : (Set<File>)(Set)sFileSet.getFiles()) {
        if (sChangeFlags.contains(file)) {
          changedFiles.add(file);
        }
      }
    }
    return changedFiles;
  }
  
  /**
   * These methods lock the FileSystemMonitor class, as its public methods do.
   */
  static class DeploytoolFileSystemListener
    implements FileSystemListener
  {
    /**
     * Creations are ignored; new entries in the set are noticed through FileSetListener instead.
     */
    public void fileCreated(File file) {}
    
    /**
     * Both the old and the new path are marked, so a move shows up whichever one is in the set.
     */
    public void fileMoved(File fromFile, File toFile)
    {
      synchronized (FileSystemMonitor.class) {
        FileSystemMonitor.sChangeFlags.add(fromFile);
        FileSystemMonitor.sChangeFlags.add(toFile);
      }
    }
    
    public void fileDeleted(File file)
    {
      synchronized (FileSystemMonitor.class) {
        FileSystemMonitor.sChangeFlags.add(file);
      }
    }
    
    public void fileChanged(File file)
    {
      synchronized (FileSystemMonitor.class) {
        FileSystemMonitor.sChangeFlags.add(file);
      }
    }
  }
  
  static class FileSetListener
    implements PropertyChangeListener
  {
    /**
     * Any property change on the set raises the flag, whatever the property name.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
      synchronized (FileSystemMonitor.class) {
        FileSystemMonitor.sFilesAddedOrRemovedFlag = true;
      }
    }
  }
}
