/*
 * Picks an icon for each node of the file attribute palette tree by asking a fixed list of icon
 * producers in turn. The constructor fills the list once and convert walks it in insertion order,
 * so the first producer that returns a non-null icon decides the result. Label nodes go to
 * LabelIconProvider, which adds a padlock for read-only labels. Category and entry point group
 * nodes go to FixedTypedIconProvider instances, each built with a node class and one icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.FixedTypedIconProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelIcons;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryInstanceFromLabelFactoryHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.EntryPointGroupInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.EntryPointGroupRootHierarchicalNode;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Provides icons for tree nodes inside the file attribute palette.
 */
public class FileAttributePaletteIconProvider implements IconProducer {
    /**
     * Order matters: convert stops at the first producer that answers, so a producer added earlier
     * wins over any later one for the same node.
     */
    private final Collection<IconProducer> fProducers = new ArrayList<IconProducer>();
    
    public FileAttributePaletteIconProvider() {
        // Label instances come first so their per-label icon, with a padlock when read-only, is
        // chosen ahead of the fixed category icons.
        fProducers.add(new LabelIconProvider());
        fProducers.add(new FixedTypedIconProvider(CategoryInstanceHierarchicalNode.class,
                        LabelIcons.getCategoryIcon()));
        fProducers.add(new FixedTypedIconProvider(CategoryRootHierarchicalNode.class,
                SlProjectIcons.getIcon("icon.tree.node.file.labels")));
        fProducers.add(new FixedTypedIconProvider(CategoryInstanceFromLabelFactoryHierarchicalNode.class,
                                                  LabelIcons.getCategoryIcon()));
        
        // Entry point group root and instance nodes are given the same icon.
        fProducers.add(new FixedTypedIconProvider(EntryPointGroupRootHierarchicalNode.class,
                                                  SlProjectIcons.getIcon("icon.entryPointGroup")));
        fProducers.add(new FixedTypedIconProvider(EntryPointGroupInstanceHierarchicalNode.class,
                                                  SlProjectIcons.getIcon("icon.entryPointGroup")));
    }

    /**
     * Returns the first non-null icon in list order. If no producer handles the node, for example
     * a node type not registered above, every producer returns null and so does this method.
     */
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode) {
        for (final IconProducer producer : fProducers) {
            Icon toRet = producer.convert(hierarchicalNode);
            if (toRet != null) {
                return toRet;
            }
        }   
        
        // Null means no icon is known for this node.
        return null;
    }
}
