/*
 * An initialization file entry made of its path, the path it runs after, and its entry point type.
 */
package com.mathworks.toolbox.slproject.project.snapshot.iniitialization;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

public class UniqueInitializationFile implements Unique{
    private final String fPath;
    private final String fPreviousPath;
    private final EntryPointType fType;

    public UniqueInitializationFile(final String path, final String runAfter, final EntryPointType type) {
        fPath = path;
        fPreviousPath = runAfter;
        fType = type;
    }

    public EntryPointType getType() {return fType;}
    public String getFilePath() {return fPath;}
    public String getRunAfterPath() { return fPreviousPath; }
    /**
     * The id is the path followed by the string form of the type. The same path with two types
     * gives two distinct ids, and the run-after path plays no part in the id.
     */
    public String getUUID() {return fPath + fType;}
}
