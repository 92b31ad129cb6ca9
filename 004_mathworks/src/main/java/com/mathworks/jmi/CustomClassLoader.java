package com.mathworks.jmi;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Loads user classes from the folders and jar files of the dynamic class path, and their native
 * libraries from the native library path. {@link ClassLoaderManager} makes a new one on each load,
 * so classes are read again from disk.
 */
class CustomClassLoader extends URLClassLoader {
    private final Vector fNativeLibraryPath;
    private final int fDebuggingID;
    private final Vector fLoadedNativeLibraries = new Vector();
    private boolean fValid = true;

    CustomClassLoader(ClassLoader parent, String[] classPath, Vector nativeLibraryPath, int debuggingID) {
        super(toURLs(classPath), parent);
        fNativeLibraryPath = nativeLibraryPath;
        fDebuggingID = debuggingID;
    }

    private static URL[] toURLs(String[] classPath) {
        List<URL> urls = new ArrayList<URL>();
        for (int i = 0; i < classPath.length; i++) {
            try {
                urls.add(new File(classPath[i]).toURI().toURL());
            } catch (MalformedURLException e) {
                if (ClassLoaderManager.getCurrentVerboseLevel() > ClassLoaderManager.VERBOSE_0) {
                    System.out.println(classPath[i] + " is not a valid path");
                }
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /** Locked once a native library is loaded through it: such a loader cannot be dropped. */
    boolean isLocked() {
        return !fLoadedNativeLibraries.isEmpty();
    }

    String getLoadedNativeLibrariesString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fLoadedNativeLibraries.size(); i++) {
            sb.append(fLoadedNativeLibraries.elementAt(i)).append('\n');
        }
        return sb.toString();
    }

    /** An invalid loader, replaced by a newer one, finds no more classes. */
    void setValid(boolean valid) {
        fValid = valid;
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        if (!fValid) {
            throw new ClassNotFoundException(name);
        }
        if (ClassLoaderManager.getCurrentVerboseLevel() > ClassLoaderManager.VERBOSE_1) {
            System.out.println("Loader " + fDebuggingID + ": finding " + name);
        }
        return super.findClass(name);
    }

    protected String findLibrary(String libname) {
        String fileName = System.mapLibraryName(libname);
        if (fNativeLibraryPath != null) {
            for (int i = 0; i < fNativeLibraryPath.size(); i++) {
                File candidate = new File((String) fNativeLibraryPath.elementAt(i), fileName);
                if (candidate.exists()) {
                    fLoadedNativeLibraries.addElement(candidate.getAbsolutePath());
                    return candidate.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
