package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.icons;

import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.TypedIconProvider;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelIcons;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.LabelInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import javax.swing.Icon;

/**
 * Provides icons for labels, on top of the normal label icon.
 */
public class LabelIconProvider extends TypedIconProvider<LabelInstanceHierarchicalNode> {
    /**
     * Only LabelInstanceHierarchicalNode nodes reach provideIcon; other node types are left to the
     * other producers.
     */
    public LabelIconProvider() {
        super(LabelInstanceHierarchicalNode.class);
    }

    @Override
    protected Icon provideIcon(LabelInstanceHierarchicalNode labelNode) {
        final Label label = labelNode.getContents();
     
        Icon labelIcon = LabelIcons.getLabelIcon();
        
        // Read-only labels get the padlock added after the label icon; all other labels get the
        // plain label icon.
        if (label.isReadOnly()) {
            //Tack on the lock icon.
            labelIcon = addPadlock(labelIcon);
        }
        
        return labelIcon;
    }

    /**
     * @param aIcon the original icon to modify.
     * @return an icon with the lock icon concatenated to the side.
     */
    private static Icon addPadlock(final Icon aIcon) {
        final Icon lockIcon = SlProjectIcons.getIcon("icon.lock");
        // The label icon is added first and the lock second, which fixes the order of the two in
        // the combined icon.
        final Icon labelIcon = new IconConcatonator().addIcon(aIcon).addIcon(lockIcon).generate();
        
        return labelIcon;
    }
}
