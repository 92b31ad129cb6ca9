/*
 * Represents one label of a category as a leaf in a hierarchy tree that can carry a checkbox
 * selection. Both the display name and the editable name come from the label. Editing is allowed
 * only when the label is not read-only, and renames are passed to the owning category. The
 * selection state belongs to this node and is separate from the label itself.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class LabelInstanceHierarchicalNode extends LeafNode<Label, ProjectException>
    implements Selectable
{
    private final Label fLabel;
    private final Category fCategory;
    /**
     * Starts as NOT_SELECTED. The atomic reference makes a state set on one thread visible to
     * reads on another.
     */
    private final AtomicReference<SelectionState> fSelected = new AtomicReference<SelectionState>(
        SelectionState.NOT_SELECTED);

    private final Collection<HierarchyChangeListener> fClientListeners;

    public LabelInstanceHierarchicalNode(final Label label, final Category category)
    {
        fLabel = label;
        fClientListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
        fCategory = category;
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // A label is a leaf, so asking for its children is not a supported call.
        throw new UnsupportedOperationException();
    }

    @Override
    public Label getContents()
    {
        return fLabel;
    }

    @Override
    public boolean canEdit()
    {
        return !fLabel.isReadOnly();
    }

    @Override
    public boolean hideEdit()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return fLabel.getName();
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        return fLabel.getName();
    }

    @Override
    public Class<Label> getType()
    {
        return Label.class;
    }

    @Override
    public void rename(final String newName) throws ProjectException
    {

        // The rename goes through the category that owns the label rather than the label itself,
        // so the category carries out the name change.
        fCategory.renameLabel(fLabel, newName);

    }

    @Override
    public void addListener(final HierarchyChangeListener listener)
    {
        fClientListeners.add(listener);
    }

    @Override
    public String toString()
    {
        // The hash code is appended so that two nodes for the same category C and label L can
        // print differently, as C->L@ followed by each node's hash.
        return fCategory.getName() + "->" + fLabel.getName() + "@" + hashCode();
    }

    @Override
    public SelectionState getSelectionState()
    {
        return fSelected.get();
    }

    @Override
    public void setSelectionState(final SelectionState state)
    {
        fSelected.set(state);
    }

}
