package com.mathworks.jmi;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads user classes from the http: and ftp: entries of the dynamic class path, over the file
 * system loader of the same load.
 */
class InternetClassLoader extends URLClassLoader {
    private final int fDebuggingID;

    InternetClassLoader(URL[] urls, ClassLoader parent, int debuggingID) {
        super(urls, parent);
        fDebuggingID = debuggingID;
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        if (ClassLoaderManager.getCurrentVerboseLevel() > ClassLoaderManager.VERBOSE_1) {
            System.out.println("Internet loader " + fDebuggingID + ": finding " + name);
        }
        return super.findClass(name);
    }
}
