/*
 * Holds the base, mine, theirs and target paths of a merge as plain strings, each read and written
 * on its own. The volatile fields make each write visible across threads, but the four values are
 * not updated together as one step.
 */
package com.mathworks.toolbox.difflink.util.messages;

public class MutableMergeArguments implements LinkMessage
{
    private volatile String fBaseFile;
    private volatile String fMineFile;
    private volatile String fTheirsFile;
    private volatile String fTargetFile;

    /**
     * Returns null until setBaseFile is called, since no constructor supplies a default. The other
     * three getters behave the same way.
     */
    public String getBaseFile()
    {
        return fBaseFile;
    }

    public void setBaseFile(final String baseFile)
    {
        fBaseFile = baseFile;
    }

    public String getMineFile()
    {
        return fMineFile;
    }

    public void setMineFile(final String mineFile)
    {
        fMineFile = mineFile;
    }

    public String getTheirsFile()
    {
        return fTheirsFile;
    }

    public void setTheirsFile(final String theirsFile)
    {
        fTheirsFile = theirsFile;
    }

    public String getTargetFile()
    {
        return fTargetFile;
    }

    public void setTargetFile(final String targetFile)
    {
        fTargetFile = targetFile;
    }
}
