/*
 * Writes the value that InitializationFileQuery reads. Under that query's key in the entry point's
 * extension data, it stores the ID of a previous entry point, removes the value, or stores the
 * HEAD marker. getPrevious then returns whatever was last written, or whatever the extension data
 * yields after removal.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.specializations;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;

public class InitializationFileManager extends InitializationFileQuery {
    /**
     * Stored in place of a UUID by anchorToHead. getHeadID exposes it so readers can compare
     * getPrevious against it.
     */
    private static final String HEAD = "HEAD";
    /**
     * The same object the superclass holds, kept here with its mutable type so extension data can
     * be written.
     */
    private final MutableEntryPoint fEntryPoint;

    public InitializationFileManager(MutableEntryPoint entryPoint) {
        super(entryPoint);
        fEntryPoint = entryPoint;
    }
    public void setPrevious(EntryPoint entryPoint) {
        setPrevious(entryPoint.getUUID());
    }

    public void setPrevious(String id) {
        fEntryPoint.setExtensionData(getKey(),id);
    }

    public void clearPrevious() {
        fEntryPoint.removeExtensionData(getKey());
    }

    public void anchorToHead() {
        fEntryPoint.setExtensionData(getKey(),HEAD);
    }

    public static String getHeadID() {
        return HEAD;
    }
}
