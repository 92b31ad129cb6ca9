/*
 * Reads one entry point's extension data under a key built from its type name. getUUID returns the
 * entry point's own UUID, so the query shares that identity.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.specializations;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

public class InitializationFileQuery implements Unique {

    private static final String KEY_TYPE = "Prev";
    private final EntryPoint fEntryPoint;

    public InitializationFileQuery(EntryPoint entryPoint) {
        fEntryPoint = entryPoint;
    }

    public String getPrevious() {
        return fEntryPoint.getExtensionData(getKey());
    }

    protected String getKey() {
        // Example: a type whose getName returns Startup gives the key StartupPrev.
        return fEntryPoint.getType().getName() + KEY_TYPE;
    }

    @Override
    public String getUUID() {
        return fEntryPoint.getUUID();
    }
}
