/*
 * Maps each file from one root directory to another by passing it to FileUtil.changeRoot with the
 * two roots fixed at construction; that call's IOException propagates unchanged.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.io.File;
import java.io.IOException;

public class RootChanger implements Transformer<File, File, IOException>
{
    private final File fOldRoot;
    private final File fNewRoot;

    public RootChanger(File oldRoot, File newRoot)
    {
        fOldRoot = oldRoot;
        fNewRoot = newRoot;
    }

    @Override
    public File transform(File input)
        throws IOException
    {
        return FileUtil.changeRoot(input, fOldRoot, fNewRoot);
    }
}
