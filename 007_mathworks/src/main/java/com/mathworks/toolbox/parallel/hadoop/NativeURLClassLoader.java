/*
 * Loads classes from the given URLs like any URLClassLoader, but resolves native libraries by
 * checking a fixed list of folders in order for the platform's library file name. If none of them
 * has it, the normal lookup is used.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * URL class loader that also looks up native libraries in a given list of folders.
 */
final class NativeURLClassLoader extends URLClassLoader {

    private final String[] fNativeLibraryPaths;
    
    NativeURLClassLoader(URL[] pathURLs, String[] nativeLibPaths, ClassLoader parentLoader) {
        super(pathURLs, parentLoader);
        // Copied so that later changes to the caller's array cannot alter the search folders.
        fNativeLibraryPaths = Arrays.copyOf(nativeLibPaths, nativeLibPaths.length);
    }
    
    @Override
    protected String findLibrary(String libname) {
        // Turns a bare name into the platform's file name, for example "foo" becomes libfoo.so on
        // Linux.
        final String mappedLibName = System.mapLibraryName(libname);
        for (final String libDirectory : fNativeLibraryPaths) {
            final File libraryFile = new File(libDirectory, mappedLibName);
            if (libraryFile.isFile()) {
                return libraryFile.getAbsolutePath();
            }
        }
        // Reached when no listed folder holds the file, or when the list is empty.
        return super.findLibrary(libname);
    }
}
