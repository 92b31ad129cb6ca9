/*
 * Holds a left and right file pair for a diff as File objects behind a string-based interface:
 * setters wrap each path in a File and getters return its path. Volatile fields make each write
 * visible to other threads.
 */
package com.mathworks.toolbox.difflink.util.messages;

import java.io.File;

public class MutableDiffArguments implements DiffArguments
{
    private volatile File fLeftFile;
    private volatile File fRightFile;

    public MutableDiffArguments()
    {
    }

    public MutableDiffArguments(final File leftFile, final File rightFile)
    {
        fLeftFile = leftFile;
        fRightFile = rightFile;
    }

    @Override
    public String getLeftFile()
    {
        return fLeftFile.getPath();
    }

    @Override
    public void setLeftFile(String leftFile)
    {
        fLeftFile = new File(leftFile);
    }

    @Override
    public void setRightFile(String rightFile)
    {
        fRightFile = new File(rightFile);
    }

    @Override
    public String getRightFile()
    {
        return fRightFile.getPath();
    }
}
