/*
 * Gathers toolbar components, search panels and disposables through chained calls, then create
 * hands them all to a TreeControlPanel. Components appear on the main toolbar in the order the
 * calls were made, so calling addTreeViewControl before addActionControl puts the flatten control
 * first. addSearchPanel and addFilterControl both work on the tree view's search filter container.
 * Objects that need cleanup are registered here, and the panel disposes them when it is disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.trees.TreeFilterWidget;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.FilterButton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConvertToSearchPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ActionButton;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.grouptable.ColumnActions;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class TreeControlPanelBuilder
{
    /**
     * Width of the spacer placed before the flatten control, scaled for screen resolution.
     */
    private static final int RIGHT_OFFSET = ResolutionUtils.scaleSize(20);
    /**
     * Width of the spacer placed before the action button.
     */
    private static final int MINOR_SPACE = ResolutionUtils.scaleSize(5);

    /**
     * Main-toolbar components kept in insertion order; TreeControlPanel adds them left to right
     * between two padding struts.
     */
    private final Collection<JComponent> fControls;
    private final ProjectHierarchyTreeView fTreeView;
    /**
     * Everything the built panel disposes; the panel copies it into its own list.
     */
    private final Collection<Disposable> fDisposables;
    /**
     * Search panels placed on the second toolbar, which stays hidden until a panel asks to be
     * shown.
     */
    private final Collection<ConvertToSearchPanel<File, ProjectManager, ProjectException>> fSearchControls;

    public TreeControlPanelBuilder(final ProjectHierarchyTreeView treeView)
    {
        fControls = new LinkedList<JComponent>();
        fTreeView = treeView;
        fDisposables = new CopyOnWriteArrayList<Disposable>();
        fSearchControls = new LinkedList<ConvertToSearchPanel<File, ProjectManager, ProjectException>>();
    }

    public TreeControlPanelBuilder add(final JComponent component)
    {
        fControls.add(component);
        return this;
    }

    /**
     * The new search panel goes on the search toolbar and is registered for disposal.
     */
    public TreeControlPanelBuilder addSearchPanel()
    {
        ConvertToSearchPanel searchbar = new ConvertToSearchPanel(fTreeView.getSearchFilterContainer());
        fSearchControls.add(searchbar);
        fDisposables.add(searchbar);
        return this;
    }

    /**
     * Appends the component to the end of the toolbar list, just as add does, and also registers
     * it for disposal.
     */
    public TreeControlPanelBuilder prepend(final DisposableComponent component)
    {
        this.add(component.getComponent());
        fDisposables.add(component);
        return this;
    }

    /**
     * The filter widget goes on the toolbar before the filter button. Both share the tree view's
     * search filter container, the same one a search panel uses.
     */
    public TreeControlPanelBuilder addFilterControl(final ProjectManager manager)
    {
        final FilterContainer filterContainer = fTreeView.getSearchFilterContainer();
        final FilterButton filterButton = new FilterButton(filterContainer, manager);
        add(new TreeFilterWidget(filterContainer).getComponent());
        add(filterButton.getComponent());
        return this;
    }

    /**
     * An empty panel whose preferred width is the given spacing.
     */
    private JComponent createSpacer(final int spacing)
    {
        final JPanel horizontalSpace = new MJPanel();
        horizontalSpace.setPreferredSize(new Dimension(spacing, -1));
        return horizontalSpace;
    }

    /**
     * Uses the view passed in rather than the builder's own tree view; the RIGHT_OFFSET spacer is
     * placed before the flatten control.
     */
    public TreeControlPanelBuilder addTreeViewControl(final ProjectHierarchyTreeView view)
    {
        add(createSpacer(RIGHT_OFFSET));
        final ComponentBuilder treeFlattener = new TreeFlattenControl(view);
        add(treeFlattener.getComponent());
        return this;
    }

    public TreeControlPanelBuilder addActionControl()
    {
        // Called each time the popup is to be shown, so the menus always reflect the tree view's
        // current column actions and flat state.
        final PopupMenuCustomizer menuCustomizer = new PopupMenuCustomizer()
        {
            public void customize(final JPopupMenu menu)
            {
                final ColumnActions actions = fTreeView.getColumnActions();
                final MJMenu groupByMenu = actions.createGroupingMenu();
                final MJMenu sortByMenu = actions.createSortingMenu();
                final MJMenu showAttrMenu = actions.createShowMenu();

                // Clears the items from the previous showing; without this, the menus would pile
                // up on each opening.
                menu.removeAll();
                menu.add(showAttrMenu);
                menu.add(sortByMenu);
                // The grouping menu is offered only in the flat list view.
                if (fTreeView.isFlat()) {
                    menu.add(groupByMenu);
                }
            }
        };

        final ActionButton actionButton = ActionButton.createToolBarStyle(menuCustomizer);
        actionButton.getComponent().setToolTipText(SlProjectResources.getString("explorer.actionButton.tooltip"));
        // A MINOR_SPACE spacer separates the action button from the control added before it.
        add(createSpacer(MINOR_SPACE));
        add(actionButton.getComponent());
        return this;
    }

    public TreeControlPanel create()
    {
       // Call this after all the add methods. The panel stacks the main toolbar above the search
       // toolbar, with the tree view below them.
       return new TreeControlPanel(fTreeView, fControls, fSearchControls, fDisposables);
    }
}
