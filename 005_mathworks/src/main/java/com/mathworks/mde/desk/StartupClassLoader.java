/*
 * Preloads groups of Java classes in the background once MATLAB first becomes idle after startup.
 * Outside unit testing, an execution listener waits for the first idle state, then a daemon timer
 * fires one second later. It builds LoadInfo groups, keeping only those sClassesToInvoke entries
 * that classloader.txt under the MATLAB root also lists, and starts loading. Groups run one at a
 * time: each LoadThread works through its class list at minimum priority and then calls
 * loadNextGroup for the next group. When no groups remain, sCompleted is set and the listener is
 * removed. Failures set sErrorOccurred rather than stopping the run.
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
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;

class StartupClassLoader {
    /**
     * Non-null after the first loadAllClasses call; only one loader is ever built.
     */
    private static StartupClassLoader sInstance = null;
    /**
     * Queue of pending groups, taken from the front under its own lock in loadNextGroup.
     */
    private static List sLoadInfos;
    /**
     * Volatile because the listener writes it and a LoadThread reads it on another thread.
     */
    private static volatile boolean sMatlabBusy;
    /**
     * Ensures only the first idle transition schedules loading, even if MATLAB goes busy and idle
     * again.
     */
    private static volatile boolean sInitialized = false;
    private static MLExecutionListener sListener;
    // Classes whose getClassNames() lists the classes to preload.
    private static String[] sClassesToInvoke = new String[] {
            "com.mathworks.mde.editor.EditorApplication",
            "com.mathworks.hg.util.HGUtils",
            "com.mathworks.mlwidgets.html.HTMLRenderer",
            "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
            "com.mathworks.page.plottool.StartupClasses"
    };

    /**
     * One group, named by a class whose static getClassNames returns the names to preload; on any
     * failure the list is empty and addLoadInfo drops the group.
     */
    private static class LoadInfo {
        private String fDisplayName;
        private String[] fClassesToLoad;

        LoadInfo(String displayName) {
            fDisplayName = displayName;
            try {
                Class type = callClassForName(displayName);
                if ( (null == type) && sUnitTesting )   {
                    throw new ClassNotFoundException("Class '" + displayName + "' returned null.");
                }

                // Null parameter and argument arrays mean a no-argument static call; if type is
                // null outside unit testing, getMethod throws and the catch below records the
                // error.
                Method m = type.getMethod("getClassNames", null);
                fClassesToLoad = (String[])m.invoke(null, null);
            } catch (Exception eX) {
                fClassesToLoad = new String[0];
                sErrorOccurred = true;
                if ( sUnitTesting ) {
                    eX.printStackTrace();
                }
            }
        }

    }

    /**
     * Loads the required code during MATLAB startup.  If loading completes successfully or an error is
     * encountered, a listener is removed.
     */
    static void loadAllClasses() {
        loadAllClasses(false);
    }

    /**
     * Synchronized so concurrent first calls still create one instance; the isUnitTesting flag
     * counts only on that first call.
     */
    private synchronized static void loadAllClasses(boolean isUnitTesting) {
        if (sInstance == null) {
            sInstance = new StartupClassLoader(isUnitTesting);
        }
    }

    private StartupClassLoader(final boolean isUnitTesting) {
        // This static flag changes how every static method behaves, so it is set before anything
        // else runs.
        sUnitTesting = isUnitTesting;
        sLoadInfos = new LinkedList();
        if ( sUnitTesting ) {
            // Load page.jar manually.
            ClassLoaderManager.getClassLoaderManager().setClassPath(new String[] {
                "..".concat(File.separator).concat("jar").concat(
                    File.separator).concat("page.jar") });
            ClassLoaderManager.load();

            // In unit tests loading starts at once on the calling thread, and no execution
            // listener is registered.
            sMatlabBusy = false;
            createLoadInfos();
            loadNextGroup();
        } else {
            // Create a listener whose stateChanged() method gets triggered whenever MATLAB goes up/down.
            sListener = new MLExecutionListener() {
                public void stateChanged(ChangeEvent e) {
                    // The event is cast to MLExecutionEvent; its command-in-progress state becomes
                    // the busy flag.
                    sMatlabBusy = ((MLExecutionEvent)e).isCommandInProgress();

                    // Start loading only once MATLAB is first idle.
                    if (!sMatlabBusy && !sInitialized) {
                        sInitialized = true;
                        // Wait one second before loading.
                        Timer timer = new Timer(true);
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // Create the classes to load and start up the loader threads.
                                createLoadInfos();
                                loadNextGroup();
                            }
                        }, 1000);
                    }
                }
            };
            MLExecuteServices.addMLExecutionListener(sListener);
        }
    }

    private static void createLoadInfos() {
        Collection javaClassNames = new LinkedList();

        // Stays true in unit tests so every group is considered; it becomes false when the file is
        // missing or unreadable, which leaves no groups.
        boolean useFile = true;
        if (!sUnitTesting) {
            // Attempt to read the $TMW_ROOT/toolbox/local/classloader.txt file at startup.  Any failure that occurs as
            // a result of processing the file is ignored.
            String path = Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "local" + File.separator
                    + "classloader.txt";
            File file = new File(path);
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line = reader.readLine();
                    while (line != null) {
                        // Each line is kept verbatim, without trimming, so it must equal a class
                        // name exactly to enable that group.
                        javaClassNames.add(line);
                        line = reader.readLine();
                    }
                } catch (Exception e) {
                    // A read failure discards the lines already read.
                    useFile = false;
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {

                    }
                }
            } else {
               useFile = false;
            }
        }

        if (useFile) {
            // For example, if the file lists only com.mathworks.hg.util.HGUtils, only that one
            // group is built.
            String[] names = (String[]) javaClassNames.toArray(new String[]{});
            int length = sClassesToInvoke.length;
            for (int i = 0; i != length; i++) {
                addLoadInfo(sClassesToInvoke[i], names);
            }
        }

        // With no groups, loadNextGroup finds the queue empty and finishes at once, and the run is
        // marked as errored.
        if (sLoadInfos.size() == 0) {
            sErrorOccurred = true;
        }
    }

    /**
     * Unit tests skip the name check; outside them, a group is queued only when it is listed and
     * its class list is non-empty.
     */
    private static void addLoadInfo(String name, String[] ClassNames) {
        boolean found = false;
        if (sUnitTesting) {
            found = true;
        } else {
            int length = ClassNames.length;
            for (int i = 0; i != length; i++) {
                if (ClassNames[i].equals(name)) {
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            LoadInfo info = new LoadInfo(name);
            if (info.fClassesToLoad.length > 0) {
                sLoadInfos.add(info);
            }
        }
    }

    private static void loadNextGroup() {
        LoadInfo info;
        // Locked because the timer thread and each finishing LoadThread call this from their own
        // threads.
        synchronized (sLoadInfos) {
            if (sLoadInfos.size() > 0) {
                info = (LoadInfo) sLoadInfos.remove(0);
                if (sUnitTesting) {
                    System.out.println("Loading group " + info.fDisplayName);
                }
                Thread loadThread = new LoadThread(info.fClassesToLoad);
                loadThread.start();
                // Run the loader at the lowest priority.
                loadThread.setPriority(Thread.MIN_PRIORITY);
            } else {
                if (sUnitTesting) {
                    System.out.println("Removing listener.");
                }
                // isFinished reports this; it is set only once the queue is empty.
                sCompleted = true;
                // We're done; stop listening.
                MLExecuteServices.removeMLExecutionListener(sListener);
            }
        }
    }

    private static class LoadThread extends Thread {
        private String[] fClasses;

        public LoadThread(String[] classes) {
            fClasses = classes;
        }

        public void run() {
            if (fClasses.length > 0) {
                for (int i = 0; i != fClasses.length; i++) {
                    // When busy, the thread sleeps three seconds in place of loading, and the
                    // index still advances, so that class is not loaded by this run.
                    if (sMatlabBusy) {
                        // MATLAB is busy; sleep instead of loading this class.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        loadClass(fClasses[i]);
                    }
                }
            }
            // Starting the next group from the end of this thread is what keeps groups strictly
            // one after another.
            loadNextGroup();
        }
    }

    private static void loadClass(String className) {
        try {
            // In normal runs Class.forName also initializes the class, not just loads it.
            Class type = callClassForName(className);
            if (type != null) {
                // Load the nested classes too.
                Class[] declaredClasses = type.getDeclaredClasses();
                // Only the directly nested classes are loaded, each by name through the same
                // lookup.
                for (int i = 0; i != declaredClasses.length; i++) {
                    callClassForName(declaredClasses[i].getName());
                }
            }
            else if (sUnitTesting)
            {
                throw new ClassNotFoundException("Class '" + className + "' returned null.");
            }
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException and linkage errors mark an error but the group keeps
            // going.
            sErrorOccurred = true;
            if ( sUnitTesting ) {
                e.printStackTrace();
            }
        } catch (LinkageError e) {
            sErrorOccurred = true;
            if ( sUnitTesting ) {
                e.printStackTrace();
            }
        }
    }

    private static Class callClassForName(String className) throws ClassNotFoundException {
        // Unit tests resolve names through ClassLoaderManager, which was given page.jar; otherwise
        // Class.forName uses this class's loader.
        return sUnitTesting ? ClassLoaderManager.findClass(className) : Class.forName(className);
    }

    private static boolean sUnitTesting = false;
    /**
     * Once set, this is never reset.
     */
    private static boolean sErrorOccurred = false;
    private static boolean sCompleted = false;

    /**
     * Becomes true only after every queued group has run.
     */
    private static boolean isFinished() {
        return sCompleted;
    }

    private static boolean hadError() {
        return sErrorOccurred;
    }
}
