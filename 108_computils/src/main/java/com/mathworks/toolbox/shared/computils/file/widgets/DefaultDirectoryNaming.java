package com.mathworks.toolbox.shared.computils.file.widgets;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps a directory selector pointing at a default path that follows a name, until the user picks
 * or types a different path.
 */
public class DefaultDirectoryNaming
{
    private final FileSelector fDirSelector;
    private final File fBaseDir;
    private final AtomicReference<File> fCurrentDefault = new AtomicReference<File>();

    /**
     * Constructs an object that encapsulates behavior allowing a directory
     * entry to change when the name is modified by the user, within some
     * given path.
     *
     * @param selector    The selector widget using this class's path.
     * @param basePath    The selection widget will be set to this path by default.
     */
    public DefaultDirectoryNaming(final DirectorySelector selector,
                                  final File basePath)
    {
        // basePath.getParentFile() is null for a bare name or a root, and the private constructor
        // then uses basePath itself as the base.
        this(selector, 
             basePath.getParentFile(), 
             basePath);
    }

    /**
     * Constructs an object that encapsulates behavior allowing a directory
     * entry to change when the name is modified by the user, within some
     * given path.
     *
     * @param selector    The selector widget using this class's path.
     * @param basePath    The selection widget will be set to this path by default.
     * @param dirName     The directory name that should be used. The dirName
     *                    will be relative to the basePath.
     */
    public DefaultDirectoryNaming(final DirectorySelector selector,
                                  final File basePath,
                                  final String dirName)
    {
        this(selector, 
             basePath, 
             new File(basePath, dirName));
    }

    private DefaultDirectoryNaming(final DirectorySelector fileSelector,
                                   final File baseDir,
                                   final File initialDefault)
    {
        fDirSelector = fileSelector;
        // With no base directory, names passed to setDirectoryName resolve under the initial
        // default instead.
        fBaseDir = baseDir == null ? initialDefault : baseDir;
        setPath(initialDefault);
    }

    /**
     * Changes the directory selector path to be new default project path with the
     * specified name, provided the selector still shows the current default path.
     * @param name The new directory name.
     */
    public void setDirectoryName(final String name)
    {
        File currentPath = fDirSelector.getFile();
        // Renames apply only while the selector still shows the last default set here; once the
        // user edits or browses elsewhere, their choice is kept.
        if (fCurrentDefault.get().equals(currentPath))
        {
            // A null name resets to the base directory; otherwise the name is trimmed, so base
            // /work and " proj " give /work/proj.
            setPath(name == null ? 
                    fBaseDir : 
                    new File(fBaseDir, name.trim()));
        }
    }

    private void setPath(final File defaultPath)
    {
        // setFile notifies listeners synchronously, before the remembered default is updated, so a
        // listener calling setDirectoryName still compares against the previous default.
        fDirSelector.setFile(defaultPath);
        fCurrentDefault.set(defaultPath);
    }
}
