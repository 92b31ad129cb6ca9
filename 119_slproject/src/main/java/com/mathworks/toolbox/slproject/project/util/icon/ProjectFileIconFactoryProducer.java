package com.mathworks.toolbox.slproject.project.util.icon;

import com.mathworks.cmlink.util.icon.FileIconFactory;
import com.mathworks.cmlink.util.icon.FileIconFactoryProducer;

/**
 * Produces the file icon factory used by Project, a QuickExplorerFileIconProvider.
 */
public class ProjectFileIconFactoryProducer implements FileIconFactoryProducer
{
    /**
     * Each call creates a new provider rather than reusing one.
     */
    public FileIconFactory produce()
    {
        return new QuickExplorerFileIconProvider();
    }
}
