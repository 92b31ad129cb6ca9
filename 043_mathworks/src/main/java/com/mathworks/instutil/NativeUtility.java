/*
 * Base for classes with native methods: the constructor loads the file that System.mapLibraryName
 * names for "instutil" from libDir through System.load, wrapping any failure in JNIException.
 */
package com.mathworks.instutil;

import java.io.File;

public abstract class NativeUtility {
    //Loads the 'instutil' library from the given directory.

    private boolean loaded;

    protected NativeUtility(final String libDir) throws JNIException {
        if(!loaded){
            final String libName = System.mapLibraryName("instutil");
            final File target = new File(libDir, libName);
            final String pathName = target.getAbsolutePath();

            try{
                System.load(pathName);
                loaded = true;
            } catch(final Throwable t){
                throw new JNIException(t);
            }
        }
    }
}
