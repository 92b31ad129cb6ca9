/*
 * Immutable name and UUID pair describing a profile. The one-argument constructor generates a
 * fresh UUID for a new profile, and the two-argument form rebuilds a spec for a UUID already in
 * the store.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.util.Unique;

public class ExportProfileSpecification implements Unique
{
    private final String fName;
    private final String fUuid;

    public ExportProfileSpecification(String name, String uuid)
    {
        fName = name;
        fUuid = uuid;
    }

    /**
     * A new UUID is generated on each call, so two specs built with the same name still get
     * different UUIDs.
     */
    public ExportProfileSpecification(String name) {
        this(name, UUIDGenerator.generateUUID());
    }

    @Override
    public String getUUID() {
        return fUuid;
    }

    public String getName()
    {
        return fName;
    }
}
