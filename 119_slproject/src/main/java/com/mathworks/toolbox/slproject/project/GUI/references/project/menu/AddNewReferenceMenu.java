/*
 * Context menu entry that opens the add-reference flow by delegating to an AddNewReferenceAction
 * built for the same project and handler. It ignores the selected nodes and is always offered and
 * enabled.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

public class AddNewReferenceMenu implements HierarchicalNodeMenuItem<IdentifiableProjectReferenceManager,ProjectException>
{

    public static final String ID = "view.references.menu.add";
    public static final String NAME = SlProjectResources.getString(ID);

    /**
     * Created once and reused for every invocation of the menu item.
     */
    private final AddNewReferenceAction fAddNewReferenceAction;

    public AddNewReferenceMenu(final ProjectManager manager,
                               final ViewContext handler)
    {
        fAddNewReferenceAction = new AddNewReferenceAction(manager, handler);
    }

    public Class<IdentifiableProjectReferenceManager> getValueType() {
        return IdentifiableProjectReferenceManager.class;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public String getID() {
        return ID;
    }

    /**
     * Reports that the item must run on Swing; the delegated action shows its dialog on the
     * calling thread.
     */
    public boolean needsSwing() {
        return true;
    }

    @Override
    public void performAction(final Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        // Passes null because the action does not read the event. The dialog runs here and the add
        // happens later on the project executor, so this returns before the reference exists.
        fAddNewReferenceAction.actionPerformed(null);
    }

    public boolean canPerform(final Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    /**
     * True for any selection, including an empty one.
     */
    public boolean isApplicable(final Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public Icon getIcon() {
        return ProjectReferenceUISupport.getAddToReferenceIcon();
    }

}
