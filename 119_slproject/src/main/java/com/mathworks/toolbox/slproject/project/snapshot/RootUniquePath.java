/*
 * Shared root of the two-level paths built by UniquePath. It is a single instance whose name and
 * UUID both return one id, generated when the class initializes.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.util.Unique;

public class RootUniquePath implements PathEntry<Unique>
{
    private final String fId;

    /**
     * Created once when the class initializes. The private constructor means this is the only
     * instance, so equals in practice compares it with itself.
     */
    private static final RootUniquePath INSTANCE = new RootUniquePath(UUIDGenerator.generateUUID());

    private RootUniquePath(String id)
    {
        fId = id;
    }

    public PathEntry<Unique> getParent()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return fId;
    }

    @Override
    public boolean isParent()
    {
        return true;
    }

    @Override
    public Unique getRawPath()
    {
        // Each call returns a fresh anonymous object with the same id and no equals override, so
        // two results are equal only when they are the same object.
        return new Unique()
        {
            @Override
            public String getUUID()
            {
                return fId;
            }
        };
    }

    public String getUUID()
    {
        return fId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RootUniquePath that = (RootUniquePath)o;

        return fId != null ? fId.equals(that.fId) : that.fId == null;
    }

    @Override
    public int hashCode()
    {
        return fId != null ? fId.hashCode() : 0;
    }

    public static RootUniquePath getInstance()
    {
        return INSTANCE;
    }
}
