/*
 * Preloads groups of classes on low-priority background threads so later use of the listed
 * components finds them already loaded. In normal mode the constructor only registers an execution
 * listener; the first idle notification schedules a one-second daemon timer that builds the groups
 * and starts the chain. loadNextGroup removes the head group and starts a LoadThread, which loads
 * that group's classes and then calls loadNextGroup again, so groups run one after another on
 * successive threads. When the list runs out, the completed flag is set and the listener is
 * removed. State is all static: the listener writes sMatlabBusy, load threads read it, and
 * sLoadInfos is guarded by its own monitor.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.ClassLoaderManager;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

/**
 * This class loads the classes that the MATLAB Java components need.  It
 * works in two modes: normal and unit testing.
 *
 * In normal mode, it first creates an MLExecuteServices listener, which is
 * used to find out whether MATLAB is busy or not.  If it's free, it loads
 * groups of classes; if it's busy, it sleeps instead of loading a class.
 *
 * When it's in unit testing mode, it uses the ClassLoaderManager class to
 * find the classes to load; in normal mode, it begins by reading the file
 * toolbox/local/classloader.txt and only uses the groups of sClassesToInvoke
 * listed there.  If an Exception occurs when obtaining the list of classes,
 * then hadError() will always return true.
 */

class StartupClassLoader {
    private static StartupClassLoader sInstance;
    /**
     * Volatile because the listener thread sets it; once true, later idle notifications no longer
     * schedule the timer.
     */
    private static volatile boolean sInitialized = false;
    /**
     * Written on each execution-state change and read by load threads between classes, hence
     * volatile.
     */
    private static volatile boolean sMatlabBusy;
    private static MLExecutionListener sListener;
    private static List sLoadInfos;
    /**
     * Each entry names a class whose static getClassNames supplies one group; groups are queued
     * and loaded in this order.
     */
    private static String [] sClassesToInvoke = new String[] {
       "com.mathworks.mde.editor.EditorApplication",
       "com.mathworks.hg.util.HGUtils",
       "com.mathworks.mlwidgets.html.HTMLRenderer",
       "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
       "com.mathworks.page.plottool.StartupClasses"
     };
    
    /**
     * One group: the class that supplied the names, kept for the test-mode log, and the class
     * names to load.
     */
    private static class LoadInfo {
       private String [] fClassesToLoad;
       private String    fDisplayName;
       
       LoadInfo(String aDisplayName) {
          fDisplayName = aDisplayName;
          try {
             Class klass = callClassForName(fDisplayName);
             if (klass == null && sUnitTesting) {
                throw new java.lang.ClassNotFoundException("Class '" + fDisplayName + "' returned null.");
             }
             // getClassNames is looked up as a public no-argument method and invoked with a null
             // receiver, so it must be static.
             Method meth = klass.getMethod("getClassNames",null);
             fClassesToLoad = (String [])meth.invoke(null,null);
          }
          catch (Exception ex) {
             // Any failure leaves an empty group, which addLoadInfo then discards, and marks that
             // an error occurred.
             fClassesToLoad = new String[0];
             sErrorOccurred = true;
             if (sUnitTesting) {
                ex.printStackTrace();
             }
          }            
       }
    }

    static void loadAllClasses() {
       loadAllClasses(false); //Not testing
    }

    /**
     * Synchronized with a null check, so only the first caller creates the instance; aTesting is
     * true only for the unit-test entry point.
     */
    private static synchronized void loadAllClasses(boolean aTesting) {
       if (sInstance == null) {
          sInstance = new StartupClassLoader(aTesting);
       }
    }
   
    private StartupClassLoader(boolean aTesting) {
       sUnitTesting = aTesting;
          
       sLoadInfos = new LinkedList();
       if (sUnitTesting) {
          // In test mode the class path is page.jar relative to the working directory, and the
          // groups are built and the first one started directly on the calling thread.
          ClassLoaderManager.getClassLoaderManager().setClassPath(
             new String[]{".." + File.separator + "jar" + File.separator + "page.jar"}
          );
          ClassLoaderManager.load();
          sMatlabBusy = false;
          createLoadInfos();
          loadNextGroup();
       } else {
          sListener = new MLExecutionListener() {
             public void stateChanged(ChangeEvent event) {
                // Figure out whether MATLAB is busy
                sMatlabBusy = ((MLExecutionEvent)event).isCommandInProgress();
                if (!sMatlabBusy && !sInitialized) {
                   sInitialized = true;
                   Timer timer = new Timer(true);
                   TimerTask task = new TimerTask() {
                      public void run() {
                         createLoadInfos();
                         loadNextGroup();
                      }
                   };
                   // The timer thread is a daemon, so a pending one-second delay does not keep the
                   // JVM alive.
                   timer.schedule(task, 1000);
                }
             }
          };
          MLExecuteServices.addMLExecutionListener(sListener);
       }
    }
   
    private static void createLoadInfos() {
       // In test mode every group qualifies; in normal mode groups are added only after the file
       // has been read completely.
       boolean addInfos = sUnitTesting;
       List matlabClassList = new LinkedList();
      
       if (!sUnitTesting) {
          File classPathFile = new File(Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "local" + File.separator + "classloader.txt");
          if (classPathFile.exists()) {
             BufferedReader reader = null;
             try {
                reader = new BufferedReader(new FileReader(classPathFile));
                // Lines are compared verbatim, with no trimming, so a line such as "
                // com.mathworks.hg.util.HGUtils" with a leading space would not match.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                   matlabClassList.add(line);
                }
                // Reached only after the whole file was read; a read error leaves addInfos false,
                // so no groups are added and the size check below flags an error.
                addInfos = true;
             }
             catch (Exception e) {
             }
             finally {
                try {
                   if (reader != null) {
                      reader.close();
                   }
                } catch (java.io.IOException ex) {
                   
                }
             }
          }
       }
       if (addInfos) {
          String [] matlabClasses = (String [])matlabClassList.toArray(new String[0]);
          for (int i = 0; i != sClassesToInvoke.length; ++i) {
             addLoadInfo(sClassesToInvoke[i],matlabClasses);
          }
       }
       // If something fishy occurred
       if (sLoadInfos.size() == 0) {
          sErrorOccurred = true;
       }
    }
   
    /**
     * In normal mode a group is added only if its class name equals one of the file's lines
     * exactly, for example "com.mathworks.hg.util.HGUtils".
     */
    private static void addLoadInfo(String aClassName, String [] aClassesToLoad) {
       boolean add = false;
       if (!sUnitTesting) {
          for (int i = 0; i != aClassesToLoad.length; ++i) {
             if (aClassesToLoad[i].equals(aClassName)) {
                add = true;
                break;
             }
          }
       }
       else {
          add = true;
       }
      
       if (add) {
          LoadInfo loadInfo = new LoadInfo(aClassName);
          // Empty groups are not queued, so every queued group has at least one class.
          if (loadInfo.fClassesToLoad.length > 0) {
             sLoadInfos.add(loadInfo);
          }
       }
    }


    private static void loadNextGroup() {
       // Locked because both the constructor or timer path and each finishing LoadThread call this
       // method.
       synchronized (sLoadInfos) {
          if (sLoadInfos.size() > 0) {
             LoadInfo loadInfo = (LoadInfo)sLoadInfos.remove(0);
             if (sUnitTesting) {
                System.out.println("Loading group " + loadInfo.fDisplayName);
             }
             // Load this group, then loadNextGroup
             Thread t = new LoadThread(loadInfo.fClassesToLoad);
             t.start();
             t.setPriority(Thread.MIN_PRIORITY);
          }
          else {
             if (sUnitTesting) {
                System.out.println("Removing listener.");
             }
             // Set only when the list is empty, which is the condition isFinished reports to
             // tests.
             sCompleted = true;
             MLExecuteServices.removeMLExecutionListener(sListener);
          }
       }
    }
   
    private static class LoadThread extends Thread {
       private String [] fClasses;
       public LoadThread(String [] aClassesToLoad) {
          fClasses = aClassesToLoad;
       }
       public void run() {
          if (fClasses.length > 0) {
             for (int i = 0; i != fClasses.length; ++i) {
                // Busy state is checked once per class; while MATLAB is busy, each step sleeps for
                // three seconds.
                if (sMatlabBusy) {
                   try { 
                      Thread.sleep(3000);
                   }
                   catch (InterruptedException x) {
                   }
                }
                else {
                   loadClass(fClasses[i]);
                }
             }
          }
          // Chains to the next group, so groups run strictly one after another.
          loadNextGroup();
       }
    }
   
    private static void loadClass(String aClassName) {
       try {
          Class klass = callClassForName(aClassName);
          if (klass != null) {
             // getDeclaredClasses lists only direct member classes, so nested classes are loaded
             // one level deep.
             Class [] declaredClasses = klass.getDeclaredClasses();
             for (int i = 0; i != declaredClasses.length; ++i) {
                callClassForName(declaredClasses[i].getName());
             }
          }
          else if (sUnitTesting){
             throw new java.lang.ClassNotFoundException("Class '" + aClassName + "' returned null.");
          }
       }
       catch (ClassNotFoundException | LinkageError x) {
          // If it couldn't be found or linked, then at least one load error occurred.
          sErrorOccurred = true;
          if (sUnitTesting) {
            x.printStackTrace();
          }
       }
    }

    /**
     * Normal mode uses Class.forName, which also initializes the class through this class's
     * loader; test mode asks ClassLoaderManager instead.
     */
    private static Class callClassForName(String aClassName) throws ClassNotFoundException {
       if (!sUnitTesting) {
          return Class.forName(aClassName);
       }
       else {
          return ClassLoaderManager.findClass(aClassName);
       }
    }

    //--------------------  Unit Testing methods/fields ----------------------//
    private static boolean sUnitTesting       = false;
    private static boolean sErrorOccurred     = false;
    private static boolean sCompleted         = false;

    /**
     * isFinished and hadError let unit tests poll for completion and for any load error.
     */
    private static boolean isFinished() {
       return sCompleted;  
    }

    private static boolean hadError() {
       return sErrorOccurred;  
    }
}
