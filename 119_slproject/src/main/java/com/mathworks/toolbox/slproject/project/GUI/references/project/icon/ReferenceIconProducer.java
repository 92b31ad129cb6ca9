/*
 * Maps reference tree nodes to icons. convert unwraps a node's contents and, when they are a
 * ReferenceLink, picks an icon by the kind of reference it carries. Project references go through
 * getReferenceIconFor, which asks the LoadedProjectResolver whether the referenced project loaded
 * and ghosts the icon when it did not. Toolbox references get their icon directly, and any other
 * node yields no icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.icon;

import com.mathworks.mwswing.IconUtils;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.view.LoadedProjectResolver;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

import javax.swing.Icon;

public class ReferenceIconProducer implements IconProducer {
    /**
     * Resolves a reference to its loaded project entry, which decides whether a project icon is
     * ghosted.
     */
    private final LoadedProjectResolver fLoadedProjectResolver;

    public ReferenceIconProducer(LoadedProjectResolver resolver)
    {
        fLoadedProjectResolver = resolver;
    }

    /**
     * Returns null both for nodes whose contents are not a ReferenceLink and for links whose
     * reference is neither a project nor a toolbox reference, so callers must accept a missing
     * icon.
     */
    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node)
    {
        final Unique uuid = node.getContents();
        if(uuid instanceof ReferenceLink)
        {
            final ReferenceLink referenceLink = (ReferenceLink) uuid;
            final FolderReference reference =  referenceLink.getReference();

            if (reference instanceof ProjectReference)
            {
                return getReferenceIconFor(reference);
            }
            else if (reference instanceof ToolboxReference)
            {
                return ProjectReferenceUISupport.getIconFor((ToolboxReference)reference);
            }
        }
        return null;
    }

    private Icon getReferenceIconFor(FolderReference reference) {
        final Icon icon = ProjectReferenceUISupport.getIconFor(reference);

        // Projects that are not loaded successfully are shown ghosted.
        final LoadedProject loadedProject = fLoadedProjectResolver.lookup(reference);
        // A reference with no entry in the resolver counts as not loaded, so an unresolved project
        // and a failed load both end up ghosted.
        final boolean loadedSuccessfully = (null != loadedProject ?
                loadedProject.successfullyLoaded() :
                false);
        if (!loadedSuccessfully)
        {
            return IconUtils.createGhostedIcon(icon, 50.0F);
        }

        return icon;
    }

    private boolean isTopLevel(final FolderReference reference)
    {
        boolean topLevel = false;
        final LoadedProject project = fLoadedProjectResolver.lookup(reference);
        if (project != null)
        {
            ProjectControlSet controlSet = project.getProjectControlSet();
            if (controlSet != null)
            {
                topLevel = controlSet.isTopLevel();
            }
        }
        return topLevel;

    }
}
