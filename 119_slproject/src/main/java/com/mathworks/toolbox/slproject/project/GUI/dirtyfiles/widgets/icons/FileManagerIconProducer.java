/*
 * Picks an icon for a node in the file manager's tree by asking a fixed chain of producers in turn
 * and returning the first non-null icon. The first two are built from the two project-reference
 * node classes, each paired with the referenced-project icon. The last is FileManagerIconProvider,
 * which derives the icon from the file. When every producer returns null, convert returns null as
 * well.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.icons;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.FixedTypedIconProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.ProjectReferenceInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.ProjectReferenceRootHierarchicalNode;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class FileManagerIconProducer implements IconProducer
{
    private final Collection<IconProducer> fProducers;

    public FileManagerIconProducer()
    {
        fProducers = new ArrayList<IconProducer>();

        // Order matters: convert stops at the first producer that answers, so the reference-node
        // producers are consulted before the file-icon provider.
        fProducers.add(new FixedTypedIconProvider(ProjectReferenceInstanceHierarchicalNode.class, SlProjectIcons.getIcon(ProjectNodeStatus.REFERENCED_PROJECT)));
        fProducers.add(new FixedTypedIconProvider(ProjectReferenceRootHierarchicalNode.class, SlProjectIcons.getIcon(ProjectNodeStatus.REFERENCED_PROJECT)));
        fProducers.add(new FileManagerIconProvider());
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> input)
    {
        // The ArrayList keeps insertion order, and a null from a producer means it did not handle
        // the node, so the loop moves on.
        for (IconProducer producer : fProducers)
        {
            Icon icon = producer.convert(input);
            if(icon != null)
            {
                return icon;
            }
        }

        // Every producer declined the node, so the caller receives null.
        return null;
    }
}
